/*
 * Reports a conversion to the Millennial Media SDK on each start, passing the first key of the
 * service's entry as the goal ID.
 */
package com.ralvanex.acountry.advertising.services;

import com.millennialmedia.android.MMBrandedSDK;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;

public class MillennialService extends AdvertisingService {
	private static final String SERVICE_NAME = "MMAdvertiser";

	public MillennialService(ACountry app){
		super(app, SERVICE_NAME);
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// The entry is looked up under the name MMAdvertiser, so the keys must be stored under
			// that exact string.
			AdvertisingKeys.Entry entry = AdvertisingKeys.getKeys(SERVICE_NAME);
			AdvertisingKeys.verifyKeys(entry);
			MMBrandedSDK.reportConversionWithGoalId(country, entry.key_0);
		}
		catch (Exception e) {
			Logger.error("[" + SERVICE_NAME + "] onStart: exception " + e.toString());
		}
	}

}
