/*
 * Hooks into the activity lifecycle through BaseIntegration. When the activity is created, it
 * checks whether Google Play services can be used and logs the status code if they can't.
 * initIntegration must run for the check to happen; every other callback is empty and exists only
 * because the listener interface requires it.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Google Play services hook: when the game's activity is created it checks that Play services,
 * which push registration needs, are available, and logs when they are not.
 */
public class GPlayServicesIntegration implements BaseIntegration.ActivityEventListener {
    private static final String TAG = "GPlayServices";

    static void initIntegration() {
        BaseIntegration.registerActivityEventListener(new GPlayServicesIntegration());
    }

    @Override
    public void activityOnCreate(Activity activity) {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS is only logged with its number; nothing is shown to the
        // player and the activity carries on.
        if (result != ConnectionResult.SUCCESS) {
            Log.w(TAG, "Google Play services are not available: " + result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void activityOnDestroy(Activity activity) {
    }

    @Override
    public void activityOnStart(Activity activity) {
    }

    @Override
    public void activityOnStop(Activity activity) {
    }

    @Override
    public void activityOnRestart(Activity activity) {
    }

    @Override
    public void activityOnResume(Activity activity) {
    }

    @Override
    public void activityOnPause(Activity activity) {
    }
}
