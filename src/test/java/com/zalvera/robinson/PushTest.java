/*
 * Follows push messaging from registration to notification. Starting the game obtains a
 * registration id, stores it with the app version, reports it to the game and attaches it to
 * analytics. A new id is requested only when the stored version changes. Incoming messages go from
 * a broadcast through the manifest receiver to GCMIntentService under a wake lock and become
 * notifications. Plain and formatted text is localized, and version pushes open the store page
 * only for a newer version.
 */
package com.zalvera.robinson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.appmetr.android.AppMetr;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.telvovex.integrations.CommonUtilites;

public class PushTest extends RobinsonHarness {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void registrationIdIsObtainedOncePerAppVersion() throws Exception {
        start();
        // The id is whatever follows the recorded method name and its space.
        String id = NativeGame.await("registerPushId").substring("registerPushId ".length());
        assertEquals(id, CommonUtilites.getAttribute(app, "regId", ""));
        assertEquals("1", CommonUtilites.getAttribute(app, "appVersion", ""));
        // The last analytics event carries the id under properties.$pushId.
        JSONObject attached = AppMetr.events.get(AppMetr.events.size() - 1);
        assertEquals(id, attached.getJSONObject("properties").getString("$pushId"));

        // Clearing first makes await return this start's call rather than the first one. A
        // same-version start reports the stored id again.
        NativeGame.calls.clear();
        start();
        assertEquals("registerPushId " + id, NativeGame.await("registerPushId"));

        // A stored version that differs from the app's makes start treat the id as stale and
        // request a new one, which comes back different.
        CommonUtilites.setAttribute(app, "appVersion", "0");
        NativeGame.calls.clear();
        start();
        assertNotEquals("registerPushId " + id, NativeGame.await("registerPushId"));
    }

    /** A push as Google's servers deliver it, through the manifest receiver to the service. */
    private Notification push(String versionCode, String aps) {
        // Cancels earlier notifications so posted.get(0) is this push's own.
        notifications.cancelAll();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zalvera.robinson")
                .putExtra("messageID", "m1").putExtra("aps", aps);
        if (versionCode != null) {
            message.putExtra("versionCode", versionCode).putExtra("versionName", "2.0");
        }
        // The broadcast reaches the manifest receiver, which starts the service and takes a wake
        // lock; the assertion below checks that the lock is held.
        app.sendBroadcast(message);
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        // Skips started-service intents that name no component until the one aimed at a class
        // appears.
        while (service.getComponent() == null) {
            service = shadowOf(app).getNextStartedService();
        }
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Runs the service command directly, then polls for up to 200 × 10 ms = 2 s until the wake
        // lock is released, which marks the work as done.
        Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 200 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Returns null when the push produced no notification.
        return posted.isEmpty() ? null : posted.get(0);
    }

    @Test
    public void pushMessagesBecomeNotifications() throws Exception {
        start();
        AppMetr.events.clear();
        // The loc-key "rate_title" resolves to the string "Rate Robinson", and the first event
        // logged after clearing is a trackEvent.
        Notification text = push(null, "{\"alert\":{\"loc-key\":\"rate_title\"}}");
        assertEquals("Rate Robinson", text.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("trackEvent", AppMetr.events.get(0).getString("action"));

        // A key with loc-args is used as a format: "%s are ripe" with ["Bananas"] gives "Bananas
        // are ripe".
        Notification formatted = push(null, "{\"alert\":{\"loc-key\":\"%s are ripe\",\"loc-args\":[\"Bananas\"]}}");
        assertEquals("Bananas are ripe", formatted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A push for versionCode 1 posts nothing and leaves the new version number at 0. Version 2
        // is stored, and its notification opens the market page.
        assertNull(push("1", "{\"alert\":{\"loc-key\":\"rate_title\"}}"));
        assertEquals(0, CommonUtilites.getNewVersionNumber());

        Notification update = push("2", "{\"alert\":{\"loc-key\":\"rate_title\"}}");
        assertEquals(2, CommonUtilites.getNewVersionNumber());
        Intent open = shadowOf(update.contentIntent).getSavedIntent();
        assertEquals("market://details?id=com.zalvera.robinson", open.getDataString());
    }

    @Test
    public void aMessageWithoutExtrasIsIgnored() {
        start();
        Intent empty = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // A message with no extras goes straight to the service. settle() lets its work finish
        // before the checks for no notification and no crash report.
        Robolectric.buildService(GCMIntentService.class, empty).create().startCommand(0, 1);
        settle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The crash handler keeps a report of any exception that ends the service's thread.
        assertFalse(new java.io.File(app.getFilesDir(), "crash_report.txt").exists());
    }
}
