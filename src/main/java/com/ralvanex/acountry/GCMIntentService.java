/*
 * Handles GCM callbacks for the sender id from GameConfig. A new registration id is handed to the
 * running GameMain. Unregistration, deleted-message and error events are only logged. An incoming
 * push is dropped while GameMain is in the foreground. Otherwise its title, message and optional
 * extras go into a custom-data map and are passed to ACountry.generateNotification, with sound
 * decided by both the push and a stored preference.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService()
	{
		super(GameConfig.getGCMSenderId());
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		Logger.info(Globals.TAG_GCM + " success registered new reg_id: " + registrationId);

		// With no GameMain instance, the new id is only logged and is kept nowhere in this code.
		GameMain game = GameMain.instance();
		if (game != null)
			game.setGCMRegistrationId(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		Logger.info(Globals.TAG_GCM + " Device unregistered, reg id: " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Logger.info(Globals.TAG_GCM + " Received new message");

		GameMain gameActivity = GameMain.instance();
		if (gameActivity != null && !gameActivity.isPaused())
		{
			Logger.info("GCMBaseIntentService Don't show notification cause app is running");
			return;
		}

		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("message");
		String type = intent.getStringExtra("type");
		String helpdesk_ticket_id = intent.getStringExtra("helpdesk_ticket_id");
		// Sound defaults to true when the push carries no "sound" extra.
		boolean sound_on_push = intent.getBooleanExtra("sound", true);

		// A present but empty title is replaced by the application label. A null title skips this
		// and later fails the title/message check.
		if(title != null
				&& title.equals("")) {		// if empty
			try {
				int stringId = context.getApplicationInfo().labelRes;
				// If the label lookup throws, for example when labelRes is 0 and getString cannot
				// resolve it, the exception is swallowed. The title stays "" and the notification
				// is still posted.
				title = context.getString(stringId); } catch (Exception e) { }
		}

		if(title != null
				&& message != null)
		{
			Logger.verbose( Globals.TAG_GCM + " title: " + title );
			Logger.verbose( Globals.TAG_GCM + " message: " + message );

			HashMap<String, String> customData = new HashMap<String, String>();

			// setup custom data
			customData.put(title, message);
			// The type and id extras are added to the map only when present, so the notification
			// side must treat those keys as optional.
			if(type != null) {
				Logger.verbose(Globals.TAG_GCM + " type: " + type);
				customData.put("type", type);
			}
			if(helpdesk_ticket_id != null)
			{
				Logger.verbose(Globals.TAG_GCM + " helpdesk_ticket_id: " + helpdesk_ticket_id);
				customData.put("helpdesk_ticket_id", helpdesk_ticket_id);
			}

			// get setting from shared prefs
			Preferences settings = new Preferences(context);

			// Sound plays only when the push flag is true and the stored setting equals 1. For
			// example, sound=true with a stored 0 gives a silent notification, and the default
			// value applies when nothing is stored.
			boolean sound_on_prefs = settings.getInt(Globals.APPLICATION_SETTINGS_KEY, Globals.APPLICATION_SETTINGS_SILENT_PUSH_MODE_KEY, Globals.APPLICATION_SETTINGS_SILENT_PUSH_MODE_DEFAULT_VALUE) == 1;
			ACountry.generateNotification(context, title, message, customData, true, sound_on_push && sound_on_prefs);
		}
		else
		{
			Logger.debug( Globals.TAG_GCM + " onMessage: data is null");
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		Logger.info(Globals.TAG_GCM + " Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId)
	{
		Logger.info(Globals.TAG_GCM + " Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		Logger.info(Globals.TAG_GCM + " Received recoverable error: " + errorId);
		// Retrying or not is left to the base class's decision.
		return super.onRecoverableError(context, errorId);
	}
}
