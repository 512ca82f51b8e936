/*
 * Keeps only a status and a message; the SDK's error also has error codes and types.
 */
package com.facebook;

/** Stand-in for the Facebook SDK 3.x request error. */
public class FacebookRequestError {
    private final int requestStatusCode;
    private final String errorMessage;

    public FacebookRequestError(int requestStatusCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorMessage = errorMessage;
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + requestStatusCode + ", errorMessage: " + errorMessage + "}";
    }
}
