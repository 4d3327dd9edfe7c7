// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): connect() answers on the main thread, connected when the system property gpgs.playerId names a player, else failed as sign-in required, with a sign-in screen as the resolution.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GmsGames";
    private final Context mContext;
    private final List<String> mApis;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private volatile boolean mConnected;

    private GoogleApiClient(Context context, List<String> apis, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mContext = context.getApplicationContext();
        mApis = apis;
        mConnectionCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Each call posts a fresh attempt and calls onConnected again even when already connected,
     * where the library does nothing for a client that is connected or connecting.
     */
    public void connect() {
        Log.i(TAG, "connect " + mApis);
        new Handler(Looper.getMainLooper()).post(() -> {
            String playerId = System.getProperty("gpgs.playerId", "");
            if (playerId.isEmpty()) {
                Log.i(TAG, "connection failed: no player signed in");
                Intent signIn = new Intent("com.google.android.gms.common.SIGN_IN").setPackage(mContext.getPackageName());
                mFailedListener.onConnectionFailed(new ConnectionResult(4 /* sign-in required */,
                        PendingIntent.getActivity(mContext, 0, signIn, PendingIntent.FLAG_IMMUTABLE)));
            } else {
                Log.i(TAG, "connected as " + playerId);
                mConnected = true;
                mConnectionCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        mConnected = false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<String> mApis = new ArrayList<String>();
        private final ConnectionCallbacks mConnectionCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mContext = context;
            mConnectionCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public Builder addApi(String api) {
            mApis.add(api);
            return this;
        }

        /**
         * Scopes only join the list that is logged on connect; they change nothing about the
         * connection, where the library requests them at sign-in.
         */
        public Builder addScope(String scope) {
            mApis.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mApis, mConnectionCallbacks, mFailedListener);
        }
    }
}
