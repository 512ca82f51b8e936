/*
 * Exercises the static CommonUtilites helpers and some BaseIntegration helpers against a game
 * activity started by RobinsonHarness, with Robolectric shadows standing in for the system
 * services. Most helpers post their work to the main thread, so each test idles the main looper
 * before it inspects dialogs, views or started intents. Answers sent back to the game are read
 * through NativeGame, either from its recorded calls or with await when the reply comes from
 * another thread. Some tests change static state (memoryClass, robinsonCrashHelper.isRunning,
 * controller) to mimic a cold start or to clear a cached value.
 */
package org.telvovex.integrations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.robolectric.RuntimeEnvironment;

import com.zalvera.robinson.NativeGame;
import com.zalvera.robinson.RobinsonHarness;
import com.zalvera.robinson.robinson;
import com.zalvera.robinson.robinsonCrashHelper;
import com.zalvera.robinson.robinsonVersionCheck;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWifiInfo;

public class CommonUtilitesTest extends RobinsonHarness {
    /**
     * The one application instance that the helpers and the shadows share, used here to reach
     * system services and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void backGoesHomeOnlyWhenTheGameDeclines() {
        robinson activity = start();
        // While the game reports that it handles back, no activity is started; once it declines,
        // the expected fallback is the launcher home intent.
        NativeGame.handlesBack = true;
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());

        NativeGame.handlesBack = false;
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void alertDialogsAnswerTheGameOnTheGlThread() {
        start();
        CommonUtilites.showAlertDialog("Title", "Message", "OK");
        ShadowLooper.idleMainLooper();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(alert).getTitle().toString());
        assertEquals("Message", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The recorded reply ends with the thread it ran on, so this checks both the answer and
        // that it was delivered on the GL thread.
        assertEquals("alertDialogResponse on GLThread", NativeGame.await("alertDialogResponse"));

        CommonUtilites.showAlertDialogQuestion("Q", "Sure?", "Yes", "No");
        ShadowLooper.idleMainLooper();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure?", shadowOf(question).getMessage().toString());
        assertEquals("No", question.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Pressing the negative button is expected to send the answer 1 to the game.
        assertEquals("alertDialogQuestionResponse 1 on GLThread", NativeGame.await("alertDialogQuestionResponse"));
    }

    @Test
    public void progressDialogsShowAndHide() {
        robinson activity = start();
        CommonUtilites.showCancellableProgressDailog();
        ShadowLooper.idleMainLooper();
        Dialog cancellable = ShadowDialog.getLatestDialog();
        assertTrue(cancellable.isShowing());
        assertTrue(shadowOf(cancellable).isCancelable());
        CommonUtilites.hideCancellableProgressDailog();
        ShadowLooper.idleMainLooper();
        assertFalse(cancellable.isShowing());

        BaseIntegration.showProgressDialog();
        // No looper idling is needed here: the dialog is expected to be showing as soon as
        // showProgressDialog returns, and to be gone once dismissProgressDialog returns.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading…", shadowOf(loading).getMessage().toString());
        BaseIntegration.dismissProgressDialog();
        assertFalse(loading.isShowing());

        CommonUtilites.showSmallProgressDailog(10, 20);
        ShadowLooper.idleMainLooper();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The small progress bar is expected to be appended as the last child of the content view,
        // with the second argument becoming its top margin (20 here).
        ProgressBar small = (ProgressBar) content.getChildAt(content.getChildCount() - 1);
        assertEquals(20, ((FrameLayout.LayoutParams) small.getLayoutParams()).topMargin);
        CommonUtilites.hideSmallProgressDailog();
        ShadowLooper.idleMainLooper();
        // Hiding removes the bar from its parent instead of only making it invisible.
        assertNull(small.getParent());
    }

    @Test
    public void deviceIdComesFromTheSimOrTheWifiMac() {
        start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connection info is set up front so that the MAC fallback has something to read once
        // the SIM id is rejected.
        shadowOf(wifi).setConnectionInfo(info);

        shadowOf(telephony).setDeviceId("356938035643809");
        // A real device id is returned with the prefix sim.
        assertEquals("sim356938035643809", CommonUtilites.getDeviceId());

        shadowOf(telephony).setDeviceId("000000000000000");
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        // A device id made only of zeros is rejected, and the id falls back to the Wi-Fi MAC
        // address with the prefix mac.
        assertEquals("mac02:11:22:33:44:55", CommonUtilites.getDeviceId());

        // A MAC that comes from the system is a new String, never the "" constant.
        shadowOf(info).setMacAddress(new String(""));
        assertEquals("", CommonUtilites.getDeviceId());
    }

    @Test
    public void appAndDeviceFacts() {
        start();
        assertEquals("1.0", CommonUtilites.getAppVersion());
        assertEquals("1.0", CommonUtilites.getVersionName());
        assertEquals(1, CommonUtilites.getVersionCode());
        assertEquals(1010000, CommonUtilites.supportedProfileVersion());
        assertEquals(android.os.Build.MODEL, CommonUtilites.getDeviceModel());
        assertEquals(android.os.Build.VERSION.RELEASE, CommonUtilites.getOSVersion());
        assertEquals("US", CommonUtilites.getCountryCode());
        assertEquals(0.4f, CommonUtilites.getDevicePPIScaleFactor(), 0.001f);

        shadowOf(AccountManager.get(app)).addAccount(new Account("a@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("b@example.com", "com.google"));
        // Every account is expected in the result, joined by single spaces in the order it was
        // added.
        assertEquals("a@example.com b@example.com", CommonUtilites.getAccountIds());

        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(96);
        // The static field is zeroed first, so the result has to reflect the memory class of 96
        // set on the shadow just above.
        CommonUtilites.memoryClass = 0;
        assertEquals(96, CommonUtilites.getMemoryClass());

        assertTrue(CommonUtilites.getUserId().startsWith("YOUR_APP:"));
        CommonUtilites.setAttribute("InstallReferrerByUser", "utm_source=test");
        // The install referrer is read back from the attribute store under the key
        // InstallReferrerByUser.
        assertEquals("utm_source=test", CommonUtilites.getInstallReferrerAttribute());

        assertTrue(CommonUtilites.checkInternetConnection());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the check is expected to report no connection.
        assertFalse(CommonUtilites.checkInternetConnection());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"));
        // canOpenUrl is false until the package manager resolves an ACTION_VIEW intent for the
        // address, and true once a matching activity is registered.
        assertFalse(CommonUtilites.canOpenUrl("market://details?id=x", "x"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, store);
        assertTrue(CommonUtilites.canOpenUrl("market://details?id=x", "x"));
    }

    @Test
    public void storagePathsAndExpansionFile() throws Exception {
        start();
        assertEquals(app.getFilesDir().getAbsolutePath(), CommonUtilites.getInternalFilesStoragePath());
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), CommonUtilites.getExternalFilesStoragePath());
        assertEquals(app.getApplicationInfo().sourceDir, CommonUtilites.getApkPath());
        assertTrue(CommonUtilites.isAppInatalledToInternalStorage()
                == app.getApplicationInfo().sourceDir.startsWith(Environment.getDataDirectory().getAbsolutePath()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted but no file present, the lookup gives an empty string.
        assertEquals("", CommonUtilites.getAPKExpansionFile(0, 0));
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        dir.mkdirs();
        File main = new File(dir, "main.41." + app.getPackageName() + ".obb");
        main.createNewFile();
        // Once a main expansion file for version 41 exists in the package's obb folder, the call
        // with arguments (0, 0) is expected to return its path, while (1, 41) still finds nothing.
        assertEquals(main.getPath(), CommonUtilites.getAPKExpansionFile(0, 0));
        assertEquals("", CommonUtilites.getAPKExpansionFile(1, 41));
    }

    @Test
    public void secondsToTheWeekend() {
        LocalDateTime now = LocalDateTime.now(ZoneId.systemDefault());
        // The expected Saturday is the Monday that starts this week plus five days, at midnight.
        // At noon on a Wednesday that is 2.5 days ahead, or 216000 seconds. On a Sunday it falls
        // the day before, so a negative count is expected.
        LocalDateTime monday = now.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay();
        double toSaturday = CommonUtilites.getSecondsFromNowToSaturday();
        // Two seconds of slack covers the time between reading now and the call.
        assertEquals(ChronoUnit.SECONDS.between(now, monday.plusDays(5)), toSaturday, 2);

        // The expected Monday is the latest Saturday plus two days. At noon on a Wednesday that is
        // the Monday just past, so the expected value is -216000.
        LocalDateTime saturday = now.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY)).atStartOfDay();
        double toMonday = CommonUtilites.getSecondsFromNowToMonday();
        assertEquals(ChronoUnit.SECONDS.between(LocalDateTime.now(ZoneId.systemDefault()), saturday.plusDays(2)), toMonday, 2);
    }

    @Test
    public void linksAndSharingStartTheirIntents() {
        robinson activity = start();
        CommonUtilites.openUrl("https://example.com/page");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // A web address is opened without FLAG_ACTIVITY_NEW_TASK, but a market address gets that
        // flag.
        assertEquals(0, web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        CommonUtilites.openUrl("market://details?id=com.zalvera.robinson");
        assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        CommonUtilites.showEmailDailog("support@example.com");
        ShadowLooper.idleMainLooper();
        // The started intent is a chooser, and the mail intent it wraps sits in EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("[send_email_subject]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The message body is expected to include the app version, which is 1.0 here.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.0"));

        CommonUtilites.showSendProfileDialog("/data/profile.json", "support@example.com", "profile_subject");
        ShadowLooper.idleMainLooper();
        Intent profile = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[profile_subject]", profile.getStringExtra(Intent.EXTRA_SUBJECT));
        // The profile path is attached as a file Uri in EXTRA_STREAM.
        assertEquals(Uri.fromFile(new File("/data/profile.json")), profile.getParcelableExtra(Intent.EXTRA_STREAM));

        CommonUtilites.copyToClipboard("code 42");
        ShadowLooper.idleMainLooper();
        // The text is read back through the legacy text ClipboardManager service.
        assertEquals("code 42", ((android.text.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        CommonUtilites.closeApplication(false);
        // Without the finish flag the task only moves to the back and the activity stays alive.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        CommonUtilites.closeApplication(true);
        assertTrue(activity.isFinishing());
        // Finishing also clears the running flag, so the next start does not count the run as a
        // crash.
        assertFalse(robinsonCrashHelper.isRunning);
    }

    @Test
    public void encryptedStringsComeBack() throws Exception {
        start();
        byte[] encrypted = CommonUtilites.encryptString("profile data", "secret");
        // The encrypted bytes end in a zero byte, which is cut off before the text goes to
        // decryptString.
        assertEquals(0, encrypted[encrypted.length - 1]);
        String text = new String(encrypted, 0, encrypted.length - 1);
        assertFalse(text.contains("profile"));
        assertEquals("profile data", new String(CommonUtilites.decryptString(text, "secret")));
        // Decrypting with a different key must not give back the original text.
        assertFalse("profile data".equals(new String(CommonUtilites.decryptString(text, "other key"))));
        // Input that is not in the encrypted form comes back as its own bytes.
        assertArrayEquals("not encrypted".getBytes(), CommonUtilites.decryptString("not encrypted", "secret"));
    }

    @Test
    public void localNotificationsAreScheduledPostedAndCleared() throws Exception {
        robinson activity = start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        CommonUtilites.addLocalNotification(3, "Your crops are ready", "", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A delay of 60 seconds is expected to set the alarm at the shadow clock plus 60000 ms.
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.getTriggerAtMs());

        CommonUtilites.addLocalNotification(3, "Your crops are ready", "", 1);
        // Scheduling the same id with a 1-second delay leaves no alarms at all, so the earlier
        // 60-second alarm for id 3 is cancelled and no new one is set.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Scheduling the id again goes with the new text.
        CommonUtilites.addLocalNotification(3, "The storm has passed", "", 60);
        // Firing the alarm's PendingIntent by hand stands for the alarm going off, and the
        // notification is then posted under the same id, 3.
        alarms.peekNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("The storm has passed",
                shadowOf(notifications).getNotification(3).extras.getCharSequence("android.text").toString());

        controller.pause().resume();
        // Pausing and resuming the activity is expected to clear every posted notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void attributesAndBackupNotice() {
        robinson activity = start();
        CommonUtilites.setAttribute("level", "7");
        assertEquals("7", CommonUtilites.getAttribute("level", "0"));
        // Attributes are stored in the shared preferences file named Attributes, under their own
        // key.
        assertEquals("7", app.getSharedPreferences("Attributes", Context.MODE_PRIVATE).getString("level", null));
        assertEquals("none", CommonUtilites.getAttribute("missing", "none"));

        CommonUtilites.notifyDataChanged();
        // notifyDataChanged is expected to reach the BackupManager that BaseIntegration holds.
        assertTrue(shadowOf(BaseIntegration.getBackupManager()).isDataChanged());
    }

    @Test
    public void crashCounterAndNewVersionNotice() {
        start();
        assertEquals(0, CommonUtilites.getCrashNumber());
        // The process dies without the activity stopping: a new process starts cold.
        controller = null;
        robinsonCrashHelper.isRunning = false;
        start();
        // A start that follows a run which never stopped counts as one crash.
        assertEquals(1, CommonUtilites.getCrashNumber());
        controller.pause().stop();
        controller.restart().start().resume();
        // A normal stop and restart within the same process leaves the count unchanged.
        assertEquals(1, CommonUtilites.getCrashNumber());
        controller.pause().stop().destroy();
        start();
        // After a clean destroy the next start reports 0 again.
        assertEquals(0, CommonUtilites.getCrashNumber());

        assertEquals(0, CommonUtilites.getNewVersionNumber());
        robinsonVersionCheck.KnownLastVersion(app, 5, "2.0");
        assertEquals(5, CommonUtilites.getNewVersionNumber());
        // The new version number is reported once and then reads 0, so reading it uses it up.
        assertEquals(0, CommonUtilites.getNewVersionNumber());
    }

    @Test
    public void rateDialogOpensTheStorePage() {
        start();
        start();
        // Each start of the game adds one to launch_count in the apprater preferences, so two
        // starts give 2.
        assertEquals(2, app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));

        CommonUtilites.showRateAppDialog();
        ShadowLooper.idleMainLooper();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Robinson", shadowOf(rate).getTitle().toString());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        // The positive button opens the store details page for the game's package.
        assertEquals(Uri.parse("market://details?id=com.zalvera.robinson"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void imagesLoadFromAnAddressAsSizeThenPixels() throws Exception {
        start();
        // A 3x2 image with one red corner pixel and one blue corner pixel, served from a loopback
        // HTTP server on a free port.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFFFF0000);
        image.setRGB(2, 1, 0xFF0000FF);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        final byte[] body = png.toByteArray();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/island.png", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            int[] pixels = CommonUtilites.loadImageFromURL(base + "/island.png");
            // The result is the width, then the height, then the pixels row by row: 2 + 3*2 = 8
            // ints. Pixel (0,0) is at index 2, and pixel (2,1) is at 2 + 1*3 + 2 = 7.
            assertEquals(8, pixels.length);
            assertEquals(3, pixels[0]);
            assertEquals(2, pixels[1]);
            assertEquals(0xFFFF0000, pixels[2]);
            assertEquals(0xFF0000FF, pixels[7]);
            // The server has no handler for this path and answers with an error, so the loader is
            // expected to return null.
            assertNull(CommonUtilites.loadImageFromURL(base + "/missing.png"));
        } finally {
            server.stop(0);
        }
    }
}
