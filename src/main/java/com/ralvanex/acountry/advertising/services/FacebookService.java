/*
 * Reports an app install through FacebookDelegate on each start, using the first key of the
 * Facebook entry.
 */
package com.ralvanex.acountry.advertising.services;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;
import com.ralvanex.acountry.socnetapi.FacebookDelegate;

public class FacebookService extends AdvertisingService {
  private static final String SERVICE_NAME = "Facebook";

  public FacebookService(ACountry app) {
    super(app, SERVICE_NAME);
  }

  @Override
  public void onStart() {
    super.onStart();

    try {
      AdvertisingKeys.Entry entry = AdvertisingKeys.getKeys(SERVICE_NAME);
      AdvertisingKeys.verifyKeys(entry);
      FacebookDelegate.trackInstall(country, entry.key_0);
    } catch (Exception e) {
      Logger.error("[" + SERVICE_NAME + "] onStart: exception " + e.toString());
    }
  }
}
