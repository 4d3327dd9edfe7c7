/*
 * Turns a delivered local-notification alarm or broadcast into a shown notification: it reads the
 * title, text, sound flag and serialized custom data from the intent extras under keys from
 * Globals and passes them to ACountry.generateNotification. Any failure, including missing extras
 * or a null Bundle, is caught and printed, so a bad intent never throws out of onReceive.
 */
package com.ralvanex.acountry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.internal.DexBridge;

import java.util.HashMap;

public class LocalNotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(intent);

			String title = bundle.getString(Globals.LOCAL_NOTIFY_TITLE_TAG);
			String text = bundle.getString(Globals.LOCAL_NOTIFY_TEXT_TAG);
			boolean sound_on = bundle.getBoolean(Globals.LOCAL_NOTIFY_SOUND_ON);
			
		    @SuppressWarnings("unchecked")
			HashMap<String, String> custom_params = (HashMap<String, String>)bundle.getSerializable(Globals.LOCAL_NOTIFY_CUSTOM_DATA);
		    
			ACountry.generateNotification(context, title, text, custom_params, false, sound_on);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent intent) {
		com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
		// For a null intent the result is whatever DexBridge.generateEmptyObject supplies for a
		// Bundle.
		if (intent == null) {
			return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
		}
		return intent.getExtras();
	}
}
