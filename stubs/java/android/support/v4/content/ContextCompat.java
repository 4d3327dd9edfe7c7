// Stand-in for the Android Support Library v4 ContextCompat (android.support.v4.content): the platform call.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        // Uses the API 23 platform call, where the library uses checkPermission with the process's
        // pid and uid so it works on older levels.
        return context.checkSelfPermission(permission);
    }
}
