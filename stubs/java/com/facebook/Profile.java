// Stand-in for the Facebook SDK (com.facebook.Profile): the current profile is the current token's user.
package com.facebook;

import java.util.Objects;

public class Profile {
    private static Profile sCurrent;
    private final String mId;

    private Profile(String id) {
        mId = id;
    }

    public static synchronized void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Unlike the SDK, no Graph request is made; the profile holds only the token's user id.
        String id = token == null ? null : token.getUserId();
        Profile old = sCurrent;
        if (Objects.equals(id, old == null ? null : old.mId)) {
            return;
        }
        sCurrent = id == null ? null : new Profile(id);
        for (ProfileTracker tracker : ProfileTracker.sTrackers) {
            tracker.onCurrentProfileChanged(old, sCurrent);
        }
    }

    @Override
    public String toString() {
        return "{Profile id " + mId + "}";
    }
}
