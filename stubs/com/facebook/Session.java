package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x session. Facebook's sign-in can't be had here: every open or
 * permission request ends in CLOSED_LOGIN_FAILED, reported to the request's callback on the main
 * thread, so a session is never granted.
 */
public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;

        /**
         * The activity is ignored; the SDK starts its sign-in from it.
         */
        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Ignored, unlike the SDK, which asks for these permissions at sign-in.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }

    public static class NewPermissionsRequest {
        StatusCallback callback;

        /**
         * The permissions are dropped; the SDK would ask the user for them.
         */
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public boolean isPermissionGranted(String permission) {
        return permissions.contains(permission);
    }

    public void openForRead(OpenRequest request) {
        state = SessionState.OPENING;
        refuse(request.callback);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        // No state check here, unlike the SDK, which throws when the session is not open.
        refuse(request.callback);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        refuse(request.callback);
    }

    private void refuse(final StatusCallback callback) {
        state = SessionState.CLOSED_LOGIN_FAILED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.call(Session.this, state, new FacebookException("Facebook sign-in is not available"));
                }
            }
        });
    }
}
