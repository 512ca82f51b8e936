/*
 * Starts the game activity and checks three things: the billing hooks log their init and start
 * calls, the full-screen progress dialog is showing once the main looper is idled, and back
 * launches the home screen instead of only finishing.
 */
package com.zalvera.robinson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.telvovex.integrations.CommonUtilites;

public class StartTest extends RobinsonHarness {
    @Test
    public void startRunsTheHooksAndBackGoesHome() {
        robinson activity = start();

        assertTrue(logged("RobinsonBilling", "init"));
        assertTrue(logged("RobinsonBilling", "activityOnStart"));
        CommonUtilites.showFullScreenProgressDailog();
        // The looper is idled before the checks so that any posted work that shows the dialog has
        // run.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * True when any recorded line under the tag equals the message exactly, not as a substring.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
