/*
 * Owns a fixed set of three statistics services, built and started in the constructor in array
 * order. Each call goes to every service in that order; boolean calls OR the results together, so
 * one success is enough and later services still run after it. The game argument is not stored.
 */
package com.ralvanex.acountry.advertising;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.advertising.statistics.AppsflyerStatistics;
import com.ralvanex.acountry.advertising.statistics.FacebookStatistics;
import com.ralvanex.acountry.advertising.statistics.GoogleStatistics;

import java.util.HashMap;

/**
 * The statistics adapter the engine reaches through GameMain.getStatisticsAdapter(): builds and
 * starts the statistics services and hands every call on to each; a call succeeds when any
 * service reports success.
 */
public class Statistics {
    /**
     * Fixed length and order; getSdkUserId depends on this order.
     */
    private final StatisticsService[] mServices;

    public Statistics(ACountry country, GameMain game) {
        mServices = new StatisticsService[] {
                new AppsflyerStatistics(country), new FacebookStatistics(country), new GoogleStatistics(country)};
        // Started here, so services are running before the engine calls init.
        for (StatisticsService service : mServices)
            service.onStart();
    }

    public boolean init(String fb_auth_id, String ext_auth_id, String user_id, boolean is_server_user, long server_time, boolean isDevMode) {
        boolean result = false;
        for (StatisticsService service : mServices)
            result |= service.init(fb_auth_id, ext_auth_id, user_id, is_server_user, server_time, isDevMode);
        return result;
    }

    public void deinit() {
        for (StatisticsService service : mServices)
            service.deinit();
    }

    /** The first non-empty SDK user id of the services. */
    public String getSdkUserId() {
        for (StatisticsService service : mServices) {
            String id = service.getSdkUserId();
            // Null and empty ids are both skipped, so a later service's id is used.
            if (id != null && !id.isEmpty())
                return id;
        }
        // "" when no service has an id.
        return "";
    }

    public boolean sendCustomEvent(String user_id, HashMap<String, String> parameters) {
        boolean result = false;
        for (StatisticsService service : mServices)
            result |= service.sendCustomEvent(user_id, parameters);
        return result;
    }

    public boolean sendRevenueTracking(String user_id, HashMap<String, String> parameters) {
        boolean result = false;
        for (StatisticsService service : mServices)
            result |= service.sendRevenueTracking(user_id, parameters);
        return result;
    }

    public boolean sendEvent(String name, HashMap<String, String> parameters) {
        boolean result = false;
        for (StatisticsService service : mServices)
            result |= service.sendEvent(name, parameters);
        return result;
    }

    public boolean sendInGameTimeStatistics(String user_id, HashMap<String, String> parameters) {
        boolean result = false;
        for (StatisticsService service : mServices)
            result |= service.sendInGameTimeStatistics(user_id, parameters);
        return result;
    }
}
