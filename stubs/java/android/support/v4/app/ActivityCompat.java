// Stand-in for the Android Support Library v4 ActivityCompat (android.support.v4.app): the platform call.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Always makes the platform call, which exists from API 23. The library also serves older
        // levels by reporting results to the activity itself.
        activity.requestPermissions(permissions, requestCode);
    }
}
