// Stand-in for the ironSource SDK (com.ironsource.mediationsdk.integration): logs the integration check.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        // Only logs; ironSource's helper checks the integration.
        Log.i("IronSource", "validateIntegration " + activity.getPackageName() + ": no mediation adapters");
    }
}
