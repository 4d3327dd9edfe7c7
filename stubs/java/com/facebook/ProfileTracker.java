// Stand-in for the Facebook SDK (com.facebook.ProfileTracker): told of each change of the current profile while tracking.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {
    static final List<ProfileTracker> sTrackers = new CopyOnWriteArrayList<ProfileTracker>();

    public ProfileTracker() {
        sTrackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        sTrackers.remove(this);
    }
}
