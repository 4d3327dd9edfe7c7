/*
 * Serves rewarded video through the IronSource mediation SDK. onStart initializes the SDK with the
 * app key from AdvertisingKeys and registers this class as its RewardedVideoListener. Availability
 * is one global flag from the SDK, so place and currencyType only choose the placement name passed
 * to showRewardedVideo. Requests load nothing here and report the current availability to GameMain
 * at once. SDK events are forwarded to GameMain tagged "ironsource".
 */
package com.ralvanex.acountry.advertising.services;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;

public class IronSourceService extends AdvertisingService implements RewardedVideoListener{
	private final static String SERVICE_NAME = "IronSource";
	
	private GameMain game = null;
	/**
	 * Set by onRewardedVideoAdRewarded and read by onRewardedVideoAdClosed; showRewardedVideo
	 * clears it before every show.
	 */
	private boolean rewarded = false;
	
	public IronSourceService(ACountry _country, GameMain _game)
	{
		super(_country, SERVICE_NAME);
		game = _game;
	}
	
	@Override
	public void onStart() 
	{
		Logger.info(SERVICE_NAME + " onStart");
		try {
			// An exception from reading or verifying the keys, or from SDK init, is caught below
			// and skips the remaining setup steps.
			AdvertisingKeys.Entry init_keys = AdvertisingKeys.getKeys(SERVICE_NAME, "init");
			AdvertisingKeys.verifyKeys(init_keys);
			Logger.info(SERVICE_NAME + " init appkey:" + init_keys.key_0);
			
			IronSource.init(country, init_keys.key_0, IronSource.AD_UNIT.REWARDED_VIDEO);
			IronSource.setRewardedVideoListener(this);
			IntegrationHelper.validateIntegration(country);
		}catch (Exception e) {
			Logger.info(SERVICE_NAME + " appkey is not provided");
		}
	}
	
	@Override
	public void onRewardedVideoAdOpened() {
		Logger.info(SERVICE_NAME + " " + "onRewardedVideoAdOpened");
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Logger.info(SERVICE_NAME + " " + "onRewardedVideoAdClosed");
		// Finished is reported on the rewarded callback; a close without a reward is a skip.
		if(!rewarded) {
			game.onRewardedVideoSkipped("ironsource");
		}
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean availability) {
		// Only a change to available is logged. Losing availability is ignored here because
		// rewardedVideoReady reads availability from the SDK each time.
		if(availability) {
			Logger.info(SERVICE_NAME + " " + "onRewardedVideoReady");
		}
	}

	@Override
	public void onRewardedVideoAdStarted() {
		Logger.info(SERVICE_NAME + " " + "onRewardedVideoAdStarted");
	}

	@Override
	public void onRewardedVideoAdEnded() {
		Logger.info(SERVICE_NAME + " " + "onRewardedVideoAdEnded");
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		Logger.info(SERVICE_NAME + " " + "onRewardedVideoAdRewarded");
		rewarded = true;
		// If this runs before onRewardedVideoAdClosed, the close reports no skip.
		game.onRewardedVideoFinished("ironsource");
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
		Logger.info(SERVICE_NAME + " " + "onRewardedVideoAdShowFailed:" + ironSourceError);
		// Stores the SDK message in errorDescription, then reports the failed show.
		errorDescription = ironSourceError.getErrorMessage();
		game.onRewardedVideoFailToShow("ironsource");
	}

	@Override
	public void onRewardedVideoAdClicked(Placement placement) {
		Logger.info(SERVICE_NAME + " " + "onRewardedVideoAdClicked");
		game.onRewardedVideoClicked("ironsource");
	}

	@Override
	public void requestRewardedVideo(String place, int currencyType) {
		Logger.info(SERVICE_NAME + " requestRewardedVideo placement:" + place + ", index:" + currencyType);
		if(rewardedVideoReady(place, currencyType)) {
			game.onRewardedVideoRequestSuccess("ironsource");
		}else{
			game.onRewardedVideoRequestFailed("ironsource");
		}
	}
	
	@Override
	public void onPause() {
		Logger.info(SERVICE_NAME + " onPause");
		// Pause and resume are forwarded to the SDK with the activity, unlike the other services
		// here, which only log.
		IronSource.onPause(country);
	}

	@Override
	public void onResume() {
		Logger.info(SERVICE_NAME + " onResume");
		IronSource.onResume(country);
	}
	
	@Override
	public boolean rewardedVideoReady(String place, int currencyType)
	{
		// Ignores both arguments, because the SDK exposes one availability flag for rewarded
		// video.
		return IronSource.isRewardedVideoAvailable();
	}
	
	@Override
	public boolean showRewardedVideo(String place, int currencyType) {
		if(rewardedVideoReady(place, currencyType)) {
			String placement = game.getPlacementInitKey(place, SERVICE_NAME, currencyType);
			Logger.info(SERVICE_NAME + " showRewardedVideo, placement:" + placement);
			game.onRewardedVideoStarted("ironsource");
			rewarded = false;
			IronSource.showRewardedVideo(placement);
			return true;
		}
		return false;
	}
}
