/*
 * Serves rewarded video through the Unity Ads SDK. onStart initializes the SDK with the app key
 * from AdvertisingKeys and registers this class as its listener. Readiness is checked per
 * placement name from GameMain.getPlacementInitKey, and a request only reports that readiness
 * without loading anything. The finish state of a shown ad becomes GameMain's finished, skipped or
 * fail-to-show callback, tagged "unity".
 */
package com.ralvanex.acountry.advertising.services;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdsService extends AdvertisingService implements IUnityAdsListener{
	private final static String SERVICE_NAME = "UnityAds";
	
	private GameMain game = null;
	
	public UnityAdsService(ACountry _country, GameMain _game)
	{
		super(_country, SERVICE_NAME);
		
		game = _game;
	}
	
	@Override
	public void onStart() 
	{
		Logger.info(SERVICE_NAME + " onStart");
		try {
			AdvertisingKeys.Entry init_keys = AdvertisingKeys.getKeys(SERVICE_NAME, "init");
			AdvertisingKeys.verifyKeys(init_keys);
			Logger.info(SERVICE_NAME + " init appkey:" + init_keys.key_0);
			
			// Initialization passes no listener; this object is registered through setListener
			// right after. An exception from key lookup, verification or init skips that
			// registration.
			UnityAds.initialize(country, init_keys.key_0, null, false);
			UnityAds.setListener(this);
		}catch (Exception e) {
			Logger.info(SERVICE_NAME + "appkey is not provided");
		}
	}
	
	@Override
	public void onUnityAdsReady(String placementId) {
		Logger.info(SERVICE_NAME + " " + "onUnityAdsReady:" + placementId);
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		Logger.info(SERVICE_NAME + " " + "onUnityAdsStart:" + placementId);
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		Logger.info(SERVICE_NAME + " " + "onUnityAdsFinish:" + placementId + ", result:" + finishState);
		// Each of the three checked finish states maps to one game callback. For example, an ad
		// ended early arrives as SKIPPED and is reported through onRewardedVideoSkipped.
		if(finishState.equals(UnityAds.FinishState.COMPLETED)) {
			game.onRewardedVideoFinished("unity");
		}else if(finishState.equals(UnityAds.FinishState.SKIPPED)) {
			game.onRewardedVideoSkipped("unity");
		}else if(finishState.equals(UnityAds.FinishState.ERROR)) {
			game.onRewardedVideoFailToShow("unity");
		}
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
		// Every SDK error is reported to the game as a failed show after its message is stored in
		// errorDescription, whether or not a show was in progress.
		errorDescription = message;
		Logger.info(SERVICE_NAME + " " + "onUnityAdsError:" + unityAdsError + ", message:" + message);
		game.onRewardedVideoFailToShow("unity");
	}
	
	@Override
	public void requestRewardedVideo(String place, int currencyType) {
		Logger.info(SERVICE_NAME + " requestRewardedVideo, placement:" + place + ", index:" + currencyType);
		if(rewardedVideoReady(place, currencyType)) {
			game.onRewardedVideoRequestSuccess("unity");
		}else{
			game.onRewardedVideoRequestFailed("unity");
		}
	}
	
	@Override
	public boolean rewardedVideoReady(String place, int currencyType)
	{
		String placement = game.getPlacementInitKey(place, SERVICE_NAME, currencyType);
		return UnityAds.isReady(placement);
	}
	
	@Override
	public boolean showRewardedVideo(String place, int currencyType) {
		if(rewardedVideoReady(place, currencyType)) {
			String placement = game.getPlacementInitKey(place, SERVICE_NAME, currencyType);
			Logger.info(SERVICE_NAME + " showRewardedVideo, placement:" + placement);
			// The started event goes out before UnityAds.show, and true is returned without
			// waiting, so a failure reaches the game only through the listener callbacks.
			game.onRewardedVideoStarted("unity");
			UnityAds.show(country, placement);
			return true;
		}
		return false;
	}

	/**
	 * The lifecycle callbacks only log; nothing is forwarded to the SDK.
	 */
	@Override
	public void onPause() {
		Logger.info(SERVICE_NAME + " onPause");
	}

	@Override
	public void onResume() {
		Logger.info(SERVICE_NAME + " onResume");
	}
}
