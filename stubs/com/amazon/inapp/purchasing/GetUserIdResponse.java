package com.amazon.inapp.purchasing;

/** Stand-in for Amazon in-app purchasing's user id response. */
public class GetUserIdResponse {
    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

    private final GetUserIdRequestStatus status;
    private final String userId;

    GetUserIdResponse(GetUserIdRequestStatus status, String userId) {
        this.status = status;
        this.userId = userId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
