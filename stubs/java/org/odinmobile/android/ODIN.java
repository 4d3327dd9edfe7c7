// Stand-in for the ODIN device id library (org.odinmobile.android): ODIN-1 is the SHA-1 hex of ANDROID_ID.
package org.odinmobile.android;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class ODIN {
    public static String getODIN1(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(id.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.w("ODIN", "ODIN1 failed: " + e);
            return null;
        }
    }
}
