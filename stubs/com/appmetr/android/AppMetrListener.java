package com.appmetr.android;

import org.json.JSONObject;

/** Stand-in for the AppMetr client's command listener. */
public interface AppMetrListener {
    void executeCommand(JSONObject command) throws Throwable;
}
