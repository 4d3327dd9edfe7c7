/*
 * Sends an AdvSmaad conversion report on each start. Every onStart creates a new AdvSmaad instance
 * and keeps the latest one in adv_smaad.
 */
package com.ralvanex.acountry.advertising.services;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingService;

import jp.gmotech.smaad.AdvSmaad;

public class AdvSmaadService extends AdvertisingService {
	private static final String SERVICE_NAME = "AdvSmaad";

    private AdvSmaad adv_smaad = null;

	public AdvSmaadService(ACountry app){
		super(app, SERVICE_NAME);
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// This replaces any instance created by an earlier start.
			adv_smaad = new AdvSmaad(country);
			adv_smaad.setCheck(true);
			adv_smaad.checkMobileIdentity = true;
			adv_smaad.doConvNetwork();
		}
		catch (Exception e) {
			Logger.error("[" + SERVICE_NAME + "] onStart: exception " + e.toString());
		}
	}
}
