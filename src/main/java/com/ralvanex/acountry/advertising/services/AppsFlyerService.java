/*
 * Starts AppsFlyer tracking when the service is created. It first enables uninstall tracking with
 * the GCM sender ID from GameConfig, then starts tracking with the application and the first key
 * from AdvertisingKeys.
 */
package com.ralvanex.acountry.advertising.services;

import com.appsflyer.AppsFlyerLib;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;

public class AppsFlyerService extends AdvertisingService {
	private static final String SERVICE_NAME = "AppsFlyer";

	public AppsFlyerService(ACountry app){
		super(app, SERVICE_NAME);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			AdvertisingKeys.Entry entry = AdvertisingKeys.getKeys(SERVICE_NAME);
			AdvertisingKeys.verifyKeys(entry);
			String sender_id = GameConfig.getGCMSenderId();
			AppsFlyerLib.getInstance().enableUninstallTracking(sender_id);
			AppsFlyerLib.getInstance().startTracking(country.getApplication(), entry.key_0);
		}
		catch (Throwable e) {
			Logger.error("[" + SERVICE_NAME + "] onStart: exception " + e.toString());
		}
	}

}
