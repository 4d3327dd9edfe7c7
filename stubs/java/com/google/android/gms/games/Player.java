// Stand-in for Google Play Games (com.google.android.gms.games.Player): a player's id, name and icon.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
    private final String mPlayerId;
    private final String mDisplayName;
    private final Uri mIconImageUri;

    public Player(String playerId, String displayName, Uri iconImageUri) {
        mPlayerId = playerId;
        mDisplayName = displayName;
        mIconImageUri = iconImageUri;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean hasIconImage() {
        return mIconImageUri != null;
    }

    public Uri getIconImageUri() {
        return mIconImageUri;
    }

    @Override
    public String toString() {
        return "Player{" + mPlayerId + ", " + mDisplayName + "}";
    }
}
