/*
 * Ties an InMobi ad-tracker session to the service lifecycle. onStart opens the session with the
 * configured key and reports the goal_app_start goal, and onStop closes the session.
 */
package com.ralvanex.acountry.advertising.services;

import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.inmobi.adtracker.androidsdk.IMAdTrackerUtil;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;

public class InMobiService extends AdvertisingService {
	private static final String SERVICE_NAME = "InMOBI";

	public InMobiService(ACountry app){
		super(app, SERVICE_NAME);
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			AdvertisingKeys.Entry entry = AdvertisingKeys.getKeys(SERVICE_NAME);
			AdvertisingKeys.verifyKeys(entry);

			// Verbose SDK logging is set before the session starts, so it covers both the session
			// start and the goal report.
			IMAdTrackerUtil.setLogLevel(IMAdTrackerUtil.LOG_LEVEL.VERBOSE);
			IMAdTracker.getInstance().startSession(country, entry.key_0);
			IMAdTracker.getInstance().reportGoal("goal_app_start");
		}
		catch (Exception e) {
			Logger.error("[InMobiService] onStart: exception " + e.toString());
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			// stopSession is called even when onStart did not open a session. Any exception it
			// throws is logged.
			IMAdTracker.getInstance().stopSession();
		}
		catch (Exception e) {
			Logger.error("[InMobiService] onStop: exception " + e.toString());
		}
	}

}
