// Stand-in for AppLovin MAX (com.applovin.mediation.ads): a load of a non-empty ad unit succeeds, a loaded ad shows once; callbacks on the main looper. System property AppLovin.skip=true: the user closes it unrewarded; AppLovin.click=true: the user clicks it; AppLovin.showError=<text>: it fails to show with that text; AppLovin.loadError=<text>: a load fails with that text.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private static final String TAG = "AppLovin";
    private final MaxAd mAd;
    private MaxRewardedAdListener mListener;
    private volatile boolean mReady;

    private MaxRewardedAd(String adUnitId) {
        mAd = new MaxAd(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        Log.i(TAG, "MaxRewardedAd.getInstance " + adUnitId);
        // Makes a new object on each call, where the SDK keeps one instance per ad unit id.
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        String adUnitId = mAd.getAdUnitId();
        Log.i(TAG, "loadAd " + adUnitId);
        final MaxRewardedAdListener listener = mListener;
        final String error = TextUtils.isEmpty(adUnitId) ? "The ad unit id is empty" : System.getProperty(TAG + ".loadError");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, error));
            } else {
                mReady = true;
                listener.onAdLoaded(mAd);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void showAd() {
        Log.i(TAG, "showAd " + mAd.getAdUnitId() + " ready=" + mReady);
        final boolean ready = mReady;
        mReady = false;
        final MaxRewardedAdListener listener = mListener;
        final String error = !ready ? "No ad is ready for " + mAd.getAdUnitId() : System.getProperty(TAG + ".showError");
        // Display, reward and hide all arrive in one main-looper task with nothing shown. In the
        // SDK they follow the user's viewing.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onAdDisplayFailed(mAd, new MaxError(-1, error));
                return;
            }
            listener.onAdDisplayed(mAd);
            listener.onRewardedVideoStarted(mAd);
            if (Boolean.getBoolean(TAG + ".click")) {
                listener.onAdClicked(mAd);
            }
            if (!Boolean.getBoolean(TAG + ".skip")) {
                listener.onRewardedVideoCompleted(mAd);
                listener.onUserRewarded(mAd, new MaxReward());
            }
            listener.onAdHidden(mAd);
        });
    }
}
