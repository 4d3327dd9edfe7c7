/*
 * Initialises the AdX connect tracker with the application context each time the service starts.
 */
package com.ralvanex.acountry.advertising.services;

import com.AdX.tag.AdXConnect;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingService;

public class AdxTrackingService extends AdvertisingService {
	private static final String SERVICE_NAME = "AdxTracking";

	public AdxTrackingService(ACountry app){
		super(app, SERVICE_NAME);
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			AdXConnect.getAdXConnectInstance(country.getApplication(), false, 2);
		}
		catch (Throwable e) {
			Logger.error("[" + SERVICE_NAME + "] onStart: exception " + e.toString());
		}
	}
}
