// Stand-in for the InMobi ad tracker SDK's settings (com.inmobi.adtracker.androidsdk).
package com.inmobi.adtracker.androidsdk;

import android.util.Log;

public class IMAdTrackerUtil {
    public enum LOG_LEVEL { VERBOSE }

    static LOG_LEVEL sLogLevel;

    public static void setLogLevel(LOG_LEVEL level) {
        sLogLevel = level;
        Log.i("InMobi", "setLogLevel " + level);
    }
}
