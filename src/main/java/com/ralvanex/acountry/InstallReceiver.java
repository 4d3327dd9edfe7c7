/*
 * Handles the Play Store install-referrer broadcast: it reads the referrer extra, device and
 * Android IDs and the package name into instance fields, then checks the action and parses the
 * URL-decoded referrer into key/value pairs. Whitelisted pairs are persisted to a private
 * SharedPreferences file through the static store/retrieve/clear helpers, which other code can
 * call with any Context. The broadcast is then forwarded to the analytics AnalyticsReceiver
 * through wrappers that skip the call when DexBridge reports that SDK disabled. The inner receiver
 * classes build postback URLs from the same instance fields and send them on background threads,
 * so they must run only after onReceive has filled those fields.
 */
package com.ralvanex.acountry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class InstallReceiver extends BroadcastReceiver {
	Context 			mContext;
	/**
	 * Instance fields shared between onReceive, which fills them, and the inner receiver classes,
	 * which read them to build postback URLs; "0" is the fallback whenever an ID cannot be read.
	 */
	String 				mDeviceId = "0";
	String 				mAndroidId = "0";
	String				mReferrer = "";
	String 				mPackageName = "";
	private static final String PREFS_FILE_NAME = "SQ_ReferralParamsFile";
	/**
	 * Whitelist of referrer keys: only these are ever written, read or removed in the preferences
	 * file, so any other parsed key is dropped.
	 */
	private static final String[] EXPECTED_PARAMETERS = new String[] { "utm_source", "utm_medium", "utm_term",
		                                                               "utm_content", "utm_campaign", "reward", "rsig" };
	/**
	 * Writes only whitelisted keys present in params; keys absent from params keep any value
	 * stored earlier, because nothing is cleared first.
	 */
	public static void storeReferralParams(Context context, Map<String, String> params) {
		Logger.info("[InstallReceiver] store to " + PREFS_FILE_NAME);
		SharedPreferences.Editor dest = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		for (String parameter : EXPECTED_PARAMETERS) {
			String value = params.get(parameter);
			if (value != null)
				dest.putString(parameter, value);
		}
		// commit() writes synchronously and returns whether it succeeded, which is only logged,
		// never acted on.
		Logger.info("[InstallReceiver] commited to shared prefs: " + dest.commit());
	}
	
	public static void clearReferralParams(Context context) {
		SharedPreferences.Editor dest = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
		for (String parameter : EXPECTED_PARAMETERS) {
			dest.remove(parameter);
			Logger.info("[InstallReceiver] remove " + parameter);
		}
		dest.commit();
	}
	
	/**
	 * Returns a new map holding only the whitelisted keys that have a stored value; an empty map
	 * means nothing was stored or everything was cleared.
	 */
	public static Map<String, String> retrieveReferralParams(Context context) {
		Logger.info("[InstallReceiver] load from " + PREFS_FILE_NAME);
		Map<String, String> result = new HashMap<String, String>();
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		for (String parameter : EXPECTED_PARAMETERS) {
			String parameterValue = sharedPreferences.getString(parameter, null);
			if (parameterValue != null)
				result.put(parameter, parameterValue);
		}
		return result;
	}
	
	/**
	 * Returns null when the analytics SDK is disabled; the onReceive wrapper checks the same flag
	 * first, so that null receiver is never dereferenced.
	 */
	public static AnalyticsReceiver safedk_AnalyticsReceiver_init_afdb176428e0a98ba5799f36fd844be3() {
		com.safedk.android.utils.Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/apps/analytics/AnalyticsReceiver;-><init>()V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return null;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.google.android.gms.analytics",
				"Lcom/google/android/apps/analytics/AnalyticsReceiver;-><init>()V");
		AnalyticsReceiver receiver = new AnalyticsReceiver();
		instance.stopMeasure("Lcom/google/android/apps/analytics/AnalyticsReceiver;-><init>()V");
		return receiver;
	}
	
	/**
	 * Forwards the broadcast to the given AnalyticsReceiver, timing the call with StartTimeStats
	 * between startMeasure and stopMeasure.
	 */
	public static void safedk_AnalyticsReceiver_onReceive_b2d0c0a549e1353262b61196e96bcbbb(AnalyticsReceiver receiver,
			Context context, Intent intent) {
		com.safedk.android.utils.Logger.d("GooglePlayAnalytics|SafeDK: Call> Lcom/google/android/apps/analytics/AnalyticsReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
		if (!DexBridge.isSDKEnabled("com.google.android.gms.analytics")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.google.android.gms.analytics",
				"Lcom/google/android/apps/analytics/AnalyticsReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
		receiver.onReceive(context, intent);
		instance.stopMeasure("Lcom/google/android/apps/analytics/AnalyticsReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
	}
	
	public static String safedk_Intent_getAction_830d35ee9f1cbab50142a5e61188aff0(Intent intent) {
		com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
		// For a null intent the result is whatever DexBridge.generateEmptyObject supplies for a
		// String, rather than an exception.
		if (intent == null) {
			return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
		}
		return intent.getAction();
	}
	
	public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent intent, String name) {
		com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
		if (intent == null) {
			return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
		}
		return intent.getStringExtra(name);
	}
	
	class AdAsyncSend extends Thread {		
		/**
		 * The HTTP GET runs on a fresh anonymous thread started inside this constructor, so
		 * constructing the object is enough to send; the AdAsyncSend instance itself is never
		 * started.
		 */
		public AdAsyncSend(final String className, final String postBackUrl) {
			new Thread() {
		        public void run() {
		        	try {
			        	Logger.info("[" + className + "] thread begin");
			        	HttpClient httpClient = ACountry.Instance().getDefaultHttpClient();
			        	HttpContext localContext = new BasicHttpContext();
			        	Logger.info("postBackUrl: " +  postBackUrl);
			        	HttpGet httpGet = new HttpGet(postBackUrl);
			            httpClient.execute(httpGet, localContext);
			            Logger.info("[" + className + "] thread end");
		        	}
		        	catch (Exception e) {
		        		Logger.info("[" + className + "] http failed");
		        	}
		        }
		    }.start();
		}
	}
	
	interface IAdServiceReceiver {
		void run();
	}
	
	
	/**
	 * Template for postback receivers: run() logs around process(), passing the concrete class
	 * name that is then used as the log tag.
	 */
	abstract class AdServiceReceiver implements IAdServiceReceiver {		
		@Override
		public void run() {
			String className = this.getClass().getName();
			Logger.info("[" + className + "] process begin");
			process (className);
			Logger.info("[" + className + "] process end");
		}
		
		abstract protected void process (String className); 
	}
	
	
	class LifeStreetReceiver extends AdServiceReceiver {
		protected void process (String className) {
			String postBackUrl;
			try {
				// Referrer and package name are URL-encoded so characters such as & or = inside
				// them cannot split the query string.
				postBackUrl = "http://mobile.lfstmedia.com/android01/install?referrer=" + URLEncoder.encode(mReferrer) + "&package=" + URLEncoder.encode(mPackageName);
			}
			catch (Exception e) {
				Logger.info("[" + className + "] error encoding post http url string");
				return;
			}
			new AdAsyncSend(className, postBackUrl);
		}
	}
	
	class InMobiReceiver extends AdServiceReceiver {
		protected void process (String className) {
		}
	}	
	
	
	class MdotMReceiver extends AdServiceReceiver {
		protected void process (String className) {
			String postBackUrl;
			try {
				// Same postback pattern, also sending the device and Android IDs, which are "0"
				// when onReceive could not read them.
				postBackUrl = "http://ads.mdotm.com/ads/receiver.php?referrer=" + URLEncoder.encode(mReferrer) + "&package=" + URLEncoder.encode(mPackageName) + "&deviceid=" + URLEncoder.encode(mDeviceId) + "&androidid=" + URLEncoder.encode(mAndroidId);
			}
			catch (Exception e) {
				Logger.info("[" + className + "] error encoding post http url string");
				return;
			}
			new AdAsyncSend(className, postBackUrl);
		}
	}
		
	@Override
	public void onReceive(Context context, Intent intent) {	
		Logger.info("[InstallReceiver] onReceive begin");				
		
		try {
			// Fields are filled before the action check below, so they hold values from whatever
			// broadcast arrived last, even one that is then rejected.
			mReferrer = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "referrer");
			if (mReferrer == null)
				mReferrer = "null_referrer_found";
		}
	    catch (Exception e) {
	    	mReferrer = "exception_found_retrieving_referrer";
	    }
		
		// retrieve mDeviceId
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any failure, including a missing service or a refused permission, falls back to "0".
			mDeviceId = telephonyManager.getDeviceId();
			if (mDeviceId == null)
				mDeviceId = "0";
		}
		catch (Exception e) {
			mDeviceId = "0";
		}

		//retrieve mAndroidId
		try {
			mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (mAndroidId == null)
				mAndroidId = "0";
		}
		catch (Exception e) {
			mAndroidId = "0";
		}
				
		//retrieve package name
		Package package_info = this.getClass().getPackage();
		if (package_info == null) 
			mPackageName = "null_package";
		else
			mPackageName = this.getClass().getPackage().getName();
		
		//parameters store for affiliate program purpose
		Map<String,String> referral_params = new HashMap<String, String>();
		
		Logger.info("[InstallReceiver] action: " + safedk_Intent_getAction_830d35ee9f1cbab50142a5e61188aff0(intent));
		// Every broadcast other than the Play Store install-referrer action stops here, before
		// anything is parsed or stored.
		if(!safedk_Intent_getAction_830d35ee9f1cbab50142a5e61188aff0(intent).equals("com.android.vending.INSTALL_REFERRER")){
			Logger.info("[InstallReceiver] not right intent");
			return;
		}
			 
		String referrer = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "referrer");
		if (referrer != null && referrer.length() != 0){
			Logger.info("[InstallReceiver] referrer: " + referrer);	
						
			try {
				// The referrer arrives URL-encoded as a whole, so decoding it turns %26 and %3D
				// back into the & and = used for splitting.
				referrer = URLDecoder.decode(referrer, "UTF-8");
			} 
			catch(UnsupportedEncodingException e){
				Logger.info("[InstallReceiver] UnsupportedEncodingException");
				return;
			}
	        catch(Exception e){
	        	Logger.error("[InstallReceiver] unexpected exception ");
	        	return;
	        }
			
			String[] parameters = referrer.split("&");
			for (String parameter : parameters) {
				// Pairs that do not split into exactly two parts are skipped:
				// "utm_source=a&utm_term=b&x&k=v=w" yields utm_source=a and utm_term=b, and "k="
				// also gives one part because split drops trailing empty strings.
				String[] key_value = parameter.split("=");
				if (key_value.length != 2){
					continue;
				}					
				referral_params.put(key_value[0], key_value[1]);
			}
		}
		else{
			Logger.info("[InstallReceiver] referrer null");
			return;
		}
		
		// Stored only when at least one pair parsed, but the analytics forward below runs either
		// way.
		if (referral_params.size() > 0) {
			storeReferralParams(context, referral_params);
		}
		
		safedk_AnalyticsReceiver_onReceive_b2d0c0a549e1353262b61196e96bcbbb(safedk_AnalyticsReceiver_init_afdb176428e0a98ba5799f36fd844be3(), context, intent);
		
		Logger.info("[InstallReceiver] onReceive end");			
	}
}
