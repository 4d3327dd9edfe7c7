// Stand-in for the C2DM library's C2DMBaseReceiver (com.google.android.c2dm): dispatches REGISTRATION and RECEIVE intents to the subclass.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
    private static final String TAG = "C2DMBaseReceiver";

    public C2DMBaseReceiver(String senderId) {
        super(senderId);
    }

    protected abstract void onMessage(Context context, Intent intent);
    public abstract void onError(Context context, String errorId);
    public abstract void onRegistered(Context context, String registrationId) throws IOException;
    public abstract void onUnregistered(Context context);

    /**
     * Unlike the C2DM library's receiver, this stub holds no wake lock while handling, and neither
     * saves nor clears the registration id nor retries on SERVICE_NOT_AVAILABLE.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        Log.i(TAG, "onHandleIntent: " + action);
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            if (intent.getStringExtra("unregistered") != null) {
                onUnregistered(context);
            } else if (error != null) {
                onError(context, error);
            } else if (regId != null) {
                try {
                    onRegistered(context, regId);
                } catch (IOException e) {
                    Log.e(TAG, "onRegistered failed: " + e);
                }
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(context, intent);
        }
    }
}
