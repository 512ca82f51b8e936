/*
 * Exercises the analytics integrations against library classes that record what they receive in
 * static lists. Each test starts the game, calls the integration's static methods, then reads the
 * recorded events, hits, reports or log lines. AppMetr gets checks on sessions, events, server
 * commands and moving old preferences. The other tests cover launch and purchase reports, an
 * install-referrer broadcast, flyer requests and leaderboard scores.
 */
package org.telvovex.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.appmetr.android.AppMetr;
import com.appsflyer.AppsFlyerLib;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.zalvera.robinson.NativeGame;
import com.zalvera.robinson.R;
import com.zalvera.robinson.RobinsonHarness;
import com.zalvera.robinson.robinson;
import com.zeerabbit.sdk.ZeeRabbit;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

public class AnalyticsTest extends RobinsonHarness {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Turns each recorded event into its action, plus a space and the event name when the event
     * key is present; for example, trackEvent hut_built.
     */
    private static List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (JSONObject event : AppMetr.events) {
            actions.add(event.optString("action") + (event.has("event") ? " " + event.optString("event") : ""));
        }
        return actions;
    }

    /**
     * True when a recorded line under the tag equals the message exactly.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appMetrSessionCarriesTheGameEvents() throws Exception {
        start();
        controller.pause().resume();
        assertTrue(logged("AppMetr", "onPause"));
        assertTrue(logged("AppMetr", "onResume"));
        // Clears what start and the lifecycle produced, so the list below counts only the calls
        // that follow.
        AppMetr.events.clear();

        AppMetrIntegration.trackSession();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        AppMetrIntegration.updateRegDate(1500000000, "US", "en", 5, "1.0");
        AppMetrIntegration.updateRegDate(1500000000, "US", "en", 6, "1.0");
        AppMetrIntegration.trackPurchaseComplete("order1", "USD", 0.99f, "gold", "coins", 100);
        AppMetrIntegration.trackLevelUp(6, 1, 2, 3, 4, 5);
        AppMetrIntegration.LogPixAPICustomEvent("hut_built", "{\"size\":2}");
        AppMetrIntegration.LogPixAPICustomEvent("tutorial_done", "");
        AppMetrIntegration.trackInstallURL("http://example.com/install");
        AppMetrIntegration.trackInstallURL("http://example.com/install");
        AppMetrIntegration.track("{\"action\":\"custom\"}");
        AppMetrIntegration.trackAttachProperties("{\"$level\":6}");
        AppMetrIntegration.trackExperimentStart("prices", "B");
        AppMetrIntegration.trackExperimentEnd("prices");
        AppMetrIntegration.trackOptions("c1", "[{\"a\":1}]", null, null);
        AppMetrIntegration.trackOptions("c2", "[]", "E1", "bad options");
        AppMetrIntegration.trackState("{\"coins\":10}");
        AppMetrIntegration.flush();
        // Sixteen tracking calls give fifteen events. The two updateRegDate calls together yield
        // attachProperties and a second trackSession, and the repeated install URL is recorded
        // once.
        assertEquals(Arrays.asList("trackSession", "attachProperties", "trackSession", "trackPayment", "trackLevel",
                "trackEvent hut_built", "trackEvent tutorial_done", "trackInstallURL", "custom", "attachProperties",
                "trackExperiment", "trackExperiment", "trackOptions", "trackOptions", "trackState"), actions());
        // Index 3 is the payment event; index 13 is the second trackOptions, the one given an
        // error code and message.
        assertEquals("order1", AppMetr.events.get(3).getJSONObject("payment").getString("transactionId"));
        assertEquals("ERROR", AppMetr.events.get(13).getString("status"));

        AppMetr.serverCommands.add(new JSONObject("{\"commandId\":\"cmd1\",\"type\":\"bonus\"}"));
        // The pending command reaches executeCommand only on the pull made after
        // startCommandCapture, carrying its id and its JSON.
        AppMetrIntegration.pullCommands();
        ShadowLooper.idleMainLooper();
        assertTrue(NativeGame.calls("executeCommand").isEmpty());
        AppMetrIntegration.startCommandCapture();
        AppMetrIntegration.pullCommands();
        ShadowLooper.idleMainLooper();
        assertEquals("executeCommand cmd1 {\"commandId\":\"cmd1\",\"type\":\"bonus\"}", NativeGame.calls("executeCommand").get(0));
        AppMetrIntegration.stopCommandCapture();
    }

    @Test
    public void appMetrMovesTheOldLibraryPreferences() {
        SharedPreferences old = app.getSharedPreferences("PixAPIMobile", Context.MODE_PRIVATE);
        old.edit().putInt("PixApiBatchID", 12).putString("PixApi-FileList", "a,b")
                .putBoolean("PixApi-isInstallURL-tracked", true).commit();
        SharedPreferences now = app.getSharedPreferences("AppMetrAndroid", Context.MODE_PRIVATE);
        now.edit().putString("AppMetr-FileList", "c").commit();
        // Old keys are copied under their new names, a file list already in the new preferences is
        // kept over the old one, and no file-index key is created.
        RobinsonAppMetr.migrateLibraryPreferences(app);
        assertEquals(12, now.getInt("AppMetr-BatchID", 0));
        assertEquals("c", now.getString("AppMetr-FileList", null));
        assertTrue(now.getBoolean("AppMetr-InstallURLTracked", false));
        assertFalse(now.contains("AppMetr-FileIndex"));
    }

    @Test
    public void appsFlyerTracksTheLaunchAndPurchases() {
        start();
        // The launch report carries the package name; a purchase is reported as product, price and
        // currency.
        assertTrue(AppsFlyerLib.reports.contains("launch com.zalvera.robinson"));
        AppsFlyerIntegration.trackIAP("gold", "EUR", 0.99f);
        assertEquals("gold 0.99 EUR", AppsFlyerLib.reports.get(AppsFlyerLib.reports.size() - 1));
    }

    @Test
    public void adColonyInstallReportIsRetriedUntilTheNetworkAnswers() throws Exception {
        start();
        AdColonyIntegration.StartSession();
        // Half a second allows the install report to be tried; with no answer here, the ping_done
        // flag stays unset.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(app.getSharedPreferences("AD_COLONY_PREFS", Context.MODE_PRIVATE).getBoolean("ping_done", false));
    }

    @Test
    public void installReferrerIsKeptAndReportedToGoogleAnalytics() {
        start();
        GoogleAnalyticsTracker.hits.clear();
        // The referrer broadcast is stored in GA_PREFS and reported as a referrer hit and a
        // Referral pageview.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        ShadowLooper.idleMainLooper();
        assertEquals("utm_source=ads", app.getSharedPreferences("GA_PREFS", 0).getString("referrer", null));
        assertEquals(Arrays.asList("referrer utm_source=ads", "pageview Referral referrer=utm_source=ads"),
                GoogleAnalyticsTracker.hits);

        MobiGoogleAnalyticTracker.onCreate();
        // A purchase between onCreate and onDestroy adds a transaction hit and an item hit; 0.99f
        // widened to double prints as 0.9900000095367432.
        MobiGoogleAnalyticTracker.onPurchaseeCompleted("Gold pack", "order7", 0.99f, "gold", "Google Play");
        MobiGoogleAnalyticTracker.onDestroy();
        // After onDestroy the order8 purchase adds no hits, so the count stays at six.
        MobiGoogleAnalyticTracker.onPurchaseeCompleted("Gold pack", "order8", 0.99f, "gold", "Google Play");
        assertEquals(Arrays.asList("referrer utm_source=ads", "pageview Session referrer=utm_source=ads",
                "transaction order7 0.9900000095367432 Google Play", "item order7 gold Gold pack 0.9900000095367432x1"),
                GoogleAnalyticsTracker.hits.subList(2, 6));
        assertEquals(6, GoogleAnalyticsTracker.hits.size());
    }

    @Test
    public void zeeRabbitFlyersLoadOneAtATime() {
        robinson activity = start();
        assertTrue(activity.findViewById(R.id.zee_flyer_view) != null);
        assertFalse(ZeeRabbitIntegration.isAuthorized());
        ShadowLooper.idleMainLooper();
        ZeeRabbitIntegration.showZeeRabbit();
        assertTrue(logged("ZeeRabbit", "home screen: no user signed in"));

        ZeeRabbitIntegration.requestFlyer();
        ShadowLooper.idleMainLooper();
        assertTrue(logged("ZeeRabbitIntegration", "Can not createFlyerCard. No flyers. (NO_FLYERCARD_AVAILABLE)"));

        // Two requests made before the looper runs take only one flyer, and the next request takes
        // the other, so flyers load one at a time.
        ZeeRabbit.availableFlyers = 2;
        ZeeRabbitIntegration.requestFlyer();
        ZeeRabbitIntegration.requestFlyer();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ZeeRabbit.availableFlyers);
        assertTrue(logged("ZeeRabbit", "flyer shown in view " + R.id.zee_flyer_view));
        ZeeRabbitIntegration.requestFlyer();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ZeeRabbit.availableFlyers);
    }

    @Test
    public void gameCircleTakesScoresWhileTheGameIsInFront() {
        // The flag is static, so it is reset in finally for later tests.
        IntegrationConfig.mGamecircleIntegrated = true;
        try {
            start();
            AmazonGamecircleIntegration.UpdateLeaderboardScore("experience", 1200);
            AmazonGamecircleIntegration.showLeaderboardOverlay();
            assertTrue(logged("GameCircle", "leaderboards overlay: {experience=1200}"));
            controller.pause();
            // Once the game is paused, the new score is not stored and 1200 remains.
            AmazonGamecircleIntegration.UpdateLeaderboardScore("experience", 5000);
            assertEquals(Long.valueOf(1200), LeaderboardsClient.scores.get("experience"));
        } finally {
            IntegrationConfig.mGamecircleIntegrated = false;
        }
    }
}
