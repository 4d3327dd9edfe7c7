// Stand-in for SafeDK's start-time statistics (com.safedk.android.analytics): keeps the launch state and measures, and logs them.
package com.safedk.android.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

public class StartTimeStats {
    public enum LaunchStatus { LauncherActivity }

    private static final StartTimeStats sInstance = new StartTimeStats();
    private boolean mLaunching;
    private final HashMap<String, Long> mStarts = new HashMap<String, Long>();

    public static StartTimeStats getInstance() {
        return sInstance;
    }

    public synchronized void setLaunching(boolean launching, LaunchStatus status) {
        mLaunching = launching;
        Log.d("SafeDK", "setLaunching " + launching + " " + status);
    }

    public synchronized void startMeasure(String sdkPackage, String methodSig) {
        mStarts.put(methodSig, SystemClock.uptimeMillis());
        Log.d("SafeDK", "startMeasure " + sdkPackage + " " + methodSig + " launching=" + mLaunching);
    }

    public synchronized void stopMeasure(String methodSig) {
        Long start = mStarts.remove(methodSig);
        Log.d("SafeDK", "stopMeasure " + methodSig + (start != null ? " " + (SystemClock.uptimeMillis() - start) + " ms" : ""));
    }
}
