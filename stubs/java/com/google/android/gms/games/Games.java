// Stand-in for Google Play Games (com.google.android.gms.games.Games): the Games entry points; their screens are intents whose action names the screen.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.request.Requests;

public final class Games {
    static final String TAG = "GmsGames";
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Requests Requests = new Requests();

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        // Only logs here: the player and the client's connection stay as they were, unlike the
        // library.
        Log.i(TAG, "signOut");
        return new PendingResult<Status>(new Status());
    }

    public static Intent getSettingsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_SETTINGS");
    }
}
