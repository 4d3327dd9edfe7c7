// Stand-in for the legacy Google Analytics v1 install-referrer receiver (com.google.android.apps.analytics): keeps and logs the referrer.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AnalyticsReceiver extends BroadcastReceiver {
    private static String sReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction()))
            sReferrer = intent.getStringExtra("referrer");
        Log.i("GoogleAnalytics", "onReceive " + (intent != null ? intent.getAction() : null) + " referrer=" + sReferrer);
    }
}
