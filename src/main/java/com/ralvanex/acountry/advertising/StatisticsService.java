/*
 * Gives statistics services a default of failing or doing nothing for every call, and helpers that
 * turn an event's parameters into key lookups and labels. Subclasses override the calls they
 * support and use the helpers to find per-event keys.
 */
package com.ralvanex.acountry.advertising;

import com.ralvanex.acountry.ACountry;

import java.util.HashMap;

/**
 * Base of the statistics services; Statistics hands each call on to every service.
 */
public class StatisticsService {
    /** Key name whose entry switches revenue tracking on for a service. */
    public static final String REVENUE_KEY = "revenue";

    protected ACountry country;
    protected String serviceName;

    public StatisticsService(ACountry country, String serviceName) {
        this.country = country;
        this.serviceName = serviceName;
    }

    public void onStart() {}

    /**
     * Every default returns false, so a service that overrides nothing never makes Statistics
     * report success.
     */
    public boolean init(String fb_auth_id, String ext_auth_id, String user_id, boolean is_server_user, long server_time, boolean isDevMode) { return false; }

    public void deinit() {}

    public String getSdkUserId() { return ""; }

    public boolean sendCustomEvent(String user_id, HashMap<String, String> parameters) { return false; }

    public boolean sendRevenueTracking(String user_id, HashMap<String, String> parameters) { return false; }

    public boolean sendEvent(String name, HashMap<String, String> parameters) { return false; }

    public boolean sendInGameTimeStatistics(String user_id, HashMap<String, String> parameters) { return false; }

    /** The event's key entry, named by its non-empty subtypes joined with '_'; null when none. */
    protected AdvertisingKeys.Entry getEventKeys(String serviceName, HashMap<String, String> parameters) {
        StringBuilder key = new StringBuilder();
        for (String name : new String[] {"subtype_1", "subtype_2", "subtype_3"}) {
            String value = parameters.get(name);
            if (value != null && !value.isEmpty())
                key.append(key.length() == 0 ? "" : "_").append(value);
        }
        // Null when no subtype is set, and also when the engine has no entry under the built name.
        return key.length() == 0 ? null : AdvertisingKeys.getKeys(serviceName, key.toString());
    }

    /** "level_" followed by the event's level, e.g. "level_7". */
    protected String getCustomCategory(HashMap<String, String> parameters) {
        String level = parameters.get("level");
        // A missing level still gives "level_".
        return "level_" + (level == null ? "" : level);
    }

    protected String getCustomLabel(HashMap<String, String> parameters) {
        // Null when the event has no subtype_3.
        return parameters.get("subtype_3");
    }
}
