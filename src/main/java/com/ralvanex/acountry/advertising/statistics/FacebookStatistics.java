/*
 * Connects the app's statistics service to the Facebook SDK's app event logging. init looks up and
 * verifies the Facebook key entry, picks the application id (second key in dev mode, first
 * otherwise), activates logging under it and switches the SDK to explicit flushing. sendEvent and
 * deinit reuse that stored id, so init must run first. Failures are logged and returned as false
 * rather than thrown.
 */
package com.ralvanex.acountry.advertising.statistics;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.StatisticsService;
import com.ralvanex.acountry.socnetapi.FacebookDelegate;

import java.util.HashMap;
import java.util.Map;

public class FacebookStatistics extends StatisticsService
{
	public static final String SERVICE_NAME = "Facebook";
	
	/**
	 * Written by init and read by sendEvent and deinit.
	 */
	private String applicationId = "";
	
	public FacebookStatistics(ACountry country)
	{
		super(country, SERVICE_NAME);
	}

	@Override
	public boolean init(final String fb_auth_id,
			final String ext_auth_id, final String user_id,
			final boolean is_server_user, final long server_time,
			final boolean devMode)
	{
    	try
    	{
			AdvertisingKeys.Entry entry = AdvertisingKeys.getKeys(SERVICE_NAME);
			AdvertisingKeys.verifyKeys(entry);
	    	FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	    	// Dev mode takes the second key and adds verbose SDK logging of requests, tokens, raw
	    	// responses, cache and Graph API debug output; otherwise only app event logging stays
	    	// on.
	    	if (devMode)
	    	{
	    		applicationId = entry.key_1;
	    		FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
	    		FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
	    		FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
	    		FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
	    		FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
	    		FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
	    		FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
	    	}
	    	else
	    	{
	    		applicationId = entry.key_0;
	    	}
			AppEventsLogger.activateApp(country.getApplicationContext(), applicationId);
			// Under explicit-only flushing, queued events are sent only on a flush call, which is
			// why sendEvent flushes after each event.
			AppEventsLogger.setFlushBehavior( AppEventsLogger.FlushBehavior.EXPLICIT_ONLY );
    	}
    	catch (Exception e)
    	{
        	Logger.verbose(SERVICE_NAME + " init exception: " + e.toString());
        	return false;
    	}
		return true;
	}

	@Override
	public boolean sendRevenueTracking(final String user_id, final HashMap<String, String> callParameters)
	{
		return true;
	}

	@Override
	public boolean sendEvent(final String name, final HashMap<String, String> callParameters)
	{
		Logger.info(SERVICE_NAME + " sendEvent");
        try
		{
        	Bundle parameters = new Bundle();
        	// Each value is stored as a string under its own key; a null map throws inside the
        	// try, so the method returns false.
        	for (Map.Entry<String, String> entry : callParameters.entrySet())
        	{
        		parameters.putString(entry.getKey(), entry.getValue());
        	}
    		AppEventsLogger logger = AppEventsLogger.newLogger(country.getApplicationContext(), applicationId);
        	logger.logEvent(name, parameters);
        	logger.flush();
			Logger.verbose(SERVICE_NAME + " sendEvent logEvent parameters:" + parameters.toString());
		} 
		catch (Exception e) 
		{
			Logger.error( SERVICE_NAME + " sendEvent exception: " + e.toString() );
			return false;
		}
		return true;
	}

	@Override
	public void deinit()
	{
        try
        {
    		// Deactivates with the same id init activated, then clears every logging behavior,
    		// including those init added.
    		AppEventsLogger.deactivateApp(country.getApplicationContext(), applicationId);
			FacebookSdk.clearLoggingBehaviors();
		} 
		catch (Exception e)
		{
			Logger.verbose(SERVICE_NAME + " deinit exception: " + e.toString());
		}
	}

	@Override
	public void onStart()
	{
    	Logger.info(SERVICE_NAME + " onStart");
    	try
    	{
			AdvertisingKeys.Entry entry = AdvertisingKeys.getKeys(SERVICE_NAME);
			AdvertisingKeys.verifyKeys(entry);
   			
    		country.getFacebookDelegate();
   			// Install tracking always uses the first key, even when init ran in dev mode with the
   			// second.
   			FacebookDelegate.trackInstall(country, entry.key_0);
		}
    	catch (Exception e)
    	{
        	Logger.error(SERVICE_NAME + " onStart: exception " + e.toString());
    	}
	}
}
