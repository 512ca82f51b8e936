package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKSdk;

/**
 * Stand-in for the VK SDK request. VK's servers can't be reached and the sign-in stand-in grants
 * no session, so a request fails on the main thread with the API's "user authorization failed"
 * error (code 5) when there is no session, and as unreachable otherwise.
 */
public class VKRequest {
    public VKRequest(String method, VKParameters parameters) {
    }

    public void setModelClass(Class<?> modelClass) {
    }

    public void executeWithListener(final VKRequestListener listener) {
        final VKError error = new VKError(VKError.VK_API_ERROR);
        error.apiError = new VKError(VKSdk.isLoggedIn() ? 10 : 5);
        error.apiError.errorMessage = VKSdk.isLoggedIn() ? "VK can't be reached" : "User authorization failed";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }
    }
}
