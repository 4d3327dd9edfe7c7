/*
 * Builds only the ad and tracker services the engine reports available, keeps them in construction
 * order for lifecycle calls, and indexes the rewarded-video networks by lowercased id and name.
 * Each rewarded-video call goes through video(), which resolves content to a service and records
 * that service against the placement. getLastErrorCode later reads that record, so the error it
 * returns belongs to whichever service the placement last reached, whether by a readiness check, a
 * show or a request. No locking is done, so all calls are expected on one thread.
 */
package com.ralvanex.acountry.advertising;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.services.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * The ad manager: builds the services the engine reports available (by each service's name, the
 * name its keys and placements go under), starts them, forwards pause and resume, and hands the
 * rewarded-video calls to them.
 *
 * Mapping of PlatformUI's (placementID, content, interfaceRequest) to a service's
 * (place, currencyType): each service passes place and currencyType on to
 * getPlacementInitKey(placementID, initKey, flags), so placementID is the place and
 * interfaceRequest the currencyType; content names the network, either by the id the service
 * reports back to the engine ("admob", "facebook", ...) or by its service name ("AdMob", ...),
 * case ignored. The last error is the one of the service that last handled the placementID.
 */
public class Advertising {
    private final ACountry mCountry;
    private final GameMain mGame;
    /**
     * Every constructed service in construction order; all lifecycle calls walk this list.
     */
    private final ArrayList<AdvertisingService> mServices = new ArrayList<>();
    /**
     * Two entries per video network, e.g. AdMob under "admob" and its lowercased name "admob",
     * AudienceNetwork under "facebook" and "audiencenetwork"; both point at the same instance.
     */
    private final HashMap<String, AdvertisingService> mVideos = new HashMap<>();
    /**
     * Only written when content resolves, so a later failed lookup leaves the previous service and
     * its error in place.
     */
    private final HashMap<String, AdvertisingService> mLastByPlacement = new HashMap<>();

    public Advertising(ACountry activity, GameMain game) {
        mCountry = activity;
        mGame = game;
        // The factories are lambdas so a service the engine does not list is never constructed.
        add("AdMob", "admob", () -> new AdmobService(mCountry, mGame));
        add("AudienceNetwork", "facebook", () -> new AudienceNetworkService(mCountry, mGame));
        add("Applovin", "applovin", () -> new ApplovinService(mCountry, mGame));
        add("UnityAds", "unity", () -> new UnityAdsService(mCountry, mGame));
        add("Vungle", "vungle", () -> new VungleService(mCountry, mGame));
        add("IronSource", "ironsource", () -> new IronSourceService(mCountry, mGame));
        add("Tapjoy", "tapjoy", () -> new TapjoyService(mCountry, mGame));
        // A null netId keeps the service out of mVideos: it is created and gets lifecycle calls,
        // but rewarded-video calls never reach it, so content "facebook" always means
        // AudienceNetwork and not this Facebook service.
        add("AdFonic", null, () -> new AdFonicService(mCountry));
        add("AdvSmaad", null, () -> new AdvSmaadService(mCountry));
        add("AdxTracking", null, () -> new AdxTrackingService(mCountry));
        add("AppDriver", null, () -> new AppDriverService(mCountry));
        add("AppsFlyer", null, () -> new AppsFlyerService(mCountry));
        add("Adjust", null, () -> new AdjustService(mCountry));
        add("Facebook", null, () -> new FacebookService(mCountry));
        add("InMOBI", null, () -> new InMobiService(mCountry));
        add("LineFreeCoins", null, () -> new LineFreeCoinsService(mCountry));
        add("MMAdvertiser", null, () -> new MillennialService(mCountry));
    }

    /**
     * The name is both the key asked of the engine and, lowercased, a second video lookup key; an
     * unavailable name returns before the factory runs.
     */
    private void add(String name, String netId, Supplier<AdvertisingService> factory) {
        if (!mGame.isAdvertisingServiceAvailable(name))
            return;
        Logger.info("[Advertising] service available: " + name);
        AdvertisingService service = factory.get();
        mServices.add(service);
        if (netId != null) {
            mVideos.put(netId, service);
            // Locale.ROOT keeps the lowercasing independent of the device language, matching the
            // same lowercasing of content in video().
            mVideos.put(name.toLowerCase(Locale.ROOT), service);
        }
    }

    private AdvertisingService video(String placementID, String content) {
        // Null content skips the lookup; a null or unmatched content is logged and yields null,
        // which every caller treats as "not ready" or "failed".
        AdvertisingService service = content == null ? null : mVideos.get(content.toLowerCase(Locale.ROOT));
        if (service == null)
            Logger.warn("[Advertising] no rewarded video service for " + content);
        else
            mLastByPlacement.put(placementID, service);
        return service;
    }

    public void onStart() {
        // Each service gets onCreate and then onStart before the next one starts, and there is no
        // guard against a second call.
        for (AdvertisingService service : mServices) {
            service.onCreate();
            service.onStart();
        }
    }

    public void onPause() {
        for (AdvertisingService service : mServices)
            service.onPause();
    }

    public void onResume() {
        for (AdvertisingService service : mServices)
            service.onResume();
    }

    public boolean rewardedVideoReady(String placementID, String content, int interfaceRequest) {
        AdvertisingService service = video(placementID, content);
        // Short-circuits so a missing service gives false without a call.
        return service != null && service.rewardedVideoReady(placementID, interfaceRequest);
    }

    public boolean showRewardedVideo(String placementID, String content, int interfaceRequest) {
        AdvertisingService service = video(placementID, content);
        return service != null && service.showRewardedVideo(placementID, interfaceRequest);
    }

    public void requestRewardedVideo(String placementID, String content, int interfaceRequest) {
        AdvertisingService service = video(placementID, content);
        // The engine is told of a failed request right away, with the raw content, when no service
        // matches.
        if (service != null)
            service.requestRewardedVideo(placementID, interfaceRequest);
        else
            mGame.onRewardedVideoRequestFailed(content);
    }

    public String getLastErrorCode(String placementID) {
        AdvertisingService service = mLastByPlacement.get(placementID);
        // "" when the placement never resolved to a service.
        return service != null ? service.errorDescription : "";
    }
}
