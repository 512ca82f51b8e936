/*
 * Handles a likes response by reading summary.total_count and passing it with the post id to
 * FacebookIntegration.onPostLikesReceived; errors are only logged.
 */
package org.telvovex.integrations;

import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;

import org.json.JSONObject;

final class FacebookLikesCallback implements Request.Callback {

    final String postId;

    FacebookLikesCallback(String postId) {
        this.postId = postId;
    }

    @Override
    public void onCompleted(Response response) {
        FacebookRequestError error = response.getError();
        if (error != null) {
            Log.e(FacebookIntegration.TAG, error.toString());
        } else {
            // A summary without total_count yields 0.
            int likesCount = ((JSONObject) response.getGraphObject().getProperty("summary")).optInt("total_count", 0);
            FacebookIntegration.onPostLikesReceived(postId, likesCount);
        }
    }
}
