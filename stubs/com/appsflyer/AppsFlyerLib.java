package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AppsFlyer tracking library. AppsFlyer's server can't be reached: each report
 * is kept in {@link #reports} ("launch" or the event name, with its value and currency).
 */
public class AppsFlyerLib {
    /** What the library would send to AppsFlyer, in order. */
    public static final List<String> reports = new ArrayList<String>();
    private static String currencyCode = "USD";

    public static void sendTracking(Context context, String devKey) {
        report("launch " + context.getPackageName());
    }

    public static void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        report(eventName + " " + eventValue + " " + currencyCode);
    }

    private static void report(String report) {
        Log.d("AppsFlyer", report);
        synchronized (reports) {
            reports.add(report);
        }
    }
}
