// Stand-in for the GCM helper library's GCMBroadcastReceiver (com.google.android.gcm): hands the GCM REGISTRATION and RECEIVE broadcasts to the app's GCMIntentService that the manifest declares.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "GCMBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ServiceInfo[] services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo service : services != null ? services : new ServiceInfo[0]) {
                // The first declared service whose class name ends in .GCMIntentService wins, in
                // any package; the library names the app package plus .GCMIntentService.
                if (service.name.endsWith(".GCMIntentService")) {
                    Log.i(TAG, "onReceive: " + intent.getAction() + " -> " + service.name);
                    context.startService(new Intent(intent).setClassName(context, service.name));
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
        }
        Log.e(TAG, "no GCMIntentService declared");
    }
}
