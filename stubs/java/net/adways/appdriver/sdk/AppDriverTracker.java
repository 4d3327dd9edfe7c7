// Stand-in for the AppDriver tracker SDK (net.adways.appdriver.sdk): keeps and logs the request.
package net.adways.appdriver.sdk;

import android.content.Context;
import android.util.Log;

public class AppDriverTracker {
    private static String sLastRequest;

    public static void requestAppDriver(Context context, int siteId, String siteKey, int mode) {
        sLastRequest = context.getPackageName() + " siteId=" + siteId + " siteKey=" + siteKey + " mode=" + mode;
        Log.i("AppDriver", "requestAppDriver " + sLastRequest);
    }
}
