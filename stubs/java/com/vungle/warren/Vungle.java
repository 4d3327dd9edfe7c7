// Stand-in for the Vungle SDK 6 (com.vungle.warren): initialises at once with an app id, a load of a non-empty placement succeeds, a loaded ad plays once; callbacks on the main looper. System property Vungle.skip=true: the view is not completed; Vungle.click=true: the user clicks it; Vungle.showError=<text>: it fails to play with that text.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vungle.warren.error.VungleException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Vungle {
    private static final String TAG = "Vungle";
    private static String sAppId;
    private static final Set<String> sLoaded = Collections.synchronizedSet(new HashSet<>());

    public static void init(String appId, Context context, InitCallback callback) {
        Log.i(TAG, "init " + appId);
        if (TextUtils.isEmpty(appId)) {
            post(() -> callback.onError(new VungleException("The app id is empty")));
            return;
        }
        sAppId = appId;
        // onAutoCacheAdAvailable is never called, unlike Vungle, which sends it once the
        // auto-cached placement's ad is ready.
        post(callback::onSuccess);
    }

    public static boolean isInitialized() {
        return sAppId != null;
    }

    public static boolean canPlayAd(String placementId) {
        return sLoaded.contains(placementId);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        Log.i(TAG, "loadAd " + placementId);
        post(() -> {
            if (!isInitialized() || TextUtils.isEmpty(placementId)) {
                callback.onError(placementId, new VungleException(isInitialized() ? "The placement id is empty" : "Vungle is not initialized"));
            } else {
                // Marks the ad loaded without fetching anything, where Vungle downloads the ad
                // first.
                sLoaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        Log.i(TAG, "playAd " + placementId);
        final String error = !sLoaded.remove(placementId) ? "No ad is loaded for " + placementId : System.getProperty(TAG + ".showError");
        // No ad screen opens; all play callbacks run in this one posted task.
        post(() -> {
            if (error != null) {
                callback.onError(placementId, new VungleException(error));
                return;
            }
            boolean completed = !Boolean.getBoolean(TAG + ".skip");
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            if (Boolean.getBoolean(TAG + ".click")) {
                callback.onAdClick(placementId);
            }
            if (completed) {
                callback.onAdRewarded(placementId);
            }
            callback.onAdEnd(placementId, completed, false);
            callback.onAdEnd(placementId);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
