// Stand-in for the Facebook AppEvents SDK (com.facebook.appevents): queues events in memory and logs them; flush logs and empties the queue.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public enum FlushBehavior { EXPLICIT_ONLY }

    private static FlushBehavior sFlushBehavior;
    private static String sActiveAppId;
    private final String mAppId;
    private final List<String> mPending = new ArrayList<String>();

    private AppEventsLogger(String appId) {
        mAppId = appId;
    }

    public static void activateApp(Context context, String applicationId) {
        sActiveAppId = applicationId;
        Log.i("AppEvents", "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        if (applicationId != null && applicationId.equals(sActiveAppId))
            sActiveAppId = null;
        Log.i("AppEvents", "deactivateApp " + applicationId);
    }

    public static void setFlushBehavior(FlushBehavior behavior) {
        sFlushBehavior = behavior;
        Log.i("AppEvents", "setFlushBehavior " + behavior);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName, Bundle parameters) {
        mPending.add(eventName + " " + parameters);
        Log.i("AppEvents", "logEvent app=" + mAppId + " " + eventName + " " + parameters + " flushBehavior=" + sFlushBehavior);
    }

    public void flush() {
        // Nothing is sent: flush only logs this logger's own queue, while the SDK flushes one
        // queue shared by all loggers.
        for (String event : mPending)
            Log.i("AppEvents", "flush app=" + mAppId + " sent " + event);
        mPending.clear();
    }
}
