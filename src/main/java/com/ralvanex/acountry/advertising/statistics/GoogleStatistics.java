/*
 * Sends game events and purchases to Google Analytics through a GoogleAnalyticsTracker. init
 * starts a tracker session keyed by fb_auth_id and keeps the tracker in a field. While that field
 * is null there is no session, and deinit and both send methods do nothing. sendCustomEvent maps
 * parameters to a category, action, label and integer value, while sendRevenueTracking records
 * each purchase as a one-item transaction.
 */
package com.ralvanex.acountry.advertising.statistics;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.StatisticsService;

import java.util.HashMap;

public class GoogleStatistics extends StatisticsService {
	public static final String SERVICE_NAME = "GoogleAnalytics";
	/**
	 * Null until init succeeds, and set back to null when a session fails to start.
	 */
	private GoogleAnalyticsTracker tracker;

	public GoogleStatistics(ACountry country) {
		super(country, SERVICE_NAME);
	}

	@Override
	public void onStart() {
		// Nothing is set up here; the session begins in init.
		Logger.error("GoogleAnalytics onStart");
	}
	
	@Override
	public boolean init(String fb_auth_id, String ext_auth_id, String user_id, boolean is_server_user, long server_time, boolean isDevMode) {		
		// fb_auth_id must not be null. With an empty one no session is started.
		if (fb_auth_id.length() == 0) {
			Logger.error("GoogleAnalytics unable to start session with empty kontagentAppId");
			return false;
		}
		
		Logger.info("GoogleAnalytics start session with kontagentAppId: " + fb_auth_id);
	    try {
	    	// tracker is assigned before startNewSession. A failed start sets it back to null, so
	    	// later sends are skipped.
	    	tracker = GoogleAnalyticsTracker.getInstance();
	    	tracker.startNewSession(fb_auth_id, country);
	    	return true;
	    }
	    catch (Exception e) {
	    	Logger.error("GoogleAnalytics unable to start session");
	    	tracker = null;
	    	return false;
    	}
	}
	
	@Override
	public void deinit() {
		if (tracker == null) {
			return;
		}
	    
		try {
			tracker.stopSession();
		} catch (Exception e) {
			Logger.error("GoogleAnalytics unable to stop sesion");
		}
	}
	
	@Override
	public boolean sendCustomEvent(String user_id, HashMap<String, String> parameters) {
		if (tracker == null) {
			return false;
		}
		
		try {
			String custom_var_1 = parameters.get("subtype_1");
			String custom_var_2 = parameters.get("subtype_2");
			String category = getCustomCategory(parameters);
			String name = getCustomLabel(parameters);
			// The action joins subtype_1 and subtype_2 with an underscore, so shop and gold give
			// shop_gold. With only subtype_2 it becomes _gold, and a missing subtype_2 leaves
			// subtype_1 unchanged.
			if (custom_var_1 == null || custom_var_1.length() == 0) {
				custom_var_1 = "";
			}
			if (custom_var_2 != null && custom_var_2.length() != 0) {
				custom_var_1 += "_";
				custom_var_1 += custom_var_2;
			}
			// value must parse as an int; a missing or non-numeric value throws, and the event is
			// not sent.
			int value = Integer.parseInt(parameters.get("value"));
			tracker.trackEvent(category, custom_var_1, name, value);
			Logger.verbose("GoogleAnalytics sendCustomEvent done");
			return true;
		} catch (Exception e) {
			Logger.verbose("GoogleAnalytics sendCustomEvent exception: " + e.toString());
			return false;
		}
	}

	@Override
	public boolean sendRevenueTracking(String user_id, HashMap<String, String> parameters) {
		if (tracker == null) {
			return false;
		}
		
		// Purchases are sent only when the revenue switch for this service is enabled.
		if(!AdvertisingKeys.hasEnabled(SERVICE_NAME, REVENUE_KEY)){
			return false;
		}
		try {
			String transactionType = parameters.get("transaction_type");
			String product_id = parameters.get("product_id");
			// "price" must parse as a float. It is used as the total and the unit price of a
			// single item; there is no shipping cost.
			float priceFloat = Float.parseFloat(parameters.get("price"));
			// The transaction and its item are both queued before trackTransactions sends them.
			// The product id fills the store name and the item name, and the transaction type
			// becomes the item category.
			tracker.addTransaction((new Transaction.Builder("", priceFloat))
					.setStoreName(product_id)
					.setTotalTax(0)
					.setShippingCost(0)
					.build());

			tracker.addItem((new Item.Builder("", product_id, priceFloat, 1))
					.setItemName(product_id)
					.setItemCategory(transactionType)
					.build());

			tracker.trackTransactions();
			Logger.verbose("GoogleAnalytics sendRevenueTracking done");
			return true;
		} catch (Exception e) {
			Logger.verbose("GoogleAnalytics sendRevenueTracking exception: " + e.toString());
			return false;
		}
	}
}
