/*
 * Wraps a prepared Graph request so it can be posted to a thread and started asynchronously there.
 */
package org.telvovex.integrations;

import com.facebook.Request;

final class FacebookRequestRunnable implements Runnable {

    final Request request;

    FacebookRequestRunnable(Request request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.executeAsync();
    }
}
