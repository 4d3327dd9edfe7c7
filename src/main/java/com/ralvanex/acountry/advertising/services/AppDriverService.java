/*
 * Sends an AppDriver tracking request on each start, using two values from the service's key
 * entry.
 */
package com.ralvanex.acountry.advertising.services;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;

import net.adways.appdriver.sdk.AppDriverTracker;

public class AppDriverService extends AdvertisingService {
	private static final String SERVICE_NAME = "AppDriver";

	public AppDriverService(ACountry app){
		super(app, SERVICE_NAME);
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			AdvertisingKeys.Entry entry = AdvertisingKeys.getKeys(SERVICE_NAME);
			AdvertisingKeys.verifyKeys(entry);

			// key_0 must parse as an integer. A non-numeric value throws NumberFormatException,
			// which the catch below logs so that startup continues. key_1 is passed on as text.
			AppDriverTracker.requestAppDriver(country, Integer.valueOf(entry.key_0).intValue(), entry.key_1, 1);
    } catch (Exception e) {
      Logger.error("[" + SERVICE_NAME + "] onStart: exception " + e.toString());
    }
	}

}
