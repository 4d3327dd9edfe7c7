// Stand-in for the ironSource SDK (com.ironsource.mediationsdk): init with an app key and the rewarded video unit loads a video at once, a show plays it and loads the next; callbacks on the main looper. System property IronSource.skip=true: the user closes it unrewarded; IronSource.click=true: the user clicks it; IronSource.showError=<text>: it fails to show with that text.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;

public class IronSource {
    private static final String TAG = "IronSource";
    private static RewardedVideoListener sListener;
    private static volatile boolean sAvailable;

    public enum AD_UNIT { REWARDED_VIDEO }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
        // Availability follows from the app key and unit list alone; no ad loads from the network
        // as in the ironSource SDK.
        sAvailable = !TextUtils.isEmpty(appKey) && Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO);
        final boolean available = sAvailable;
        post(() -> sListener.onRewardedVideoAvailabilityChanged(available));
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getLocalClassName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getLocalClassName());
    }

    public static boolean isRewardedVideoAvailable() {
        return sAvailable;
    }

    public static void showRewardedVideo(String placementName) {
        Log.i(TAG, "showRewardedVideo " + placementName + " available=" + sAvailable);
        final RewardedVideoListener listener = sListener;
        final String error = !sAvailable ? "No rewarded video is available for " + placementName : System.getProperty(TAG + ".showError");
        if (error != null) {
            post(() -> listener.onRewardedVideoAdShowFailed(new IronSourceError(-1, error)));
            return;
        }
        sAvailable = false;
        // No ad screen opens; every playback callback runs in this one posted task, where the
        // ironSource SDK shows a full-screen ad and reports as it plays.
        post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAvailabilityChanged(false);
            listener.onRewardedVideoAdStarted();
            if (Boolean.getBoolean(TAG + ".click")) {
                listener.onRewardedVideoAdClicked(new Placement());
            }
            if (!Boolean.getBoolean(TAG + ".skip")) {
                listener.onRewardedVideoAdEnded();
                listener.onRewardedVideoAdRewarded(new Placement());
            }
            listener.onRewardedVideoAdClosed();
            sAvailable = true;
            listener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
