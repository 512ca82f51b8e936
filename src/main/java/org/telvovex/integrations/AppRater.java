/*
 * Asks the player to rate the game, using the "apprater" preferences for all of its state.
 * app_launched counts starts and shows the dialog once both the count and the elapsed time reach
 * their limits. The dialog's buttons write back to the same preferences, so the player's choice
 * changes later starts: rate and never stop the counting for good, and later restarts the count.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.zalvera.robinson.ResourceUtils;

/**
 * Asks the player to rate the game. Each start is counted; from the 7th start, 3 days or more
 * after the first, the dialog comes up by itself until the player rates or declines. Rating
 * opens the game's store page.
 */
public class AppRater {
    private static final String TAG = "AppRater";
    private static final String PREFS = "apprater";
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAYS_UNTIL_PROMPT = 3;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once either button sets this flag, launches are no longer counted and the dialog never
        // opens again by itself.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero marks a first run; the time saved then is never moved afterwards, because later
        // only resets the count.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();

        // Example: with the first launch at t, the 7th start at t plus 2 days is counted but shows
        // nothing; an 8th start at t plus 3 days (259,200,000 ms later) shows the dialog. A
        // context that is not an Activity is counted but never prompted.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000
                && context instanceof Activity) {
            showRateDialog((Activity) context);
        }
    }

    public static void showRateDialog(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.loadString("rate_title", activity))
                .setMessage(ResourceUtils.loadString("rate_message", activity))
                .setPositiveButton(ResourceUtils.loadString("rate_button", activity), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the store is opened, so a device with no store
                        // app still stops getting prompts.
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            Log.e(TAG, "no store to rate in", e);
                        }
                    }
                })
                .setNeutralButton(ResourceUtils.loadString("rate_later", activity), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting the count to 0 delays the next automatic prompt until seven
                        // more starts have been counted.
                        prefs.edit().putLong("launch_count", 0).commit();
                    }
                })
                .setNegativeButton(ResourceUtils.loadString("rate_never", activity), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                });
        // Posting to the UI thread lets showRateDialog be called from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                builder.show();
            }
        });
    }
}
