/*
 * Wraps Google Mobile Ads rewarded video for the game. requestRewardedVideo turns a placement key
 * and index into an ad unit id through GameMain, loads a RewardedAd on the UI thread and caches it
 * by that id. showRewardedVideo plays a cached ad and records its place in currentPlaceName, so
 * the reward and full-screen callbacks can drop it from the cache through removeAdv. Each load,
 * show, reward and dismissal is reported to GameMain under the tag "admob".
 */
package com.ralvanex.acountry.advertising.services;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingService;

import java.util.HashMap;

public class AdmobService extends AdvertisingService implements OnInitializationCompleteListener {
    private static final String SERVICE_NAME = "AdMob";
    /**
     * Loaded ads keyed by ad unit id; having an entry is all that makes a placement count as
     * ready, and each entry is removed once its ad is shown, fails to show or is dismissed.
     */
    private HashMap<String, RewardedAd> placements = new HashMap<>();
    private GameMain game;
    /**
     * Set when a show is posted and read by removeAdv, which removes only this key.
     */
    private String currentPlaceName;

    public AdmobService(ACountry activity, GameMain gameMain) {
        super(activity);
        game = gameMain;
        Logger.info("AdMob initialize");
    }

    @Override
    public boolean rewardedVideoReady(String keyWithType, int index) {
        // Readiness only checks that a loaded ad is cached for the resolved place; the ad's age is
        // not checked.
        String place = game.getPlacementInitKey(keyWithType, SERVICE_NAME, index);
        RewardedAd mRewardedAd = placements.get(place);
        return mRewardedAd != null;
    }

    @Override
    public boolean showRewardedVideo(String keyWithType, int index) {
        String place = game.getPlacementInitKey(keyWithType, SERVICE_NAME, index);
        RewardedAd mRewardedAd = placements.get(place);
        Logger.info("AdMob showRewardedVideo");
        if (mRewardedAd != null) {
            // Showing must happen on the UI thread, so true is returned once the show is posted; a
            // later failure arrives through onAdFailedToShowFullScreenContent instead.
            country.runOnUiThread(new Runnable() {
                public void run() {
                    mRewardedAd.show(country, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            game.onRewardedVideoFinished("admob");
                            // Dismissal also calls removeAdv after a reward; removing a key that
                            // is already gone leaves the HashMap unchanged, so the second call
                            // does nothing.
                            removeAdv();
                        }
                    });
                }
            });
            currentPlaceName = place;
            return true;
        }
        Logger.info("AdMob showRewardedVideo faild mRewardedAd = null");
        return false;
    }

    @Override
    public void onStart() {
        Logger.info("AdMob onStart");
        // Initialization runs on a separate thread so onStart returns without waiting for the SDK.
        new Thread() {
            @Override
            public void run() {
                MobileAds.initialize(country);
            }
        }.start();
    }

    @Override
    public void requestRewardedVideo(String keyWithType, int index) {
        String place = game.getPlacementInitKey(keyWithType, SERVICE_NAME, index);
        Logger.info("AdMob requestRewardedVideo loadVideo");
        // An ad that is already cached counts as an immediate success, so repeated requests for
        // one place do not start another load.
        if (rewardedVideoReady(keyWithType, index)) {
            Logger.info("AdMob requestRewardedVideo rewardedVideoReady");
            game.onRewardedVideoRequestSuccess("admob");
        } else {
            loadVideo(place);
        }
    }

    /**
     * Attached before the ad enters the cache, so any ad that can be shown reports start, failure
     * and dismissal to the game.
     */
    public void setActionsForAdv(RewardedAd rewardedAd) {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                game.onRewardedVideoStarted("admob");
                Logger.info("AdMob onAdShowedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                game.onRewardedVideoFailToShow("admob");
                Logger.info("AdMob onAdFailedToShowFullScreenContent");
                // The SDK message is kept in the inherited errorDescription for the game to read.
                errorDescription = adError.getMessage();
                removeAdv();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Reported as skipped on every dismissal, including one that follows an earned
                // reward, so the game may get finished and then skipped for one ad.
                game.onRewardedVideoSkipped("admob");
                Logger.info("AdMob onAdDismissedFullScreenContent");
                removeAdv();
            }
        });
    }


    public void removeAdv() {
        placements.remove(currentPlaceName);
    }

    @Override
    public void onPause() {
        Logger.info("AdMob onPause");
    }

    @Override
    public void onResume() {
        Logger.info("AdMob onResume");
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
        Logger.info("AdMob onInitializationComplete");
    }


    private void loadVideo(final String place) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is posted to the UI thread and uses the application context.
        country.runOnUiThread(
                () -> RewardedAd.load(country.getApplicationContext(), place, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // response info is absent when the request never reached the server
                        ResponseInfo responseInfo = loadAdError.getResponseInfo();
                        // Logs null as the id when the error carries no response info.
                        Logger.info("AdMob onAdFailedToLoad pid" + (responseInfo != null ? responseInfo.getResponseId() : null));
                        game.onRewardedVideoRequestFailed("admob");
                        errorDescription = loadAdError.getMessage();
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        Logger.info("AdMob onAdLoaded " + rewardedAd.getAdUnitId());
                        setActionsForAdv(rewardedAd);
                        // The ad's own unit id is the place string passed to load, so it matches
                        // the key used by rewardedVideoReady and showRewardedVideo.
                        placements.put(rewardedAd.getAdUnitId(), rewardedAd);
                        game.onRewardedVideoRequestSuccess("admob");
                    }
                }));
    }

}
