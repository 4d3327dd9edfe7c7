package com.ralvanex.acountry.advertising.services;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;

/**
 * Rewarded video for the network marked by bit 4 (4L) in the game's network masks. Each event is
 * reported to the game with that same id.
 */
public class SqcAndroidAudienceNetworkService extends AdvertisingService implements RewardedVideoAdListener {
	private static final String SERVICE_NAME = "AudienceNetwork";
	private RewardedVideoAd rewardedVideoAd;
	private GameMain game = null;

	public SqcAndroidAudienceNetworkService(ACountry app, GameMain gm){
		super(app, SERVICE_NAME);
		this.game = gm;
		Logger.info(SERVICE_NAME + " SqcAndroidAudienceNetworkService initialize");
	}

    @Override
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }        
    	super.onDestroy();
    }	
	
	/**
	 * The ad is loaded in onCreate and reloaded after each close; start loads it again when a stop
	 * destroyed it.
	 */
	@Override
	public void onStart() {		
		if (rewardedVideoAd == null)
			LoadNewVideo();
	}

	/**
	 * Stop destroys the loaded ad, so no video is ready again until onStart reloads it.
	 */
	@Override
	public void onStop() {
		onDestroy();
	}

    @Override
	public void onCreate() {
        super.onCreate();		
		Logger.info(SERVICE_NAME + " SqcAndroidAudienceNetworkService onCreate");
		LoadNewVideo();
	}	

	/**
	 * Destroys any previous ad first so only one instance exists. If the key is missing,
	 * rewardedVideoAd stays null and rewardedVideoReady returns false.
	 */
	protected void LoadNewVideo()
	{	
		if (rewardedVideoAd != null) 
		{
			rewardedVideoAd.destroy();
			rewardedVideoAd = null;    			
		}					
		try {
			AdvertisingKeys.Entry appKey = AdvertisingKeys.getKeys(SERVICE_NAME, "init");
			AdvertisingKeys.verifyKeys(appKey);			
	        rewardedVideoAd = new RewardedVideoAd(country, appKey.key_0);	        
	        rewardedVideoAd.setAdListener(this);	        
	        rewardedVideoAd.loadAd();
		}
		catch (Exception e) {
			Logger.info("[FacebookAudience] appkey is not provided");
		}				
	}
    
	/**
	 * After a load failure the game is told, but no reload is started here. In this class the next
	 * load comes from onCreate, a start after a stop, or a close.
	 */
	@Override
	public void onError(Ad ad, AdError error) {
	    // Rewarded video ad failed to load
		game.onRewardedVideoFailToShow(4L);
		Logger.info(SERVICE_NAME + " Rewarded video ad failed to load: " + error.getErrorMessage());
	}

	@Override
	public void onAdLoaded(Ad ad) {	    
	    // Rewarded video ad is loaded and ready to be displayed
		Logger.info(SERVICE_NAME + " Rewarded video ad is loaded and ready to be displayed!");
		game.onRewardedVideoReady(4L);
	}

	@Override
	public void onAdClicked(Ad ad) {		
		// Rewarded video ad clicked
		game.onRewardedVideoClicked(4L);
		Logger.info(SERVICE_NAME + " Rewarded video ad clicked!");
	}

	@Override
	public void onLoggingImpression(Ad ad) {
		// Rewarded Video ad impression - the event will fire when the
		// video starts playing
		Logger.info(SERVICE_NAME + " Rewarded video ad impression logged!");
	}

	@Override
	public void onRewardedVideoCompleted() {				
		// Rewarded Video View Complete - the video has been played to the end.
		// You can use this event to initialize your reward
		game.onRewardedVideoFinished(4L);
		Logger.info(SERVICE_NAME + " Rewarded video completed!");		
	}

	@Override
	public void onRewardedVideoClosed() {		
		// The Rewarded Video ad was closed - this can occur during the video
		// by clicking the X button, or after completion when closing
		// the video.
		// You can use this event to initialize your reward if you haven't
		// already.
		game.onRewardedVideoClosed(4L);
		// The game is told of the close first, then a new ad starts loading so the next request
		// can be served.
		LoadNewVideo();
		Logger.info(SERVICE_NAME + " Rewarded video ad closed!");
	}
		
	public boolean rewardedVideoReady(long available_networks){
		// Example: mask 5 (binary 101) includes bit 4, so the result depends on the ad being
		// loaded. Mask 3 (binary 011) is always false.
		return ((available_networks & 4L) == 4L) && (rewardedVideoAd != null) && rewardedVideoAd.isAdLoaded();		
	}
    
	public boolean showRewardedVideo(long available_networks){
    	// Shows nothing and returns false when not ready, so the caller can try another network.
    	if (rewardedVideoReady(available_networks))
    	{    		
    		Logger.info(SERVICE_NAME + " show rewarded video");
    		rewardedVideoAd.show();
    		return true;
    	}
    	return false;
    }
}
