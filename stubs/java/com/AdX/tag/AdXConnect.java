// Stand-in for the AdX tracking SDK (com.AdX.tag): keeps and logs the connect call.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {
    private static AdXConnect sInstance;
    private final String mPackageName;

    private AdXConnect(Context context) {
        mPackageName = context.getPackageName();
    }

    public static AdXConnect getAdXConnectInstance(Context context, boolean update, int logLevel) {
        if (sInstance == null)
            sInstance = new AdXConnect(context);
        Log.i("AdXConnect", "getAdXConnectInstance " + sInstance.mPackageName + " update=" + update + " logLevel=" + logLevel);
        return sInstance;
    }
}
