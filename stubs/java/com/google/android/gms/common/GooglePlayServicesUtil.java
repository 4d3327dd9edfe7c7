// Stand-in for Google Play services (com.google.android.gms.common.GooglePlayServicesUtil): the services are present.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // Always success here; the library checks the services on the device.
        return ConnectionResult.SUCCESS;
    }
}
