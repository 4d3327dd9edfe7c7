/*
 * Builds the bid payload string for a placement and ad type. It returns "" for a missing placement
 * or any failure, so callers never get null.
 */
package com.ralvanex.acountry;

import org.json.JSONObject;

/**
 * Bid payloads for the ad services' auctions (AppLovin MAX, Tapjoy): a JSON object with "id" (the
 * placement and ad type) and "ext_data" (system property SmileService.ext_data, else the
 * placement). "" when there is no bid.
 */
public class SmileService {
    public String getBidPayload(String placeName, int adType) {
        if (placeName == null || placeName.isEmpty()) {
            Logger.info("[SmileService] getBidPayload: no placement, no bid");
            return "";
        }
        try {
            // Example: placement "main", type 2 and no property set give
            // {"id":"main_2","ext_data":"main"}.
            String payload = new JSONObject()
                    .put("id", placeName + "_" + adType)
                    .put("ext_data", System.getProperty("SmileService.ext_data", placeName))
                    .toString();
            Logger.info("[SmileService] getBidPayload " + placeName + " " + adType + ": " + payload);
            return payload;
        } catch (Exception e) {
            Logger.error("[SmileService] getBidPayload: exception " + e.toString());
            return "";
        }
    }
}
