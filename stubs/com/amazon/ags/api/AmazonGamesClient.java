package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.leaderboards.LeaderboardsClient;

import java.util.EnumSet;

/**
 * Stand-in for the Amazon GameCircle client. The service is local: initialize reports a ready
 * client at once, and its leaderboards keep the scores submitted to them.
 */
public class AmazonGamesClient {
    private static AmazonGamesClient client;
    private final LeaderboardsClient leaderboards = new LeaderboardsClient();

    public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        if (client == null) {
            client = new AmazonGamesClient();
        }
        callback.onServiceReady(client);
    }

    public static void release() {
        client = null;
    }

    public LeaderboardsClient getLeaderboardsClient() {
        return leaderboards;
    }
}
