// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): initialises at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        // Only logs here; the SDK itself starts initialising at this call.
        Log.i("AdMob", "initialize " + context.getPackageName());
    }
}
