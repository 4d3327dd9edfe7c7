// Stand-in for Google Play Games (Games.Leaderboards): keeps the best submitted score of each leaderboard.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Leaderboards {
    private final Map<String, Long> mScores = new ConcurrentHashMap<String, Long>();

    Leaderboards() {
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // The client is ignored; the best score per id stays in memory and is never sent to a
        // server.
        mScores.merge(leaderboardId, score, Math::max);
        Log.i(Games.TAG, "submitScore " + leaderboardId + " " + score);
    }

    public Map<String, Long> getScores() {
        return mScores;
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
    }
}
