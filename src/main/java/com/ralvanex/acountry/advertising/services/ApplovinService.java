/*
 * Shows AppLovin MAX rewarded videos for the game and passes each SDK event back to GameMain as a
 * call tagged "applovin". A request turns a placement name and currency type into a key with
 * GameMain.getPlacementInitKey, gets a bid payload from the smile service and loads a
 * MaxRewardedAd under that key in m_videos. Show takes the ad out of the map, so each loaded ad
 * plays at most once and a later request must load a new one. The listener callbacks turn load,
 * display, click, reward and close into game events, and m_rewarded links the reward to the close.
 */
package com.ralvanex.acountry.advertising.services;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.PlatformUI;
import com.ralvanex.acountry.advertising.AdvertisingService;

import java.util.HashMap;

/**
 * Rewarded-video service backed by AppLovin MAX; one MaxRewardedAd per placement key, created on
 * a request that finds none ready and kept in m_videos until it is shown.
 */
public class ApplovinService extends AdvertisingService implements
		AppLovinSdk.SdkInitializationListener,
		MaxRewardedAdListener,
		MaxAdViewAdListener {

	private GameMain game = null;

	/**
	 * Keyed by the GameMain placement key, not the raw placement name, so one placement shown for
	 * two currency types keeps two separate ads.
	 */
	private HashMap<String, MaxRewardedAd>	m_videos = new HashMap<String, MaxRewardedAd>();

	/**
	 * Cleared when an ad is shown and set by onUserRewarded; onAdHidden reads it to choose between
	 * a finish and a skip.
	 */
	private boolean m_rewarded = false;

	private static final String SERVICE_NAME = "Applovin";

	public ApplovinService(ACountry _country, GameMain _game) {
		super(_country);
		game = _game;
		Logger.info("Applovin initialize");
	}


	@Override
	public boolean rewardedVideoReady(String placeName, int currencyType) {
		String tmpPlaceName = game.getPlacementInitKey(placeName, SERVICE_NAME, currencyType);
		MaxRewardedAd videoPlace = m_videos.get(tmpPlaceName);

		// No ad has been requested for this key yet, or it was already shown and removed.
		if (videoPlace==null) return false;

		return videoPlace.isReady();
	}

	@Override
	public boolean showRewardedVideo(String placeName, int currencyType) {
		String tmpPlaceName = game.getPlacementInitKey(placeName, SERVICE_NAME, currencyType);

		MaxRewardedAd videoPlace = m_videos.get(tmpPlaceName);

		if (videoPlace!=null && videoPlace.isReady()) {
			// Removed before showAd, so the next ready check for this key returns false until
			// another request loads an ad.
			m_videos.remove(tmpPlaceName);
			// Reset so a reward from an earlier ad does not turn this ad's close into a finish.
			m_rewarded = false;
			videoPlace.showAd();
			return true;
		}

		return false;
	}

	@Override
	public void onStart() {
		Logger.info("Applovin init...");

		Logger.verbose("Applovin waiting for initialization..");
		// The SDK reports back through onSdkInitialized, which only logs; requests do not wait for
		// it.
		AppLovinSdk.initializeSdk(this.country, this);
	}

	@Override
	public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
		Logger.info("Applovin inited");
	}

	@Override
	public void requestRewardedVideo(String placeName, int currencyType) {
		String tmpPlaceName = game.getPlacementInitKey(placeName, SERVICE_NAME, currencyType);
		MaxRewardedAd videoPlace = m_videos.get(tmpPlaceName);

		// A request for a key with no ready ad creates and loads one; a ready ad reports success at
		// once.
		if (videoPlace==null || !videoPlace.isReady())
		{
			PlatformUI platformUI = country.getPlatformUI();
			// With no PlatformUI the payload is empty, so the request fails below instead of
			// throwing.
			String bidPayload = platformUI != null ? platformUI.getSmileService().getBidPayload(placeName, 6) : "";
			if (bidPayload.equals("")) {
				Logger.info("Applovin requestRewardedVideo, placeName :" + placeName + " bidPayload empty");
				game.onRewardedVideoRequestFailed("applovin");
				return;
			}
			// The bid payload is passed to MaxRewardedAd.getInstance as the ad unit id.
			MaxRewardedAd ad = MaxRewardedAd.getInstance(bidPayload, this.country);
			ad.setListener(this);

			ad.loadAd();

			// Stored before loading finishes, replacing an ad that is not ready; onAdLoadFailed does
			// not remove it.
			m_videos.put(tmpPlaceName, ad);
		}
		else
		{
			// video already loaded
			game.onRewardedVideoRequestSuccess("applovin");
		}
		Logger.info("Applovin requestRewardedVideo, placeName :" + placeName + ", currencyType:" + currencyType);
	}

	@Override
	public void onPause() {
		Logger.info("Applovin onPause");
	}

	@Override
	public void onResume() {
		Logger.info("Applovin onResume");
	}


	@Override
	public void onAdLoaded(final MaxAd ad) {
		Logger.verbose("Applovin onRequestSuccess " + ad.getAdUnitId());
		// A ready ad found again in requestRewardedVideo reports this same success, so the game
		// can get it more than once for one ad.
		game.onRewardedVideoRequestSuccess("applovin");
	}

	@Override
	public void onAdLoadFailed(final String adUnitId, final MaxError adError) {
		Logger.verbose("Applovin onRequestFailure " + adUnitId + " error code: " + adError.getCode() + " msg: " + adError.getMessage());
		game.onRewardedVideoRequestFailed("applovin");
		// Kept in the inherited errorDescription field, so the last load error stays available
		// after the failure event.
		errorDescription = "" + adError.getMessage();
	}

	@Override
	public void onAdDisplayFailed(final MaxAd ad, final MaxError adError) {
		Logger.verbose("Applovin onAdDisplayFailed " + ad.getAdUnitId() + " error code: " + adError.getCode() + " msg: " + adError.getMessage());
		// Display failures keep the ad out of m_videos, since showRewardedVideo removed it before
		// showing.
		game.onRewardedVideoFailToShow("applovin");
	}

	@Override
	public void onAdDisplayed(final MaxAd ad) {
		Logger.verbose("Applovin onContentShow " + ad.getAdUnitId());
		game.onRewardedVideoStarted("applovin");
	}

	@Override
	public void onAdHidden(final MaxAd ad) {
		Logger.verbose("Applovin onContentDismiss " + ad.getAdUnitId());
		// Finished is reported on the reward; a close without a reward is a skip.
		if (!m_rewarded)
			game.onRewardedVideoSkipped("applovin");
	}

	@Override
	public void onAdClicked(final MaxAd ad) {
		Logger.verbose("Applovin onClick " + ad.getAdUnitId());
		game.onRewardedVideoClicked("applovin");
	}

	@Override
	public void onAdExpanded(MaxAd ad) {
	}

	@Override
	public void onAdCollapsed(MaxAd ad) {

	}

	@Override
	public void onRewardedVideoStarted(final MaxAd ad) {

	}

	@Override
	public void onRewardedVideoCompleted(final MaxAd ad) {

	}

	@Override
	public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
		Logger.verbose("ApplovinonUserRewarded " + ad.getAdUnitId());
		// Set before the game is told, so the onAdHidden that follows sees it and does not also
		// report a skip.
		m_rewarded = true;
		game.onRewardedVideoFinished("applovin");
	}

};
