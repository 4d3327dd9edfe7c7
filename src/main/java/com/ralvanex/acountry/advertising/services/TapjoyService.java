/*
 * Shows Tapjoy rewarded videos for the game and passes the SDK's placement and video events back
 * to GameMain as calls tagged "tapjoy". onStart connects the SDK once with the key from
 * AdvertisingKeys; requests made before the connection succeeds fail at once. A request turns the
 * placement name and currency type into a key with GameMain.getPlacementInitKey, builds a
 * TJPlacement under it, attaches auction data taken from the smile service bid payload, stores it
 * in m_videos and asks for content. Ready checks and show read the same map; a failed request
 * removes the entry, while a shown placement stays in the map.
 */
package com.ralvanex.acountry.advertising.services;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.PlatformUI;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.AdvertisingService;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class TapjoyService  extends  AdvertisingService implements TJPlacementVideoListener, TJPlacementListener {

    private GameMain game = null;
    /**
     * Keyed by the GameMain placement key; requestRewardedVideo replaces the entry for a key each
     * time it sends a request.
     */
    private HashMap<String, TJPlacement>	m_videos = new HashMap<String, TJPlacement>();

    private static final String SERVICE_NAME = "Tapjoy";

    public TapjoyService(ACountry _country, GameMain _game) {
        super(_country);
        game = _game;
        Logger.info("Tapjoy initialize");
    }


    @Override
    public boolean rewardedVideoReady(String placeName, int currencyType)
    {
        // Any exception during the key lookup or the SDK call is logged and reported as not ready,
        // so callers only ever get true or false.
        try {
            placeName = game.getPlacementInitKey(placeName, SERVICE_NAME, currencyType);

            TJPlacement videoPlace = m_videos.get(placeName);

            boolean bIsContentReady = (videoPlace != null && videoPlace.isContentReady());

            Logger.info("Tapjoy" + "isVideoAvailable" + " video " + placeName + " is " + (bIsContentReady ? "" : "NOT ") + "ready...");

            return bIsContentReady;
        } catch (Exception e)
        {
            Logger.error("Tapjoy" + "exception: " + e.getMessage());

            return false;
        }
    }

    @Override
    public boolean showRewardedVideo(String placeName, int currencyType)
    {
        placeName = game.getPlacementInitKey(placeName, SERVICE_NAME, currencyType);

        TJPlacement videoPlace = m_videos.get(placeName);

        if (videoPlace != null && videoPlace.isContentReady())
        {
            // The placement stays in m_videos after this call; whether it can be shown again
            // depends on isContentReady on the next check.
            videoPlace.showContent();
        }
        else
        {
            Logger.info("Tapjoy tjp not connect or no placement");
            return false;
        }

        return true;
    }

    @Override
    public void onStart()
    {
        // A service that is already connected skips connect, so calling onStart again does not
        // open a second connection.
        if (Tapjoy.isConnected()) {
            // Tapjoy connection has succeeded and can get placement content now
            Logger.info("Tapjoy" + "init " + "tapjoy was connected successfully!");
        } else {
            Hashtable<String, Object> flags = new Hashtable<String, Object>();
            // Passed to Tapjoy.connect as connect flags.
            flags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Logger.info("Tapjoy " + "initialize " + "onStart");

            try {
                // A failure in key lookup, verifyKeys or connect is caught below and only logged;
                // the SDK then stays unconnected and requestRewardedVideo reports a failure.
                AdvertisingKeys.Entry tapjoyKeys = AdvertisingKeys.getKeys(this.country.getGameMain(), SERVICE_NAME, "init");

                AdvertisingKeys.verifyKeys(tapjoyKeys);

                Logger.info("Tapjoy " + "init " + "appkey:" + tapjoyKeys.key_0);
                Tapjoy.connect(this.country, tapjoyKeys.key_0, flags, new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        // Debug mode is turned off and user consent is set once the connection
                        // succeeds; nothing else waits for this callback.
                        final boolean isDevEnvironment = false;
                        Tapjoy.setDebugEnabled(isDevEnvironment);
                        Tapjoy.setUserConsent("1");
                    }

                    @Override
                    public void onConnectFailure() {
                        // Couldn't connect to Tapjoy, handle failure
                        Logger.error("Tapjoy" + "onConnectFailure");
                    }
                });
            } catch (Exception e1) {
                // Every exception in the block ends here with the same log line, whether the keys
                // were missing, did not verify or connect threw.
                Logger.info("Tapjoy" + "appkey is not provided");
            }

        }
    }

    @Override
    public void requestRewardedVideo(String placeName, int currencyType)
    {
        Logger.info("Tapjoy " + "requestRewardedVideo, placeName :" + placeName + ", currencyType:" + currencyType);

        String tmpPlaceName = game.getPlacementInitKey(placeName, SERVICE_NAME, currencyType);

        // The placement is built before the connection check, so it is also created when the
        // request then fails because the SDK is not connected.
        TJPlacement videoPlace = Tapjoy.getPlacement(tmpPlaceName, this);
        videoPlace.setVideoListener(this);


        if (Tapjoy.isConnected())
        {
            // Set only on connected requests, together with the auction data below.
            videoPlace.setMediationName("facebook");

            PlatformUI platformUI = country.getPlatformUI();
            // With no PlatformUI the payload is empty and the request fails below, before anything
            // is stored in m_videos.
            String bidPayload = platformUI != null ? platformUI.getSmileService().getBidPayload(placeName, 6) : "";
            if (bidPayload.equals("")) {
                Logger.info("Tapjoy " + "requestRewardedVideo, placeName :" + placeName + " bidPayload empty");
                game.onRewardedVideoRequestFailed("tapjoy");
                return;
            }

            HashMap<String, String> auctionData = new HashMap<>();
            try {
                // The payload must be a JSON object with string fields "id" and "ext_data"; both
                // are read before either is put, so if either is missing neither goes into the
                // map.
                JSONObject jsonData = new JSONObject(bidPayload);
                String id = jsonData.getString("id");
                String ext_data = jsonData.getString("ext_data");
                auctionData.put("id", id);
                auctionData.put("ext_data", ext_data);
            } catch (Exception e1) {
                // A parse failure is only logged; the request still goes on below with an empty
                // auction map.
                Logger.error("Tapjoy" + "LoadVideoAd parse JSON exception: " + e1.getMessage());
            }
            videoPlace.setAuctionData(auctionData);
            // Stored before requestContent so ready checks and onRequestFailure find it while the
            // request is in flight.
            m_videos.put(tmpPlaceName, videoPlace);
            videoPlace.requestContent();
        }
        else
        {
            // As in the empty-payload branch, the game is told the request failed.
            Logger.info("Tapjoy " + "SDK must finish connecting before requesting content.");
            // No retry is scheduled; the game has to call requestRewardedVideo again once the SDK
            // has connected.
            game.onRewardedVideoRequestFailed("tapjoy");
        }
    }

    @Override
    public void onPause()
    {
        Logger.info("Tapjoy " + "onPause");
    }

    @Override
    public void onResume()
    {
        Logger.info("Tapjoy " + "onResume");
    }

    @Override
    public void onVideoComplete(TJPlacement placement)
    {
        Logger.info("Tapjoy" + "onVideoComplete " + placement.getName());

        // Completion of the video is reported as the finish; no separate reward check is made
        // here.
        game.onRewardedVideoFinished("tapjoy");
    }

    @Override
    public void onVideoError(TJPlacement placement, String errorMessage)
    {
        Logger.info("Tapjoy" + "onVideoError " + placement.getName() + " error: " + errorMessage);

        game.onRewardedVideoFailToShow("tapjoy");

        // Kept in the inherited errorDescription field for later reading.
        errorDescription = errorMessage;
    }

    @Override
    public void onVideoStart(TJPlacement placement)
    {
        Logger.info("Tapjoy" + "onVideoStart " + placement.getName());
    }

    @Override
    public void onRequestSuccess(TJPlacement placement)
    {
        Logger.verbose("Tapjoy" + "onRequestSuccess " + placement.getName());
        // These availability, ready and limited checks are only logged; success is reported below
        // whatever they return.
        boolean bIsContentAvailable = placement.isContentAvailable();
        Logger.verbose("Tapjoy" + "content is " + (bIsContentAvailable ? "" : "NOT ") + "available...");
        boolean bIsContentReady = placement.isContentReady();
        Logger.verbose("Tapjoy" + "content is " + (bIsContentReady ? "" : "NOT ") + "ready...");
        boolean bPLacementIsLimited = placement.isLimited();
        Logger.verbose("Tapjoy" + "placement is " + (bPLacementIsLimited ? "" : "NOT ") + "limited...");
        game.onRewardedVideoRequestSuccess("tapjoy");
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error)
    {
        String placementName = placement.getName();
        Logger.verbose("Tapjoy " + "onRequestFailure " + placementName + " error code: " + error.code + " msg: " + error.message);
        // The map entry is looked up by the placement's name, which is the key that was passed to
        // Tapjoy.getPlacement in requestRewardedVideo.
        removeVideo(placementName);
        game.onRewardedVideoRequestFailed("tapjoy");

        // Only the numeric error code is kept in errorDescription, not the message.
        errorDescription = "" + error.code;
    }

    @Override
    public void onContentReady(TJPlacement placement)
    {
        Logger.verbose("Tapjoy" + "onContentReady " + placement.getName());
        // Both this and onRequestSuccess report success, so one request can give the game two
        // success events.
        game.onRewardedVideoRequestSuccess("tapjoy");
    }

    @Override
    public void onContentShow(TJPlacement placement)
    {
        Logger.verbose("Tapjoy" + "onContentShow " + placement.getName());
        // Start is reported when content is shown; onVideoStart only logs.
        game.onRewardedVideoStarted("tapjoy");
    }

    @Override
    public void onContentDismiss(TJPlacement placement)
    {
        // Closing is only logged, so a close without onVideoComplete sends no skip event to the
        // game.
        Logger.verbose("Tapjoy" + "onContentDismiss " + placement.getName());
    }

    @Override
    public void onClick(TJPlacement placement)
    {
        Logger.verbose("Tapjoy" + "onClick " + placement.getName());
        game.onRewardedVideoClicked("tapjoy");
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
    {
        // Reward and purchase requests from content are only logged and grant nothing here.
        Logger.info("Tapjoy" + "onRewardRequest " + placement.getName());
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        Logger.info("Tapjoy" + "onPurchaseRequest " + placement.getName());
    }

    // helpers
    private void removeVideo(String placeName)
    {
        // A name with no entry is ignored, so a failure for a placement that was already replaced
        // or removed changes nothing.
        TJPlacement videoPlace = m_videos.get(placeName);
        if (videoPlace != null)
        {
            m_videos.remove(placeName);
        }
    }
}
