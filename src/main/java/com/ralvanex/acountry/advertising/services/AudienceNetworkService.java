/*
 * Serves rewarded video through the Audience Network SDK, keeping one RewardedVideoAd per
 * placement key obtained from GameMain.getPlacementInitKey. A request either reports success for
 * an ad that is already loaded or creates and loads a new one. That ad's listener forwards load,
 * click, completion and close events to GameMain tagged "facebook". Showing an ad removes it from
 * the map, so each loaded ad is shown once and the next request loads a fresh one.
 */
package com.ralvanex.acountry.advertising.services;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingService;

import java.util.HashMap;

public class AudienceNetworkService extends AdvertisingService {
	private final static String SERVICE_NAME = "AudienceNetwork";
	
	/**
	 * Ads are added before they finish loading, so being in the map does not mean an ad is ready;
	 * rewardedVideoReady also checks isAdLoaded.
	 */
	private HashMap<String, RewardedVideoAd> placements = new HashMap<String, RewardedVideoAd>();
	private GameMain game = null;
	/**
	 * One flag shared by all placements. It is cleared before each show and set on completion, and
	 * it decides whether a close counts as a skip.
	 */
	private boolean rewardedVideoCompleted = false;
	
	public AudienceNetworkService(ACountry _country, GameMain _game)
	{
		super(_country, SERVICE_NAME);
		
		game = _game;
		
		Logger.info(SERVICE_NAME + " initialize");
	}
	
	/**
	 * The lifecycle callbacks do no SDK setup; each ad is created on demand in loadVideo.
	 */
	@Override
	public void onStart() 
	{
		Logger.info(SERVICE_NAME + " onStart");
		
		//do nothing
	}
	
	@Override
	public void onResume() {
		Logger.info(SERVICE_NAME + " onResume");
	}

	@Override
	public void onPause() {
		Logger.info(SERVICE_NAME + " onPause");
	}
		
	@Override
	public boolean rewardedVideoReady(String place, int currencyType) {
		String placement_id = game.getPlacementInitKey(place, SERVICE_NAME, currencyType);
		RewardedVideoAd ad = placements.get(placement_id);
		return (ad != null) && ad.isAdLoaded();
	}

	@Override
	public boolean showRewardedVideo(String place, int currencyType) {
		if(rewardedVideoReady(place, currencyType)) {
			String placement_id = game.getPlacementInitKey(place, SERVICE_NAME, currencyType);
			RewardedVideoAd ad = placements.get(placement_id);
			placements.remove(placement_id);
			// onRewardedVideoStarted is sent before show is attempted, so a failed show gives the
			// game a started event followed by onRewardedVideoFailToShow.
			rewardedVideoCompleted = false;
			game.onRewardedVideoStarted("facebook");
			if(ad.show()) {
				Logger.info(SERVICE_NAME + " showRewardedVideo");
				return true;
			}			
			game.onRewardedVideoFailToShow("facebook");
		}
		return false;
	}
	
	@Override
	public void requestRewardedVideo(String place, int currencyType) {
		Logger.info(SERVICE_NAME+" requestRewardedVideo, placement :"+place+", currencyType:"+currencyType);
		if (rewardedVideoReady(place, currencyType))
			game.onRewardedVideoRequestSuccess("facebook");
		else
			loadVideo(game.getPlacementInitKey(place, SERVICE_NAME, currencyType));
	}
	
	private void loadVideo(String placement) {
		try {
			Logger.info(SERVICE_NAME + " load video with placement: "+placement);
			RewardedVideoAd curAd = new RewardedVideoAd(country, placement);
			RewardedVideoAdListener curListener = new RewardedVideoAdListener() {
				
				@Override
				public void onError(Ad ad, AdError e) {
					// errorDescription is not declared here, so it comes from AdvertisingService.
					// The SDK message is stored there before the game is told the load failed.
					errorDescription = e.getErrorMessage();
					Logger.info(SERVICE_NAME + " Rewarded video ad failed to load: " + e.getErrorMessage());
					game.onRewardedVideoRequestFailed("facebook");
				}
				
				@Override
				public void onAdLoaded(Ad ad) {
					Logger.info(SERVICE_NAME + " Rewarded video ad is loaded and ready to be displayed!");
					game.onRewardedVideoRequestSuccess("facebook");
				}
				
				@Override
				public void onAdClicked(Ad ad) {
					Logger.info(SERVICE_NAME + " Rewarded video ad clicked!");
					game.onRewardedVideoClicked("facebook");
				}

				@Override
				public void onRewardedVideoCompleted() {
					Logger.info(SERVICE_NAME + " Rewarded video completed!");
					rewardedVideoCompleted = true;
					game.onRewardedVideoFinished("facebook");
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					Logger.info(SERVICE_NAME + " Rewarded video ad impression logged!");
				}

				@Override
				public void onRewardedVideoClosed() {
					Logger.info(SERVICE_NAME + " Rewarded video ad closed!");
					// A close with no onRewardedVideoCompleted since the last show is reported as
					// a skip; a completed video is not reported again here.
					if (!rewardedVideoCompleted)
					{
						game.onRewardedVideoSkipped("facebook");
					}
				}
			};
			// A second load for the same key replaces the earlier entry in the map.
			placements.put(placement, curAd);
			curAd.loadAd(curAd.buildLoadAdConfig().withAdListener(curListener).build());
		}catch (Exception e) {
			Logger.info(SERVICE_NAME + " appkey is not provided");
		}
	}
}
