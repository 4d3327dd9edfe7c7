// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): keeps the collection flag; it has no reports to send.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();
    private volatile boolean mCollectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
        Log.i("Firebase", "Crashlytics collection enabled " + enabled);
    }

    public void sendUnsentReports() {
        // Only logs here; the library uploads any cached crash reports.
        Log.i("Firebase", "Crashlytics sendUnsentReports: none unsent, collection enabled " + mCollectionEnabled);
    }
}
