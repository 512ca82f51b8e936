package com.amazon.ags.api;

/** Stand-in for Amazon GameCircle's response handle: it hands the response to the callback. */
public class AGResponseHandle<T> {
    private final T response;

    public AGResponseHandle(T response) {
        this.response = response;
    }

    public void setCallback(AGResponseCallback<T> callback) {
        callback.onComplete(response);
    }
}
