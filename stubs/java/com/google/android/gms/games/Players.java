// Stand-in for Google Play Games (Games.Players): the signed-in player, from the system properties gpgs.playerId, gpgs.playerName and gpgs.playerIcon (an image URI, optional).
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
    Players() {
    }

    public Player getCurrentPlayer(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
        String icon = System.getProperty("gpgs.playerIcon");
        return new Player(System.getProperty("gpgs.playerId"), System.getProperty("gpgs.playerName"), icon == null ? null : Uri.parse(icon));
    }
}
