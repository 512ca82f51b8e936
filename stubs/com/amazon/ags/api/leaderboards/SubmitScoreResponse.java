package com.amazon.ags.api.leaderboards;

/** Stand-in for Amazon GameCircle's score submission response. */
public class SubmitScoreResponse {
    private final boolean error;

    SubmitScoreResponse(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }
}
