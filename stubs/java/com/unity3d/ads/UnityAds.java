// Stand-in for Unity Ads 3 (com.unity3d.ads): once initialised with a game id every non-empty placement is ready, except while it shows; callbacks on the main looper. System property UnityAds.skip=true: the user skips; UnityAds.showError=<text>: it fails to show with that text.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static final String TAG = "UnityAds";
    private static String sGameId;
    private static IUnityAdsListener sListener;
    private static final Set<String> sShowing = Collections.synchronizedSet(new HashSet<>());

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        Log.i(TAG, "initialize " + gameId + " testMode=" + testMode);
        // No onUnityAdsReady follows, unlike Unity Ads, which sends it as each placement loads;
        // here it comes only after a show.
        sGameId = gameId;
        if (listener != null) {
            sListener = listener;
        }
    }

    public static void setListener(IUnityAdsListener listener) {
        sListener = listener;
    }

    public static boolean isReady(String placementId) {
        // No ad is loaded as in Unity Ads; a game id and non-empty placement id suffice.
        return !TextUtils.isEmpty(sGameId) && !TextUtils.isEmpty(placementId) && !sShowing.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        Log.i(TAG, "show " + placementId);
        final IUnityAdsListener listener = sListener;
        final String error = !isReady(placementId) ? "Placement " + placementId + " is not ready" : System.getProperty(TAG + ".showError");
        if (error != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, error));
            return;
        }
        sShowing.add(placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, Boolean.getBoolean(TAG + ".skip") ? FinishState.SKIPPED : FinishState.COMPLETED);
            sShowing.remove(placementId);
            listener.onUnityAdsReady(placementId);
        });
    }
}
