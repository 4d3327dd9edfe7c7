// Stand-in for the Tapjoy SDK (com.tapjoy): connects at once with a non-empty SDK key and tells the listener at once. System property Tapjoy.connecting=true: the connection has not completed yet.
package com.tapjoy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    static final String TAG = "Tapjoy";
    private static String sSdkKey;
    private static boolean sDebugEnabled;
    private static String sUserConsent;

    public static boolean isConnected() {
        return sSdkKey != null && !Boolean.getBoolean(TAG + ".connecting");
    }

    public static boolean connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        Log.i(TAG, "connect " + sdkKey + " " + flags);
        if (TextUtils.isEmpty(sdkKey)) {
            listener.onConnectFailure();
            return false;
        }
        sSdkKey = sdkKey;
        // The listener is called before connect returns; Tapjoy connects over the network and
        // calls it later.
        listener.onConnectSuccess();
        return true;
    }

    public static void setDebugEnabled(boolean enabled) {
        sDebugEnabled = enabled;
        Log.i(TAG, "setDebugEnabled " + enabled);
    }

    public static void setUserConsent(String consent) {
        sUserConsent = consent;
        Log.i(TAG, "setUserConsent " + consent);
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        Log.i(TAG, "getPlacement " + placementName);
        return new TJPlacement(placementName, listener);
    }
}
