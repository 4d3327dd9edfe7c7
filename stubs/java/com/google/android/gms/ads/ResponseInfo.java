// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): the id of an ad server response.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mResponseId;

    public ResponseInfo(String responseId) {
        mResponseId = responseId;
    }

    public String getResponseId() {
        return mResponseId;
    }
}
