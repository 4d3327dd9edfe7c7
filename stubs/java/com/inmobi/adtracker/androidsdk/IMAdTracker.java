// Stand-in for the InMobi ad tracker SDK (com.inmobi.adtracker.androidsdk): keeps the session and logs goals.
package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

public class IMAdTracker {
    private static final IMAdTracker sInstance = new IMAdTracker();
    private String mAppId;

    public static IMAdTracker getInstance() {
        return sInstance;
    }

    public void startSession(Context context, String appId) {
        mAppId = appId;
        Log.i("InMobi", "startSession " + appId + " logLevel=" + IMAdTrackerUtil.sLogLevel);
    }

    /**
     * Only logs; the InMobi tracker sends each goal to its servers.
     */
    public void reportGoal(String goal) {
        Log.i("InMobi", "reportGoal " + goal + " appId=" + mAppId);
    }

    public void stopSession() {
        Log.i("InMobi", "stopSession " + mAppId);
        mAppId = null;
    }
}
