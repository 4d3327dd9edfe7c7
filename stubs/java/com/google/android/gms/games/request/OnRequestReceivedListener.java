// Stand-in for Google Play Games (com.google.android.gms.games.request.OnRequestReceivedListener): request arrivals.
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {
    void onRequestReceived(GameRequest request);

    void onRequestRemoved(String requestId);
}
