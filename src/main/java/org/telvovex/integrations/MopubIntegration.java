/*
 * Shows a MoPub interstitial ad on demand. initIntegration has to run first: only when the config
 * flag is set does it create the single instance and register it for activity lifecycle events,
 * otherwise showAd does nothing. showAd builds the interstitial lazily on the UI thread and asks
 * it to load, and the loaded callback shows it once it reports ready. On activity destruction the
 * interstitial is destroyed and cleared, so the next showAd builds a new one.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubIntegration
    implements BaseIntegration.ActivityEventListener,
    MoPubInterstitial.InterstitialAdListener {

    /**
     * Set only by initIntegration; stays null when MoPub is not integrated, which makes showAd a
     * no-op.
     */
    private static MopubIntegration instance = null;
    /**
     * Null until the first showAd and again after activityOnDestroy.
     */
    private MoPubInterstitial mInterstitial;
    private static String TAG = "MopubIntegration";
    private static String AD_UNIT = "YOUR_MOPUB_AD_UNIT_ID";

    public static void showAd() {
        Log.d(TAG, String.format("showAd begin"));
        if (instance != null) {

            Activity activity = BaseIntegration.getActivity();

            // Creation and loading are posted to the UI thread, so showAd can be called from any
            // thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // An existing interstitial is reused, but every showAd call still starts a new
                    // load.
                    if (instance.mInterstitial == null) {
                        Log.d(TAG, String.format("create instance"));

                        instance.mInterstitial = new MoPubInterstitial(activity,
                                AD_UNIT);
                        // Without this listener onInterstitialLoaded never runs and a loaded ad is
                        // never shown.
                        instance.mInterstitial.setInterstitialAdListener(instance);
                    }
                    Log.d(TAG, String.format("instance has created, wait load"));
                    instance.mInterstitial.load();

                }
            });
        }
    }

    @Override
    public void activityOnCreate(Activity act) {
    }

    // BaseIntegration.ActivityEventListener
    @Override
    public void activityOnDestroy(Activity act) {
        if (mInterstitial != null) {
            mInterstitial.destroy();
            // a destroyed interstitial can't be reused; showAd creates a new one
            mInterstitial = null;
        }
    }

    @Override
    public void activityOnResume(Activity act) {
    }

    @Override
    public void activityOnPause(Activity act) {
    }

    @Override
    public void activityOnStart(Activity act) {
    }

    @Override
    public void activityOnStop(Activity act) {
    }

    @Override
    public void activityOnRestart(Activity act) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // MoPubInterstitial.InterstitialAdListener
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Log.d(TAG, String.format("onInterstitialLoaded. isReady %d", (interstitial.isReady() ? 1 : 0)));
        // If the load finished but the ad is not ready, nothing is shown until showAd is called
        // again.
        if (interstitial.isReady()) {
            mInterstitial.show();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial,
            MoPubErrorCode errorCode) {
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }

    static void initIntegration() {
        Log.d(TAG, String.format("initIntegration. Integraded %d", (IntegrationConfig.mMopubIntegrated?1:0)));
        if (IntegrationConfig.mMopubIntegrated) {
            instance = new MopubIntegration();

            // Registration is what lets activityOnDestroy release the interstitial.
            BaseIntegration.registerActivityEventListener(instance);
        }
    }

}
