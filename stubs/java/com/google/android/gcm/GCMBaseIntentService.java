// Stand-in for the GCM helper library's GCMBaseIntentService (com.google.android.gcm): dispatches REGISTRATION and RECEIVE intents to the subclass.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String TAG = "GCMBaseIntentService";
    private static String sRegistrationId = "";

    protected GCMBaseIntentService(String senderId) {
        super("GCMIntentService-" + senderId);
    }

    protected abstract void onMessage(Context context, Intent intent);
    protected abstract void onError(Context context, String errorId);
    protected abstract void onRegistered(Context context, String registrationId);
    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) { }

    protected boolean onRecoverableError(Context context, String errorId) { return true; }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        Log.i(TAG, "onHandleIntent: " + action);
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (regId != null) {
                // The id is kept only in memory, where the library stores it through GCMRegistrar
                // in shared preferences.
                sRegistrationId = regId;
                onRegistered(context, regId);
            } else if (intent.getStringExtra("unregistered") != null) {
                String old = sRegistrationId;
                sRegistrationId = "";
                onUnregistered(context, old);
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // A true result schedules no retry here, unlike the library, which retries
                // registration with exponential backoff.
                if (onRecoverableError(context, error)) Log.i(TAG, "recoverable error, no GCM server to retry with");
            } else if (error != null) {
                onError(context, error);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total != null ? Integer.parseInt(total) : 0);
            } else {
                onMessage(context, intent);
            }
        }
    }
}
