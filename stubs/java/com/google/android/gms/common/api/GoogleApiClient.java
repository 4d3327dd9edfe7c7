// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): connect() answers on the main thread, connected when the system property gpgs.playerId names a player, else failed without resolution.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GmsGames";
    private final List<String> mApis;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private volatile boolean mConnected;

    private GoogleApiClient(List<String> apis, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mApis = apis;
        mConnectionCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void connect() {
        Log.i(TAG, "connect " + mApis);
        new Handler(Looper.getMainLooper()).post(() -> {
            String playerId = System.getProperty("gpgs.playerId", "");
            if (playerId.isEmpty()) {
                Log.i(TAG, "connection failed: no player signed in");
                mFailedListener.onConnectionFailed(new ConnectionResult(4 /* sign-in required */, null));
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
        private final List<String> mApis = new ArrayList<String>();
        private final ConnectionCallbacks mConnectionCallbacks;
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mConnectionCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public Builder addApi(String api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            mApis.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mApis, mConnectionCallbacks, mFailedListener);
        }
    }
}
