// Stand-in for SafeDK's DexBridge (com.safedk.android.internal): every SDK is enabled; empty values by type descriptor.
package com.safedk.android.internal;

import android.os.Binder;
import android.os.Bundle;

public class DexBridge {
    public static boolean isSDKEnabled(String sdkPackage) {
        return true;
    }

    public static Object generateEmptyObject(String typeDescriptor) {
        switch (typeDescriptor) {
            case "Ljava/lang/String;": return "";
            case "Landroid/os/Bundle;": return new Bundle();
            case "Ljava/lang/Integer;": return 0;
            case "Landroid/os/IBinder;": return new Binder();
            default: return null;
        }
    }
}
