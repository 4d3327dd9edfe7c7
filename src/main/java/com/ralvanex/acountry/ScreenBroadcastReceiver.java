/*
 * Handles screen broadcasts by asking GameMain to reinitialize sound when the screen turns on or
 * the user unlocks the device, while screen-off is only logged.
 */
package com.ralvanex.acountry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenBroadcastReceiver extends BroadcastReceiver {
	GameMain gameMain = null;
	
	/**
	 * Must be called before a screen-on or user-present broadcast arrives, because onReceive calls
	 * gameMain without a null check.
	 */
	void setGameMain(GameMain gameMain) {
		this.gameMain = gameMain;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("[NOTIFICATIONS] ScreenBroadcastReceiver Receive");
		if (intent == null) {
			Logger.error("[NOTIFICATIONS] ScreenBroadcastReceiver intent==null");
			return;
		}
		
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Logger.info("[NOTIFICATIONS] ACTION_SCREEN_ON");
			gameMain.reinitSound();
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			Logger.info("[NOTIFICATIONS] ACTION_SCREEN_OFF");
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			Logger.info("[NOTIFICATIONS] ACTION_USER_PRESENT");
			Logger.info("[NOTIFICATIONS] ACTION_USER_PRESENT reinitSound");
			gameMain.reinitSound();
		}
	}
	
}
