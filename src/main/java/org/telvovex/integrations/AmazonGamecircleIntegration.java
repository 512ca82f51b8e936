/*
 * Lazily created singleton around the Amazon GameCircle client, used only for leaderboards. The
 * activity's resume calls initialize and its pause calls release. The client handed to the ready
 * callback is kept until the next pause. Score posting and the leaderboard overlay go through that
 * client and silently do nothing while it is null.
 */
package org.telvovex.integrations;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;

import java.util.EnumSet;

class AmazonGamecircleIntegration {
    public static final String TAG = "AmazonGamecircle";
    /**
     * Created on the first Instance() call and kept for the life of the process.
     */
    private static AmazonGamecircleIntegration instance = null;

    private AmazonGamesClient agClient = null;
    private boolean serviceReady = false;

    /**
     * onServiceNotReady only clears the flag and leaves agClient as it was. Only onServiceReady
     * and activityOnPause change agClient.
     */
    private AmazonGamesCallback agCallback = new AmazonGamesCallback() {
        @Override
        public void onServiceNotReady(AmazonGamesStatus status) {
            serviceReady = false;
        }

        @Override
        public void onServiceReady(AmazonGamesClient amazonGamesClient) {
            agClient = amazonGamesClient;
            serviceReady = true;
        }
    };

    /**
     * Only the leaderboard feature is requested, so getLeaderboardsClient is the only feature
     * client used here.
     */
    EnumSet<AmazonGamesFeature> agGameFeatures = EnumSet.of(AmazonGamesFeature.Leaderboards);

    /**
     * Runs on every resume, so agClient stays null from each resume until the service reports
     * ready.
     */
    public void activityOnResume(Activity act) {
        AmazonGamesClient.initialize(act, agCallback, agGameFeatures);
    }

    public void activityOnPause(Activity act) {
        // Released even before onServiceReady, so the initialize of each resume is undone.
        AmazonGamesClient.release();
        agClient = null;
    }

    /**
     * When no client is held, for example before the ready callback or after a pause, the score is
     * dropped without a log. The outcome is only logged and never reported to the caller.
     */
    public void postLeaderboardScore(String leaderboard, long score) {
        if (agClient != null) {
            LeaderboardsClient lbClient = agClient.getLeaderboardsClient();
            AGResponseHandle<SubmitScoreResponse> handle = lbClient.submitScore(leaderboard, score);
            handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
                @Override
                public void onComplete(SubmitScoreResponse result) {
                    if(result.isError()) {
                        Log.i(TAG, "Score posting failed");
                    } else {
                        Log.i(TAG, "Score posting success");
                    }
                }
            });
        }
    }

    public static void showLeaderboardOverlay() {
        AmazonGamesClient agClient = Instance().agClient;
        if (agClient != null) {
            LeaderboardsClient lbClient = agClient.getLeaderboardsClient();
            lbClient.showLeaderboardsOverlay();
        }
    }

    /**
     * The int value widens to the long that submitScore takes.
     */
    public static void UpdateLeaderboardScore(String leaderboardName,int value) {
        Log.i(TAG, "Trying to post experience");
        Instance().postLeaderboardScore(leaderboardName, value);
    }

    /**
     * The null check has no locking, so the single instance relies on callers using one thread.
     */
    public static AmazonGamecircleIntegration Instance() {
        if (instance == null) {
            instance = new AmazonGamecircleIntegration();
        }
        return instance;
    }
}
