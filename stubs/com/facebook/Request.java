package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK 3.x graph request. Facebook's servers can't be reached and the
 * sign-in stand-in grants no session, so every request completes, on the main thread, with an
 * error response: 401 without an open session, 503 (unreachable) otherwise.
 */
public class Request {
    private final Session session;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * The graph path, parameters and method are ignored; the SDK sends them in the request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                // The user is always null here, unlike the SDK, which builds it from the response.
                callback.onCompleted(null, response);
            }
        });
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    /**
     * Ignored, unlike the SDK, which sends these parameters.
     */
    public void setParameters(Bundle parameters) {
    }

    /**
     * Ignored, unlike the SDK, which posts this object.
     */
    public void setGraphObject(GraphObject graphObject) {
    }

    public void executeAsync() {
        final FacebookRequestError error = (session == null || !session.isOpened())
                ? new FacebookRequestError(401, "No open session")
                : new FacebookRequestError(503, "Facebook can't be reached");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(new Response(null, error));
                }
            }
        });
    }
}
