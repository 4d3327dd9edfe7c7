// Stand-in for the Millennial Media SDK (com.millennialmedia.android): keeps and logs reported conversions.
package com.millennialmedia.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MMBrandedSDK {
    private static final List<String> sGoals = new ArrayList<String>();

    public static void reportConversionWithGoalId(Context context, String goalId) {
        sGoals.add(goalId);
        Log.i("Millennial", "reportConversionWithGoalId " + context.getPackageName() + " goal=" + goalId);
    }
}
