// Stand-in for Meta Audience Network (com.facebook.ads): a load of a non-empty placement succeeds, a loaded ad shows once; callbacks on the main looper. System property AudienceNetwork.skip=true: the user closes it before completion; AudienceNetwork.click=true: the user clicks it; AudienceNetwork.showError=<text>: show() fails.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class RewardedVideoAd implements Ad {
    private static final String TAG = "AudienceNetwork";
    private final String mPlacementId;
    private RewardedVideoAdListener mListener;
    private volatile boolean mLoaded;

    public RewardedVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
        Log.i(TAG, "new RewardedVideoAd " + placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        Log.i(TAG, "loadAd " + mPlacementId);
        final RewardedVideoAdListener listener = mListener = config.mListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(mPlacementId)) {
                listener.onError(this, new AdError("No fill: the placement id is empty"));
            } else {
                mLoaded = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        Log.i(TAG, "show " + mPlacementId + " loaded=" + mLoaded);
        if (!mLoaded || System.getProperty(TAG + ".showError") != null) {
            return false;
        }
        mLoaded = false;
        final RewardedVideoAdListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onLoggingImpression(this);
            // All callbacks come in one posted task, so impression, click, completion and close
            // arrive back to back with no playback time between them.
            if (Boolean.getBoolean(TAG + ".click")) {
                listener.onAdClicked(this);
            }
            if (!Boolean.getBoolean(TAG + ".skip")) {
                listener.onRewardedVideoCompleted();
            }
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener mListener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(mListener);
        }
    }

    public static class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener mListener;

        private RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            mListener = listener;
        }
    }
}
