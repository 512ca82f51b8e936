package com.appmetr.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AppMetr analytics client. AppMetr's server can't be reached: tracked events
 * are kept in {@link #events} in the order tracked (flush keeps them, as an upload that fails
 * does), and the commands that the server would hold for this user wait in
 * {@link #serverCommands} until pullCommands hands them to the listener. Payment verification is
 * the server's: it always refuses. Every call before setup throws, as the client does.
 */
public class AppMetr {
    private static final String TAG = "AppMetr";
    private static final String PREFS = "AppMetrAndroid";

    /** What the client would upload to AppMetr, in order. */
    public static final List<JSONObject> events = new ArrayList<JSONObject>();
    /** Commands waiting at AppMetr's server for this user. */
    public static final List<JSONObject> serverCommands = new ArrayList<JSONObject>();

    private static AppMetr instance;

    private final Context context;
    private final Handler handler;
    private AppMetrListener listener;

    protected AppMetr(Context context, Handler handler) {
        this.context = context;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public static void setup(String token, Context context, Handler handler) {
        if (token == null || token.length() == 0) {
            throw new IllegalArgumentException("AppMetr token is empty");
        }
        instance = new AppMetr(context.getApplicationContext(), handler);
        Log.d(TAG, "setup " + token);
    }

    public static AppMetr getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppMetr is not set up");
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void add(String action, Object... fields) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("action", action);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            event.put((String) fields[i], fields[i + 1]);
        }
        getInstance().track(event);
    }

    public void setListener(AppMetrListener listener) {
        this.listener = listener;
    }

    public void track(JSONObject action) {
        try {
            action.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        synchronized (events) {
            events.add(action);
        }
    }

    public static void onPause() {
        getInstance();
        Log.d(TAG, "onPause");
    }

    public static void onResume() {
        getInstance();
        Log.d(TAG, "onResume");
    }

    public static void trackSession() throws JSONException {
        add("trackSession");
        getInstance().prefs().edit().putBoolean("AppMetr-FirstTrackSessionSent", true).commit();
    }

    public static void attachProperties(JSONObject properties) throws JSONException {
        add("attachProperties", "properties", properties);
    }

    public static void trackPayment(JSONObject payment, JSONObject properties) throws JSONException {
        add("trackPayment", "payment", payment, "properties", properties);
    }

    public static void trackLevel(int level, JSONObject properties) throws JSONException {
        add("trackLevel", "level", level, "properties", properties);
    }

    public static void trackEvent(String event) throws JSONException {
        add("trackEvent", "event", event);
    }

    public static void trackEvent(String event, JSONObject properties) throws JSONException {
        add("trackEvent", "event", event, "properties", properties);
    }

    public static void trackInstallURL(String url) throws JSONException {
        SharedPreferences prefs = getInstance().prefs();
        if (!prefs.getBoolean("AppMetr-InstallURLTracked", false)) {
            add("trackInstallURL", "installURL", url);
            prefs.edit().putBoolean("AppMetr-InstallURLTracked", true).commit();
        }
    }

    public static void trackExperimentStart(String experiment, String group) {
        try {
            add("trackExperiment", "status", "ON", "experiment", experiment, "group", group);
        } catch (JSONException e) {
            Log.e(TAG, "trackExperimentStart", e);
        }
    }

    public static void trackExperimentEnd(String experiment) {
        try {
            add("trackExperiment", "status", "END", "experiment", experiment);
        } catch (JSONException e) {
            Log.e(TAG, "trackExperimentEnd", e);
        }
    }

    public static void trackState(JSONObject state) throws JSONException {
        add("trackState", "state", state);
    }

    public void trackOptions(String commandId, JSONArray options) throws JSONException {
        add("trackOptions", "status", "OK", "commandId", commandId, "options", options);
    }

    public void trackOptionsError(String commandId, JSONArray options, String code, String message) throws JSONException {
        JSONObject error = new JSONObject().put("code", code).put("message", message);
        add("trackOptions", "status", "ERROR", "commandId", commandId, "options", options, "error", error);
    }

    public static void flush() {
        Log.w(TAG, "AppMetr can't be reached: " + events.size() + " events kept");
        getInstance();
    }

    /** Hands the waiting commands to the listener on its handler; without one they keep waiting. */
    public static void pullCommands() {
        final AppMetr appMetr = getInstance();
        final AppMetrListener listener = appMetr.listener;
        if (listener == null) {
            return;
        }
        final List<JSONObject> commands;
        synchronized (serverCommands) {
            commands = new ArrayList<JSONObject>(serverCommands);
            serverCommands.clear();
        }
        for (final JSONObject command : commands) {
            appMetr.handler.post(new Runnable() {
                @Override
                public void run() {
                    String status = "success";
                    try {
                        listener.executeCommand(command);
                    } catch (Throwable t) {
                        Log.e(TAG, "command failed", t);
                        status = "fail";
                    }
                    String id = command.optString("commandId");
                    appMetr.prefs().edit().putString("AppMetr-LastProcessedCommandID", id).commit();
                    try {
                        add("trackCommand", "commandId", id, "status", status);
                    } catch (JSONException e) {
                        Log.e(TAG, "trackCommand", e);
                    }
                }
            });
        }
    }

    /** AppMetr's server checks payments; it can't be reached, so no payment passes. */
    public static boolean verifyPayment(String purchaseInfo, String signature, String privateKey) {
        Log.w(TAG, "verifyPayment: AppMetr can't be reached, payment not verified");
        return false;
    }

    public static String getUserId() {
        if (instance == null) {
            return null;
        }
        SharedPreferences prefs = instance.prefs();
        String id = prefs.getString("AppMetr-UserID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("AppMetr-UserID", id).commit();
        }
        return id;
    }
}
