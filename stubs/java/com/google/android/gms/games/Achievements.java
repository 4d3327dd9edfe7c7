// Stand-in for Google Play Games (Games.Achievements): keeps the unlocked achievement ids.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Achievements {
    private final Set<String> mUnlocked = Collections.synchronizedSet(new LinkedHashSet<String>());

    Achievements() {
    }

    public void unlock(GoogleApiClient client, String id) {
        // The client is ignored; the id stays in memory and is never sent to a server.
        mUnlocked.add(id);
        Log.i(Games.TAG, "unlock achievement " + id);
    }

    public Set<String> getUnlocked() {
        return mUnlocked;
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }
}
