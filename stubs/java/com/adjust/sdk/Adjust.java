// Stand-in for the Adjust SDK (com.adjust.sdk): keeps and logs the config and lifecycle; attribution from system property "Adjust.attribution".
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static AdjustConfig sConfig;
    private static boolean sResumed;

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        Log.i("Adjust", "onCreate appToken=" + config.appToken + " environment=" + config.environment
                + " logLevel=" + config.logLevel + " appSecret=" + (config.appSecret != null ? "set" : "none"));
        // Calls the listener at once, inside onCreate, from a system property, where the SDK
        // reports attribution later, after its server answers.
        String attribution = System.getProperty("Adjust.attribution");
        if (attribution != null && config.attributionListener != null)
            config.attributionListener.onAttributionChanged(new AdjustAttribution(attribution));
    }

    public static void onPause() {
        sResumed = false;
        Log.i("Adjust", "onPause appToken=" + (sConfig != null ? sConfig.appToken : null));
    }

    public static void onResume() {
        sResumed = true;
        Log.i("Adjust", "onResume appToken=" + (sConfig != null ? sConfig.appToken : null));
    }
}
