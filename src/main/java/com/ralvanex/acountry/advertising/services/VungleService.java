package com.ralvanex.acountry.advertising.services;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.SoundManager;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

/**
 * Rewarded-video service backed by Vungle. The SDK keeps the loaded ads, so only the last
 * placement key used is tracked, in currentPlacement.
 */
public class VungleService extends AdvertisingService {

    private GameMain game = null;
    private String currentPlacement = null;
    private AdConfig adConfig = new AdConfig();

    private static final String SERVICE_NAME = "Vungle";

    public VungleService(ACountry _country, GameMain _game) {
        super(_country);
        game = _game;
        Logger.info("Vungle " + "initialize");
    }


    @Override
    public boolean rewardedVideoReady(String placeName, int currencyType) {
        placeName = game.getPlacementInitKey(placeName, SERVICE_NAME, currencyType);
        // A readiness check also overwrites currentPlacement.
        currentPlacement = placeName;
        Logger.info("Vungle " + "rewardedVideoReady, currentPlacement " + currentPlacement);
        return Vungle.canPlayAd(placeName);

    }

    @Override
    public boolean showRewardedVideo(String placeName, int currencyType) {
        Logger.info("Vungle " + "showRewardedVideo");
        placeName = game.getPlacementInitKey(placeName, SERVICE_NAME, currencyType);
        currentPlacement = placeName;

        if (Vungle.canPlayAd(placeName))
        {
            Logger.info("Vungle " + "showRewardedVideo, currentPlacement " + currentPlacement);
            // Started is reported before playAd, not from onAdStart, so a PlayAdCallback.onError
            // can follow a started call for the same show.
            game.onRewardedVideoStarted("vungle");

            AdConfig adConfig = new AdConfig();

            Vungle.playAd(placeName, adConfig, vunglePlayAdCallback);
            return true;
        }

        return false;
    }

    @Override
    public void onStart() {
        // Any failure while getting or verifying keys is caught and only logged; Vungle then stays
        // uninitialized and requestRewardedVideo does nothing.
        try {
            Logger.info("Vungle " + "initialize " + "onStart");
            AdvertisingKeys.Entry vungleKeys = AdvertisingKeys.getKeys(this.country.getGameMain(), SERVICE_NAME, "init"); //Ключи приложениея

            AdvertisingKeys.verifyKeys(vungleKeys);
            Logger.info("Vungle " + "init " + "appkey:" + vungleKeys.key_0);
            final String appId = vungleKeys.key_0;

            // Initialization is asynchronous and vungleInitCallback only logs, so requests made
            // before it finishes are dropped by the isInitialized check.
            Vungle.init(appId, this.country.getApplicationContext(), vungleInitCallback);

        } catch (Exception e) {
            Logger.info("Vungle " + "appkey is not provided");
        }
    }

    @Override
    public void requestRewardedVideo(String placeName, int currencyType) {

        Logger.info("Vungle " + "requestRewardedVideo, placeName :" + placeName + ", currencyType:" + currencyType);
        Logger.info("Vungle" + " old placement:" + currentPlacement + ", new placement::" + game.getPlacementInitKey(placeName, SERVICE_NAME, currencyType));
        // currentPlacement changes even when the SDK is not initialized and no load starts.
        currentPlacement = game.getPlacementInitKey(placeName, SERVICE_NAME, currencyType);

        // Before initialization the request is dropped without a callback; the game gets neither
        // success nor failure.
        if(Vungle.isInitialized()) {
            Logger.info("Vungle " + "requestRewardedVideo");
            // An ad that is already loaded reports success without loading again.
            if (Vungle.canPlayAd(currentPlacement)) {
                game.onRewardedVideoRequestSuccess(("vungle"));
            } else {
                Logger.info("Vungle " + "loadAd new video");
                Vungle.loadAd(currentPlacement, vungleLoadAdCallback);
            }

        }

    }

    @Override
    public void onPause() {
        Logger.info("Vungle " + "onPause");
    }

    @Override
    public void onResume() {
        Logger.info("Vungle " + "onResume");
    }

