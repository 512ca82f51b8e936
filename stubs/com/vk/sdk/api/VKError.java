package com.vk.sdk.api;

/** Stand-in for the VK SDK error: an SDK code, or an API error with the server's code. */
public class VKError {
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;

    public int errorCode;
    public String errorMessage;
    public VKError apiError;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }
}
