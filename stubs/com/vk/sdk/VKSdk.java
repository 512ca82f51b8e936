package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK. VK's sign-in can't be had here: no session is stored or granted, and
 * every authorization is denied through the listener.
 */
public class VKSdk {
    private static VKSdkListener listener;
    private static VKAccessToken accessToken;

    public static void initialize(VKSdkListener sdkListener, String appId) {
        listener = sdkListener;
    }

    public static boolean wakeUpSession() {
        return accessToken != null;
    }

    public static VKAccessToken getAccessToken() {
        return accessToken;
    }

    public static boolean isLoggedIn() {
        return accessToken != null && !accessToken.isExpired();
    }

    public static void authorize(String... scope) {
        authorize(scope, false, false);
    }

    public static void authorize(String[] scope, boolean revoke, boolean forceOAuth) {
        if (listener != null) {
            VKError error = new VKError(VKError.VK_CANCELED);
            error.errorMessage = "VK sign-in is not available";
            listener.onAccessDenied(error);
        }
    }

    public static void logout() {
        accessToken = null;
    }
}