    private final InitCallback vungleInitCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            Logger.info("Vungle " + "initialize " + "services " + "onSuccess");
        }

        @Override
        public void onError(VungleException throwable) {
            Logger.info("Vungle " + "initialize " + "services " + "error");
            Logger.info("InitCallback - onError: " + throwable.getLocalizedMessage());
        }

        @Override
        public void onAutoCacheAdAvailable(String placementId) {
            // Callback to notify when an ad becomes available for the auto-cached placement
            // NOTE: This callback will only be called for placements that are
            // set to auto-cached.
        }
    };

    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementReferenceId) {
            // Callback to notify when an ad for a placement
            // has been loaded and can be played.
            Logger.info("Vungle " + "LoadAdCallback - onAdLoad: Success");
            // Success is reported for whatever placement id the callback gives, without comparing
            // it to currentPlacement.
            game.onRewardedVideoRequestSuccess("vungle");
        }

        @Override
        public void onError(String placementReferenceId, VungleException throwable) {
            // Callback notification when an ad for a placement is failed to load.
            Logger.info("Vungle " + "LoadAdCallback - onError: " + throwable.getLocalizedMessage());
            game.onRewardedVideoRequestFailed("vungle");

        }
    };
    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {

        @Override
        public void onAdStart(String id) {
            // Callback notification for when an ad for the placementReferenceId will start

        }

        @Override
        public void onError(String s, VungleException e) {
            // Callback notification when an ad for a placementReferenceId is failed to play.
            game.onRewardedVideoFailToShow("vungle");
            Logger.info("Vungle " + "placementReferenceId "  + s + " PlayAdCallback - onError: " + e.getLocalizedMessage());

        }

        @Override
        public void onAdViewed(String id) {
            // Callback notification for when an ad for the placementReferenceId has been viewed. For streaming ads, this will be at the start of the ad
            Logger.info("Vungle " + "onAdViewed " + id );

        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // Callback notification for when an ad for the placementReferenceId has ended.
            // For incentivized ads, "wasSuccessfulView" will be true if the user watched the ad completely. Last param - CTA was clicked
            Logger.info("Vungle " + "onAdEnd (String placementReferenceId, boolean completed, boolean isCTAClicked)");

            // Only a full view counts as finished; anything else is reported as skipped, and
            // wasCallToActionClicked is not used.
            if (!wasSuccessfulView)
            {
                game.onRewardedVideoSkipped("vungle");
            }
            else
            {
                // After a completed view, audio focus is requested again on the game thread, and
                // only when the sound manager exists and its focus check returns true.
                country.runOnGameThread(new Runnable()
                {
                    public void run()
                    {
                            SoundManager soundManager = country.getGameMain().getSoundManager();
                            if (soundManager != null && soundManager.chekIsSoundFocusGranted())
                            {
                                soundManager.requestAudioFocus();
                            }
                        }
                });
                // Finish is reported right away, not after the audio-focus runnable has run.
                game.onRewardedVideoFinished("vungle");
            }
            // Cleared for both outcomes; the next readiness check, show or request sets it again.
            currentPlacement = null;
        }

        @Override
        public void onAdEnd(String id) {
            // Callback notification for when an ad for the placementReferenceId has ended.
            Logger.info("Vungle " + "onAdEnd(String id)  ");

        }

        @Override
        public void onAdClick(String id) {
            // Callback notification for when an ad for the placementReferenceId is clicked
            Logger.info("Vungle " + "onAdClick " + id );
            game.onRewardedVideoClicked("vungle");
        }

        @Override
        public void onAdRewarded(String id) {
            // The reward event is only logged; the game hears of a completed view only through
            // onAdEnd.
            Logger.info("Vungle " + "onAdRewarded " + id );
            // Callback notification for when an ad for the placementReferenceId rewarded event is unlocked
        }

        @Override
        public void onAdLeftApplication(String id) {
            // Callback notification for when an ad for the placementReferenceId has left the application
            Logger.info("Vungle " + "onAdLeftApplication " + id );

        }

        @Override
        public void creativeId(String id) {
            // Callback notification for when an ad for the placementReferenceId has received a creative id
            Logger.info("Vungle " + "creativeId " + id );

        }

    };

}
