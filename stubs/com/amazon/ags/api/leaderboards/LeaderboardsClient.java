package com.amazon.ags.api.leaderboards;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Amazon GameCircle's leaderboards: the best score submitted to each board is kept
 * in {@link #scores}; the overlay is not drawn.
 */
public class LeaderboardsClient {
    /** Best score of each leaderboard. */
    public static final Map<String, Long> scores = new HashMap<String, Long>();

    public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
        boolean error = leaderboardId == null || leaderboardId.length() == 0;
        if (!error) {
            Long best = scores.get(leaderboardId);
            if (best == null || best < score) {
                scores.put(leaderboardId, score);
            }
        }
        return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(error));
    }

    public void showLeaderboardsOverlay() {
        Log.d("GameCircle", "leaderboards overlay: " + scores);
    }
}
