// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.rewarded): a load of a non-empty ad unit gives an ad that shows once; callbacks on the main looper. System property AdMob.skip=true: the user closes it unrewarded; AdMob.showError=<text>: it fails to show with that text.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final String TAG = "AdMob";
    private final String mAdUnitId;
    private FullScreenContentCallback mCallback = new FullScreenContentCallback() {
    };
    private boolean mShown;

    private RewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * The context and request are ignored and any non-empty ad unit id loads at once, where the
     * SDK fetches an ad over the network.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        Log.i(TAG, "RewardedAd.load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError("Invalid request: the ad unit id is empty", null));
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    /**
     * The activity is ignored and nothing is displayed, where the SDK opens its full-screen ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        Log.i(TAG, "RewardedAd.show " + mAdUnitId + (mShown ? " (already shown)" : ""));
        final boolean shown = mShown;
        mShown = true;
        final FullScreenContentCallback callback = mCallback;
        final String error = shown ? "The ad has already been shown: " + mAdUnitId : System.getProperty(TAG + ".showError");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(error));
                return;
            }
            callback.onAdShowedFullScreenContent();
            if (!Boolean.getBoolean(TAG + ".skip")) {
                listener.onUserEarnedReward(new RewardItem());
            }
            callback.onAdDismissedFullScreenContent();
        });
    }
}
