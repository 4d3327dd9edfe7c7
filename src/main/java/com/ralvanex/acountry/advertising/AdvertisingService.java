/*
 * Gives every ad and tracker service no-op lifecycle methods and rewarded-video methods that
 * report nothing ready, so a subclass overrides only what its network supports.
 */
package com.ralvanex.acountry.advertising;

import com.ralvanex.acountry.ACountry;

/**
 * Base of every ad and tracker service; Advertising drives the lifecycle and the rewarded-video calls.
 */
public class AdvertisingService {
    protected ACountry country;
    protected String serviceName;
    /** Text of the last failure, returned by Advertising.getLastErrorCode. */
    protected String errorDescription = "";

    public AdvertisingService(ACountry app) {
        // A service built this way has a null serviceName.
        this(app, null);
    }

    public AdvertisingService(ACountry app, String name) {
        country = app;
        serviceName = name;
    }

    public void onCreate() {}
    public void onStart() {}
    public void onStop() {}
    public void onPause() {}
    public void onResume() {}
    public void onDestroy() {}

    /**
     * False and no-op defaults make Advertising report "not ready" or "not shown" for a network
     * without rewarded video.
     */
    public boolean rewardedVideoReady(String place, int currencyType) { return false; }
    public boolean showRewardedVideo(String place, int currencyType) { return false; }
    public void requestRewardedVideo(String place, int currencyType) {}
}
