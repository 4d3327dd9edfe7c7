/*
 * Starts the LINE Free Coins tracker on each start with SDK logging turned on, then sends an
 * install event.
 */
package com.ralvanex.acountry.advertising.services;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingService;

import jp.naver.line.freecoins.sdk.LineTracker;

public class LineFreeCoinsService extends AdvertisingService {
	private static final String SERVICE_NAME = "LineFreeCoins";

	public LineFreeCoinsService(ACountry app){
		super(app, SERVICE_NAME);
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			LineTracker.showLog(true);
			LineTracker.startTracker(country);
			LineTracker.getInstance().sendInstallEvent();
		}
		catch (Exception e) {
			Logger.error("[" + SERVICE_NAME + "] onStart: exception " + e.toString());
		}
	}

}
