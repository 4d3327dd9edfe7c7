// Stand-in for the Facebook SDK (com.facebook.AccessToken): the current token, set by the stand-in LoginManager or by a test.
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static volatile AccessToken sCurrent;

    private final String mToken;
    private final String mApplicationId;
    private final String mUserId;
    private final Set<String> mPermissions;
    private final long mExpiresAtMillis;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, long expiresAtMillis) {
        mToken = token;
        mApplicationId = applicationId;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        mExpiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = sCurrent;
        sCurrent = accessToken;
        Log.i(FacebookSdk.TAG, "current access token: " + accessToken);
        // Every tracker is told of each set at once, even when the token is unchanged. The SDK
        // broadcasts only a real change.
        for (AccessTokenTracker tracker : AccessTokenTracker.sTrackers) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    // Answers on the main thread: the current token as it is, or a failure when there is none.
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        final AccessToken current = sCurrent;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current == null) {
                callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            } else {
                // Returns the same token unchanged, where the SDK asks the server for a fresh one.
                callback.OnTokenRefreshed(current);
            }
        });
    }

    public String getToken() {
        return mToken;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpiresAtMillis;
    }

    @Override
    public String toString() {
        return "{AccessToken user " + mUserId + ", app " + mApplicationId + ", permissions " + mPermissions + "}";
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
