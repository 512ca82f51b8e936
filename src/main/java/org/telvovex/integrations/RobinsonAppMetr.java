/*
 * Subclasses the AppMetr analytics client and adds a static step that carries its saved state from
 * the "PixAPIMobile" preference file into the "AppMetrAndroid" file under new key names. The
 * migration opens both files and, in debug builds, logs each new/old pair. It then stages a copy
 * for each of eight keys and writes them all in one commit. A key the library has already written
 * to the new file blocks the copy for that key, so the migration only fills in values that are
 * missing.
 */
package org.telvovex.integrations;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.appmetr.android.AppMetr;

public class RobinsonAppMetr extends AppMetr {
    /**
     * Log tag for the migration output; its value is the class's simple name.
     */
    static public String TAG = RobinsonAppMetr.class.getSimpleName();

    /**
     * Passes the context and handler unchanged to AppMetr; the protected constructor limits
     * creation to this package and subclasses.
     */
    protected RobinsonAppMetr(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Each value is copied only when the new key is absent and the old key exists, so repeated
     * calls never overwrite what the library has already written. The old file is left untouched.
     */
    public static void migrateLibraryPreferences(Context context) {
        // getSharedPreferences creates an empty file if none exists, so on a fresh install every
        // contains check on the old file is false and nothing is copied.
        SharedPreferences oldPref = context.getSharedPreferences("PixAPIMobile", Context.MODE_PRIVATE);
        SharedPreferences newPref = context.getSharedPreferences("AppMetrAndroid", Context.MODE_PRIVATE);

        // One editor collects every copy, so the new file changes only at the single commit below.
        SharedPreferences.Editor editor = newPref.edit();

        // Each debug line prints the new value and then the old one; an absent key shows its
        // default of 0, null or false, so a logged default does not tell an absent key from a
        // stored one.
        if(IntegrationConfig.IS_DEBUG) {
            Log.d(TAG, String.format("AMM [%s|%s]", newPref.getInt("AppMetr-BatchID",0), oldPref.getInt("PixApiBatchID",0)));
            Log.d(TAG, String.format("AMM [%s|%s]", newPref.getInt("AppMetr-FileIndex",0), oldPref.getInt("PixApi-LastFileIndex",0)));
            Log.d(TAG, String.format("AMM [%s|%s]", newPref.getString("AppMetr-FileList",null), oldPref.getString("PixApi-FileList",null)));
            Log.d(TAG, String.format("AMM [%s|%s]", newPref.getBoolean("AppMetr-InstallURLTracked",false), oldPref.getBoolean("PixApi-isInstallURL-tracked",false)));
            Log.d(TAG, String.format("AMM [%s|%s]", newPref.getBoolean("AppMetr-FirstTrackSessionSent",false), oldPref.getBoolean("PixApi-FirstTrackSession-Sent", false)));
            Log.d(TAG, String.format("AMM [%s|%s]", newPref.getString("AppMetr-ProcessedCommandList",null), oldPref.getString("PixApi-Processed-Command-List", null)));
            Log.d(TAG, String.format("AMM [%s|%s]", newPref.getBoolean("AppMetr-PullCommandsOnResume",false), oldPref.getBoolean("PixApi-PullCommands-On-Resume", false)));
            Log.d(TAG, String.format("AMM [%s|%s]", newPref.getString("AppMetr-LastProcessedCommandID",null), oldPref.getString("PixApi-LastProcessed-CommandID", null)));
        }

        // Example: an old PixApiBatchID of 7 with no AppMetr-BatchID present becomes
        // AppMetr-BatchID = 7, while an existing new value is kept as it is.
        if(!newPref.contains("AppMetr-BatchID") && oldPref.contains("PixApiBatchID")) {
            editor.putInt("AppMetr-BatchID", oldPref.getInt("PixApiBatchID", 0));
        }

        // The new name differs beyond the prefix, so old PixApi-LastFileIndex maps to
        // AppMetr-FileIndex.
        if(!newPref.contains("AppMetr-FileIndex") && oldPref.contains("PixApi-LastFileIndex")) {
            editor.putInt("AppMetr-FileIndex", oldPref.getInt("PixApi-LastFileIndex", 0));
        }

        // The list is copied as one opaque string; its format is not parsed here.
        if(!newPref.contains("AppMetr-FileList") && oldPref.contains("PixApi-FileList")) {
            editor.putString("AppMetr-FileList", oldPref.getString("PixApi-FileList", null));
        }

        if(!newPref.contains("AppMetr-InstallURLTracked") && oldPref.contains("PixApi-isInstallURL-tracked")) {
            editor.putBoolean("AppMetr-InstallURLTracked", oldPref.getBoolean("PixApi-isInstallURL-tracked", false));
        }

        if(!newPref.contains("AppMetr-FirstTrackSessionSent") && oldPref.contains("PixApi-FirstTrackSession-Sent")) {
            editor.putBoolean("AppMetr-FirstTrackSessionSent", oldPref.getBoolean("PixApi-FirstTrackSession-Sent", false));
        }

        if(!newPref.contains("AppMetr-ProcessedCommandList") && oldPref.contains("PixApi-Processed-Command-List")) {
            editor.putString("AppMetr-ProcessedCommandList", oldPref.getString("PixApi-Processed-Command-List", null));
        }

        if(!newPref.contains("AppMetr-PullCommandsOnResume") && oldPref.contains("PixApi-PullCommands-On-Resume")) {
            editor.putBoolean("AppMetr-PullCommandsOnResume", oldPref.getBoolean("PixApi-PullCommands-On-Resume", false));
        }

        if(!newPref.contains("AppMetr-LastProcessedCommandID") && oldPref.contains("PixApi-LastProcessed-CommandID")) {
            editor.putString("AppMetr-LastProcessedCommandID", oldPref.getString("PixApi-LastProcessed-CommandID", null));
        }

        // commit writes synchronously on the calling thread, so the method returns only after the
        // new file has been saved.
        editor.commit();
    }

}
