// Stand-in for the Facebook SDK (com.facebook.AccessTokenTracker): told of each change of the current token while tracking.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    static final List<AccessTokenTracker> sTrackers = new CopyOnWriteArrayList<AccessTokenTracker>();

    /**
     * Tracks from construction, as in the SDK, but there is no startTracking here to resume
     * tracking after stopTracking.
     */
    public AccessTokenTracker() {
        sTrackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        sTrackers.remove(this);
    }
}
