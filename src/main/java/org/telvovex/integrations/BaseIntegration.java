/*
 * Static hub that passes application and activity lifecycle events to each third-party integration
 * and to the registered listeners. It holds the current activity, its context, an optional backup
 * manager and a single progress dialog. activityOnCreate must run before the other activity hooks,
 * because they read the stored activity and context. Config flags decide which integrations get
 * each event.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;

import com.zalvera.robinson.ResourceUtils;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.telvovex.integrations.twitter.TwitterIntegration;

public class BaseIntegration {
    private static String TAG = BaseIntegration.class.getSimpleName();

    /**
     * activity and context always point at the same object, set by setActivity.
     */
    private static Activity activity = null;
    private static Context context = null;
    /**
     * Stays null unless activityOnCreate runs with backups enabled in the config.
     */
    private static BackupManager backupManager = null;

    private static ProgressDialog currentProgressDialog = null;

    public static void setActivity(Activity _activity) {
        activity = _activity;
        context = _activity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return context;
    }

    public static BackupManager getBackupManager() {
        return backupManager;
    }

    /**
     * Starts the AppMetr session before the other integrations initialize. The session depends
     * only on the Application object, not on an activity.
     */
    public static void applicationOnCreate(Application app) {
        if (IntegrationConfig.mAppMetrIntegrated) {
            AppMetrIntegration.StartSession(IntegrationConfig.mAppMetrAppId, app); // start within onCreate
        }
        BillingIntegration.initIntegration();
        GPlayServicesIntegration.initIntegration();
        VKIntegration.initIntegration();
    }

    public static void applicationOnTerminate(Application app) {
    }

    /**
     * setActivity comes first because FaqIntegration, the backup manager and the listeners may use
     * the stored activity.
     */
    public static void activityOnCreate(Cocos2dxActivity _activity) {
        setActivity(_activity);
        CommonUtilites.init();
        FaqIntegration.init();
        if (IntegrationConfig.BACKUP_ENABLED) {
            backupManager = new BackupManager(activity);
        }
        for (ActivityEventListener listener : activityEventListeners) {
            listener.activityOnCreate(_activity);
        }

        if (IntegrationConfig.mZeeRabbitIntegrated) ZeeRabbitIntegration.activityOnCreate(activity);
    }

    /**
     * PartytrackIntegration starts on every activity start, but only in the Japan build.
     */
    public static void activityOnStart() {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.activityOnStart(activity);
        }
        if (IntegrationConfig.IS_GPLAY_JAPAN) PartytrackIntegration.start(context);
    }

    public static void activityOnRestart() {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.activityOnRestart(activity);
        }
    }

    public static void activityOnStop() {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.activityOnStop(activity);
        }
    }

    /**
     * Local notifications are cancelled first. The built-in integrations then resume before the
     * listeners, and activityOnPause keeps the same order.
     */
    public static void activityOnResume() {
        CommonUtilites.cancelAllLocalNotifications();

        FacebookIntegration.onResume();
        if (IntegrationConfig.mAppMetrIntegrated) AppMetrIntegration.onResume();
        if (IntegrationConfig.mGamecircleIntegrated) AmazonGamecircleIntegration.Instance().activityOnResume(getActivity());

        for (ActivityEventListener listener : activityEventListeners) {
            listener.activityOnResume(activity);
        }
    }

    public static void activityOnPause() {
        FacebookIntegration.onPause();
        if (IntegrationConfig.mAppMetrIntegrated) AppMetrIntegration.onPause();
        if (IntegrationConfig.mGamecircleIntegrated) AmazonGamecircleIntegration.Instance().activityOnPause(getActivity());

        for (ActivityEventListener listener : activityEventListeners) {
            listener.activityOnPause(activity);
        }
    }

    /**
     * Listeners run before FaqIntegration and CommonUtilites shut down, which is the reverse of
     * activityOnCreate.
     */
    public static void activityOnDestroy() {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.activityOnDestroy(activity);
        }
        FaqIntegration.done();
        CommonUtilites.done();
    }

    /**
     * Twitter always gets the result. Facebook gets it only when it is integrated, after all
     * listeners.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        TwitterIntegration.onActivityResult(requestCode, resultCode, data);
        if (IntegrationConfig.mFacebookIntegrated) {
            FacebookIntegration.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows at most one dialog. Further calls do nothing until dismissProgressDialog clears the
     * reference. The dialog has an empty title and runs indefinitely.
     */
    public static void showProgressDialog() {
        if (currentProgressDialog == null) {
            currentProgressDialog = ProgressDialog.show(getContext(), "", ResourceUtils.loadString("loading"), true);
        }
    }

    /**
     * The reference is cleared even if the dialog was no longer showing, so the next show creates
     * a new dialog.
     */
    public static void dismissProgressDialog() {
        if (currentProgressDialog != null) {
            if (currentProgressDialog.isShowing()) {
                currentProgressDialog.dismiss();
            }
            currentProgressDialog = null;
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice gets each event twice. Adding a
     * listener while one of the loops above is running makes that loop throw
     * ConcurrentModificationException.
     */
    private static ArrayList<ActivityEventListener> activityEventListeners = new ArrayList<ActivityEventListener>();

    public static void registerActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    /**
     * Each method is called once per matching lifecycle event, in registration order. Every method
     * except onActivityResult receives the stored activity.
     */
    public interface ActivityEventListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void activityOnCreate(Activity activity);

        void activityOnDestroy(Activity activity);

        void activityOnStart(Activity activity);

        void activityOnStop(Activity activity);

        void activityOnRestart(Activity activity);

        void activityOnResume(Activity activity);

        void activityOnPause(Activity activity);
    }
}
