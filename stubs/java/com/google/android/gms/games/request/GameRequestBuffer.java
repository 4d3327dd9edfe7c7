// Stand-in for Google Play Games (com.google.android.gms.games.request.GameRequestBuffer): loaded requests.
package com.google.android.gms.games.request;

import java.util.Iterator;
import java.util.List;

public class GameRequestBuffer implements Iterable<GameRequest> {
    private final List<GameRequest> mRequests;

    GameRequestBuffer(List<GameRequest> requests) {
        mRequests = requests;
    }

    public int getCount() {
        return mRequests.size();
    }

    // A released buffer holds no requests.
    public void release() {
        mRequests.clear();
    }

    @Override
    public Iterator<GameRequest> iterator() {
        return mRequests.iterator();
    }
}
