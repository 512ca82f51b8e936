/*
 * Drives the crash handler that the game screen installs on start. A crash is kept, and the next
 * start offers it in a dialog whose send button opens a chooser. The report text holds the
 * package, the exception and the saved profile. A report is offered once only. Debug builds
 * install no such handler.
 */
package com.zalvera.robinson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telvovex.integrations.IntegrationConfig;

public class CrashReportTest extends RobinsonHarness {
    @Test
    public void aCrashIsKeptAndOfferedAtTheNextStart() throws Exception {
        // Clears the default handler so the one checked is the one this start installs, not one
        // left from an earlier test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        robinson first = start();
        FileWriter profile = new FileWriter(new File(first.getFilesDir(), "UserProfile.json"));
        profile.write("{\"experience\":120}");
        profile.close();
        // Calls the handler directly instead of throwing, so the test thread survives the crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        robinson next = start();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(next.getString(R.string.promt_title), shadowOf(offer).getTitle().toString());
        assertEquals(next.getString(R.string.button_send), offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the click posted before the started chooser is read.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(next).getNextStartedActivity();
        assertEquals(next.getString(R.string.sending_crash_report), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        String report = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report.contains("Application: com.zalvera.robinson"));
        assertTrue(report.contains("IllegalStateException: boom"));
        assertTrue(report.contains("{\"experience\":120}"));

        // Resetting first means a null result shows that the third start offered nothing, so the
        // report was dropped once it had been offered.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void debugBuildsKeepNoCrashReports() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        // IS_DEBUG is static, so it is restored in finally to keep later tests on release
        // behaviour.
        IntegrationConfig.IS_DEBUG = true;
        try {
            start();
            assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof com.zalvera.breakpadintergation.CrashHandler);
        } finally {
            IntegrationConfig.IS_DEBUG = false;
        }
    }
}
