// Stand-in for Google Play Games services: the screens' intents, and a log of what was sent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class Games {
    /** What reached the service, oldest first, e.g. "unlock key" or "score key 10". */
    public static final List<String> log = new ArrayList<>();

    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();

    /**
     * Nothing reaches a server: after the connection check, each call is only recorded in log,
     * whereas the real Games API sends it to the service.
     */
    private static void send(GoogleApiClient client, String entry) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        log.add(entry);
    }

    public static class LeaderboardsApi {
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            send(client, "score " + leaderboardId + " " + score);
        }
    }

    public static class AchievementsApi {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public void unlock(GoogleApiClient client, String id) {
            send(client, "unlock " + id);
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            send(client, "increment " + id + " " + numSteps);
        }
    }
}
