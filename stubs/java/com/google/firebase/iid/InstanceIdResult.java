// Stand-in for Firebase Instance ID (com.google.firebase.iid.InstanceIdResult): the push token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String mToken;

    InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
