/*
 * Reports the game's analytics to the AppsFlyer SDK through the StatisticsService hooks. onStart
 * initialises and starts the SDK with the service key. init records the player id both in the SDK
 * and in m_user_non_cached_id. The send methods turn string parameter maps into named AppsFlyer
 * events. Event names and switches come from AdvertisingKeys entries looked up by service name and
 * a subkey, and a missing entry makes most send paths skip the event and return false.
 * sendCustomEvent picks one of two custom-event paths, and the one-parameter path can record sent
 * events in shared preferences so that some go out only once per user.
 */
package com.ralvanex.acountry.advertising.statistics;

import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.advertising.StatisticsService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerStatistics extends StatisticsService {
	public static String PLATFORM_CODE = "_android";
	public static final String SERVICE_NAME = "AppsFlyer";
	
	public AppsflyerStatistics(ACountry country) {
		super(country, SERVICE_NAME);
	}

	@Override
	public void onStart() {
		Logger.info("AppsFlyer onStart");
		try {
			// The base entry's key_0 is the SDK key passed to init below.
			AdvertisingKeys.Entry keys = AdvertisingKeys.getKeys(SERVICE_NAME);
			AdvertisingKeys.verifyKeys(keys);
			// The listener only logs conversion and attribution callbacks; none of their data is
			// stored or passed on.
			AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
	            @Override
	            public void onConversionDataSuccess(Map<String, Object> conversionData) {
	                for (String attrName : conversionData.keySet()) {
	                    Logger.info("AppsFlyer" + "attribute: " + attrName + " = " + conversionData.get(attrName));
	                }
	            }

	            @Override
	            public void onConversionDataFail(String errorMessage) {
	                Logger.info("AppsFlyer" + "error getting conversion data: " + errorMessage);
	            }

				@Override
				public void onAppOpenAttribution(Map<String, String> attributionData) {
					Logger.info("AppsFlyer onAppOpenAttribution");
				}

				@Override
				public void onAttributionFailure(String errorMessage) {
					Logger.info("AppsFlyer onAttributionFailure");
				}
	        };
		
			// init must come before start on the same singleton; start takes the Application
			// rather than the context.
			AppsFlyerLib.getInstance().init(keys.key_0, conversionListener, country.getApplicationContext());
			AppsFlyerLib.getInstance().start(country.getApplication());
		} 
		catch (Throwable e) { 
			Logger.error("AppsFlyer onStart: exception " + e.toString());
		}
	}
	
	@Override
	public String getSdkUserId() {
		// Returns the SDK's own device id, not the customer user id set in init.
		return AppsFlyerLib.getInstance().getAppsFlyerUID(country);
	}
	
	/**
	 * Player id from the last init call. It is null until init runs, and it forms the per-user
	 * part of the once-only tokens in sendCustomEventWithOneParam.
	 */
	private String m_user_non_cached_id;
	
	@Override
	public boolean init(String fb_auth_id, String ext_auth_id, String user_id, boolean is_server_user, long server_time, boolean isDevMode) {
        AppsFlyerLib.getInstance().setCustomerUserId(user_id);
        m_user_non_cached_id = user_id;
		// Returns false in every case, after the id has been handed to the SDK and stored.
		return false;
	}
	
	@Override
	public boolean sendInGameTimeStatistics(String user_id, HashMap<String, String> parameters) {
		try{			
			// The session_time entry supplies the event name in key_0; without that entry no event
			// is logged.
			AdvertisingKeys.Entry keys = AdvertisingKeys.getKeys(SERVICE_NAME, "session_time");
			if(keys == null){
				return false;
			}
					
			String eventName = keys.key_0;
			String param_1 = parameters.get("subtype_1");
			String event_start = parameters.get("subtype_2");
			String event_end = parameters.get("subtype_3");
					
			// subtype_1, subtype_2 and subtype_3 map to af_param_1, af_event_start and
			// af_event_end; missing keys become null values in the map.
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_param_1", param_1);
			eventValue.put("af_event_start", event_start);
			eventValue.put("af_event_end", event_end);
			eventValue.put("af_customer_user_id", user_id);
			Logger.verbose("AppsFlyer sendInGameTimeStatistics sended event: " + eventName);
			
			AppsFlyerLib.getInstance().logEvent(country, eventName, eventValue);
			return true;
		}
		catch (Exception e) 
		{
			Logger.error("AppsFlyer sendCustomEvent exception: " + e.toString());
			return false;
		}		
	}
	
	@Override
	public boolean sendRevenueTracking(String user_id, HashMap<String, String> paramteres) {
		try{
			// Revenue is sent only when the revenue switch for this service is enabled.
			if(!AdvertisingKeys.hasEnabled(SERVICE_NAME, REVENUE_KEY)){
				return false;
			}
			// The transaction parameter must be JSON with non-empty signedData and
			// signedData_signature, and the signature is sent as the receipt id. A missing or
			// malformed value throws, which the catch turns into false.
			JSONObject transaction = new JSONObject(paramteres.get("transaction"));
			String receiptId = transaction.optString("signedData_signature", "");
			String signedData = transaction.optString("signedData", "");
			if (receiptId.isEmpty() || signedData.isEmpty()) {
				Logger.error("AppsFlyer can't check transaction - wrong transaction param");
				return false;
			}
			
			// Prices may use Arabic-Indic digits and are changed to ASCII first; for example,
			// digits U+0661 and U+0665 become 15. A null real_price, real_currency or product_id
			// throws and ends in false.
			String price = arabicToDecimal(paramteres.get("real_price"));
			Logger.verbose("AppsFlyer price of product" + paramteres.get("real_price"));
			String currency = paramteres.get("real_currency");
			String productId = paramteres.get("product_id");
			if (price.isEmpty() || currency.isEmpty() || productId.isEmpty()) {
				Logger.error("AppsFlyer can't check transaction - wrong price, currency or product_id param");
				return false;
			}
		
			// is_first_payment must be present, or equals throws; only the exact string true
			// counts as a first purchase.
			boolean is_first_purchase = paramteres.get("is_first_payment").equals("true");
			AdvertisingKeys.Entry keys = AdvertisingKeys.getKeys(SERVICE_NAME, "first_payment");
		
			// sq_paying_user is logged before af_purchase, and only when the first_payment entry
			// exists with key_0 neither empty nor disabled.
			if (is_first_purchase && keys != null){
				if (!keys.key_0.isEmpty() && !keys.key_0.equals("disabled"))
					AppsFlyerLib.getInstance().logEvent(country, "sq_paying_user", null);
			}
			
			// af_revenue is sent as the converted string, not as a number.
			Map<String, Object> transactionValue = new HashMap<String, Object>();
			transactionValue.put("af_revenue", price);
			transactionValue.put("af_currency", currency);
			transactionValue.put("af_content_id", productId);
			transactionValue.put("af_receipt_id", receiptId);
			
			AppsFlyerLib.getInstance().logEvent(country,
					"af_purchase", transactionValue);
			Logger.verbose("AppsFlyer sendRevenueTracking done");
			return true;
		}
		catch(Exception e){
			Logger.verbose("AppsFlyer sendRevenueTracking exception: " + e.toString());
			return false;
		}
	}
	
	public boolean sendCustomEventWithSeveralParams(String user_id, HashMap<String, String> parameters) {
		try{
			Logger.error("AppsFlyer sendCustomEventWithSeveralParams");
			
			// subtype_1 selects the entry whose key_0 is the AppsFlyer event name; with no entry,
			// or an empty name, nothing is logged.
			AdvertisingKeys.Entry keys = AdvertisingKeys.getKeys(SERVICE_NAME, parameters.get("subtype_1"));
			if(keys == null)
				return false;

			String eventName = keys.key_0;		
			if(eventName.isEmpty())
				return false;	
			
			String param_2 = parameters.get("subtype_2");
			String param_3 = parameters.get("subtype_3");
			String value = parameters.get("value");
			String data = parameters.get("data");
			
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_param_2", param_2);
			eventValue.put("af_param_3", param_3);
			eventValue.put("af_customer_user_id", user_id);
			// An empty or 0 value is left out, so af_price appears only for real amounts; data,
			// when given, is sent as af_currency.
			if(value != null && !value.isEmpty() && !value.equals("0")){
				eventValue.put("af_price", value);
			}
			if(data != null && !data.isEmpty()){
				eventValue.put("af_currency", data);
			}
			
			Logger.verbose("AppsFlyer sendCustomEventWithSeveralParams sended event: " + eventName + " getSdkUserId() " + getSdkUserId());			
			AppsFlyerLib.getInstance().logEvent(country, eventName, eventValue);
			return true;
		}
		catch (Exception e) 
		{
			Logger.error("AppsFlyer sendCustomEvent exception: " + e.toString());
			return false;
		}
	}
	
	public boolean sendCustomEventWithOneParam(String user_id, HashMap<String, String> parameters) {
		Logger.error("AppsFlyer sendCustomEventWithOneParam");
		try{
			// getEventKeys picks the entry from the parameters. Its key_0 is the event name, and
			// key_1 equal to true marks the event as once-only per user.
			AdvertisingKeys.Entry keys = getEventKeys(SERVICE_NAME, parameters);
			if(keys == null)
				return false;

			String eventName = keys.key_0;
			// The level name is a template. With a category such as level_12, substring(6) leaves
			// 12, which is padded to 0012, giving sq_level_0012_completed. A category that is too
			// short or not numeric after six characters throws, and the method returns false.
			if (eventName.compareTo("sq_level_%s_completed") == 0) {
				String level = getCustomCategory(parameters).substring(6);
				if (level == null || level.length() == 0) {
					Logger.warn("AppsFlyer got empty level, ignore this message");
					return false;
				}
				
				eventName = String.format(eventName, String.format(Locale.ROOT, "%04d", Integer.parseInt(level)));
			}
			
			Boolean is_unique = !keys.key_1.isEmpty() && keys.key_1.equals("true");
			final String UNIQUE_MESSAGES_KEY = "AppsFlyerSentMessages";
			// Once-only events are kept in one shared-preferences string of space-separated,
			// quoted user#event tokens. The quotes stop one token matching inside a longer one:
			// 'u1#a' is not found in 'u1#ab'.
			if (is_unique) 
			{
				SharedPreferences prefs = country.getSharedPreferences(GameConfig.getPackageName(), android.content.Context.MODE_PRIVATE | android.content.Context.MODE_MULTI_PROCESS);
				try {
					String sent = prefs.getString(UNIQUE_MESSAGES_KEY, "");
					String message = "'" + m_user_non_cached_id + "#" + eventName + "'";
					if (sent.indexOf(message) != -1) {
						Logger.warn("AppsFlyer will not send repeated message " + message);
						return false;
					}
					// The token is saved before the event is logged. If reading or saving the
					// preferences throws, the error is logged and the event is still sent.
					SharedPreferences.Editor editor = prefs.edit();
					if (editor != null) {
						String sent_str = sent + (sent.isEmpty() ? "" : " ") + message;
						editor.putString(UNIQUE_MESSAGES_KEY, sent_str);
						editor.commit();
					}
				} catch (Exception e) {
					Logger.error("AppsFlyer can't save message in prefs : " + e.getMessage());							
				}
			}
						
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_customer_user_id", user_id);
			AppsFlyerLib.getInstance().logEvent(country, eventName, eventValue);
			Logger.verbose("AppsFlyer sendCustomEvent done");
			return true;
		}
		catch (Exception e) 
		{
			Logger.error("AppsFlyer sendCustomEvent exception: " + e.toString());
			return false;
		}
	}

	@Override
	public boolean sendCustomEvent(String user_id, HashMap<String, String> parameters) {
		Logger.verbose("AppsFlyer subtype_1 "  + parameters.get("subtype_1"));
		// Events with no entry for subtype_1, or whose key_0 is iap_started or facebook_connected,
		// take the one-parameter path. All others take the several-parameter path, which looks up
		// the same entry again.
		AdvertisingKeys.Entry keys = AdvertisingKeys.getKeys(SERVICE_NAME, parameters.get("subtype_1"));
		if(keys == null)
		{
			return sendCustomEventWithOneParam(user_id, parameters);
		}
		if (keys.key_0.equals("iap_started") || keys.key_0.equals("facebook_connected"))
		{
			return sendCustomEventWithOneParam(user_id, parameters);	
		}
		else
		{
			return sendCustomEventWithSeveralParams(user_id, parameters);
		}
	}

	private static final String arabic = "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9";
	
	// Converts Arabic-Indic and Extended Arabic-Indic digits to ASCII digits
	private static String arabicToDecimal(String number) 
    {
        // Each char is mapped on its own, so the result keeps the input's length and non-digits
        // are copied unchanged. Subtracting 0x0660 - '0' turns U+0665 into '5'.
        char[] chars = new char[number.length()];
        for (int i = 0;i < number.length();i++) 
        {
            char ch = number.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';

            chars[i] = ch;
        }
        return new String(chars);
    }
}
