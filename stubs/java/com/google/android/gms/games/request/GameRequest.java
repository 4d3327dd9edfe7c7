// Stand-in for Google Play Games (com.google.android.gms.games.request.GameRequest): a gift (1) or wish (2) request, pending (0) until accepted (1).
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

import java.util.List;

public class GameRequest {
    public static final int TYPE_WISH = 2;

    private final String mRequestId;
    private final int mType;
    private final Player mSender;
    private final byte[] mData;
    private final List<Player> mRecipients;
    volatile int mStatus;

    public GameRequest(String requestId, int type, Player sender, byte[] data, List<Player> recipients) {
        mRequestId = requestId;
        mType = type;
        mSender = sender;
        mData = data;
        mRecipients = recipients;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public int getType() {
        return mType;
    }

    public Player getSender() {
        return mSender;
    }

    public byte[] getData() {
        return mData;
    }

    public List<Player> getRecipients() {
        return mRecipients;
    }

    // The stand-in keeps one status for all the request's recipients; a player who is not one has none (-1).
    public int getRecipientStatus(String playerId) {
        for (Player recipient : mRecipients) {
            if (recipient.getPlayerId().equals(playerId)) {
                return mStatus;
            }
        }
        return -1;
    }

    // The stand-in's request holds its own data, so it is its own frozen copy.
    public GameRequest freeze() {
        return this;
    }
}
