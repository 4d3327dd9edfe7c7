// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): a load error; no response info when no server answered.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final ResponseInfo mResponseInfo;

    public LoadAdError(String message, ResponseInfo responseInfo) {
        super(message);
        mResponseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }
}
