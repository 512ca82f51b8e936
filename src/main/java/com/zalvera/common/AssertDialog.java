package com.zalvera.common;

import android.app.Activity;

/**
 * Debug builds' assertion dialog: Init keeps the activity that the dialogs are shown over.
 */
public class AssertDialog {
    private static Activity activity;

    public static void Init(Activity owner) {
        activity = owner;
    }
}
