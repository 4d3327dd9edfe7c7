// Stand-in for the Tapjoy SDK (com.tapjoy): a content request of a non-empty placement while connected succeeds at once, ready content shows once with callbacks on the main looper. System property Tapjoy.skip=true: the video is not completed; Tapjoy.click=true: the user clicks it; Tapjoy.showError=<text>: the video fails with that text.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;
    private TJPlacementVideoListener mVideoListener;
    private String mMediationName;
    private HashMap<String, String> mAuctionData;
    private boolean mContentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public String getName() {
        return mName;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        mVideoListener = listener;
    }

    public void setMediationName(String mediationName) {
        mMediationName = mediationName;
    }

    public void setAuctionData(HashMap<String, String> auctionData) {
        mAuctionData = auctionData;
    }

    public void requestContent() {
        Log.i(Tapjoy.TAG, "requestContent " + mName + " mediation=" + mMediationName + " auction=" + mAuctionData);
        if (!Tapjoy.isConnected() || TextUtils.isEmpty(mName)) {
            mListener.onRequestFailure(this, new TJError(-1, Tapjoy.isConnected() ? "The placement name is empty" : "Tapjoy is not connected"));
            return;
        }
        mContentReady = true;
        // Both callbacks come at once on the calling thread, with no network request as Tapjoy
        // makes.
        mListener.onRequestSuccess(this);
        mListener.onContentReady(this);
    }

    public boolean isContentAvailable() {
        // Same as isContentReady; Tapjoy marks content available before it is cached and ready.
        return mContentReady;
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    public boolean isLimited() {
        return false;
    }

    public void showContent() {
        Log.i(Tapjoy.TAG, "showContent " + mName + " ready=" + mContentReady);
        final String error = !mContentReady ? "No content is ready for " + mName : System.getProperty(Tapjoy.TAG + ".showError");
        mContentReady = false;
        // No content screen opens; all show callbacks run in this one posted task.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                mVideoListener.onVideoError(this, error);
                return;
            }
            mListener.onContentShow(this);
            mVideoListener.onVideoStart(this);
            if (Boolean.getBoolean(Tapjoy.TAG + ".click")) {
                mListener.onClick(this);
            }
            if (!Boolean.getBoolean(Tapjoy.TAG + ".skip")) {
                mVideoListener.onVideoComplete(this);
            }
            mListener.onContentDismiss(this);
        });
    }
}
