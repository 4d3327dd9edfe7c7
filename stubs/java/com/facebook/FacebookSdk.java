// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): keeps the app id, logging behaviours and the data-usage flag.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    static final String TAG = "FacebookSdk";
    private static volatile String sApplicationId;
    private static final Set<LoggingBehavior> sBehaviors = Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));
    private static volatile boolean sLimitEventAndDataUsage;

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
        Log.i(TAG, "setApplicationId " + applicationId);
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    public static void sdkInitialize(Context context) {
        // Only logs here, where the SDK initializes itself and reads the app id from the manifest
        // when none is set.
        Log.i(TAG, "sdkInitialize " + context.getPackageName() + " app id " + sApplicationId);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        sBehaviors.add(behavior);
        Log.i(TAG, "logging behaviors " + sBehaviors);
    }

    public static void clearLoggingBehaviors() {
        sBehaviors.clear();
        Log.i(TAG, "logging behaviors cleared");
    }

    public static void setLimitEventAndDataUsage(Context context, boolean limitEventUsage) {
        sLimitEventAndDataUsage = limitEventUsage;
        Log.i(TAG, "setLimitEventAndDataUsage " + limitEventUsage);
    }
}
