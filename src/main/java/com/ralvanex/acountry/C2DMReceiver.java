/*
 * Receives C2DM push callbacks for the Globals.NOTIFY_ACCOUNT sender. It only logs registration,
 * unregistration and errors. Incoming messages become system notifications through
 * ACountry.generateNotification, but only while no GameMain activity is in the foreground.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.content.Intent;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;
import java.util.HashMap;

public class C2DMReceiver extends C2DMBaseReceiver {

    public C2DMReceiver() {
        // The base receiver is given Globals.NOTIFY_ACCOUNT as its sender id.
        super(Globals.NOTIFY_ACCOUNT);
    }

    /**
             * Called on error
             * @param context
             * @param errorId
             */

    @Override
    public void onError(Context context, String errorId) {
        Logger.error("[C2DM] Messaging registration error: " + errorId);
    }

    /**
     * Posts a notification with an empty custom-data map and both trailing flags true, which is
     * the same call onMessage makes.
     */
    public static void generateNotification(Context context, String service, String message) {
        ACountry.generateNotification(context, service, message, new HashMap<String, String>(), true, true);
    }


            /**
             * Called on receiving push notification from the server
             * All payload is in intent
             */

    @Override
    protected void onMessage(Context context, Intent intent) {
        GameMain gameActivity = GameMain.instance();
        // A notification is skipped only when a GameMain instance exists and is not paused. A null
        // instance or a paused one lets it through.
        if (gameActivity != null && !gameActivity.isPaused()) {
            Logger.debug("[C2DM] Don't show notification cause app is running");
            return;
        }
        String service = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        // Both extras are required, so if either is missing nothing is shown and only a debug line
        // is logged.
        if(service != null
                && message != null)
        {
            Logger.debug( "[C2DM] onMessage: " + service + " " + message );
            ACountry.generateNotification(context, service, message, new HashMap<String, String>(), true, true);
        } else {
            Logger.debug( "[C2DM] onMessage: data is null");
        }
    }

    /**
     * Called on registration
     */

    @Override
    public void onRegistered(Context context, String registrationId) throws IOException {
        // The registration id is only logged here; it is not stored or passed on.
        Logger.debug("(onRegistered) registrationId: " + registrationId);
    }

    /**
     * Called on unregistration
     */

    @Override
    public void onUnregistered(Context context) {
        Logger.debug("(unregistered)");
    }
}
