/*
 * Classifies the device's active network into one of the NET_REACHABILITY_ codes. It asks
 * ConnectivityManager for the active network and, for mobile links, asks TelephonyManager for the
 * radio type. A missing service, a missing active network or any exception is logged and falls
 * back to NET_REACHABILITY_UNKNOWN, so callers always receive one of the four constants.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Reachability {

	private ACountry activity;
	public static final int	NET_REACHABILITY_UNKNOWN	= 0;
	public static final int	NET_REACHABILITY_WIFY 		= 1;
	public static final int	NET_REACHABILITY_EDGE 		= 2;
	public static final int	NET_REACHABILITY_3G	  		= 3;
	
	public Reachability(ACountry activity) {
		this.activity = activity;
	}

	public int getNetworkReachability() {
		
		int reachability = NET_REACHABILITY_UNKNOWN;
		try {
			if(activity == null) {
				Logger.error("[Reachability] context is null");
				return reachability;
			}

			ConnectivityManager connMgr = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connMgr == null) {
				Logger.error("[Reachability] ConnectivityManager is null");
				return reachability;
			}

			// A null result means no network is active, which is reported as unknown rather than
			// as a separate offline code.
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if(networkInfo == null) {
				Logger.error("[Reachability] not found active network");
				return reachability;
			}

			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				return NET_REACHABILITY_WIFY;
			}
			else if ( networkInfo.getType() == ConnectivityManager.TYPE_MOBILE )
			{
				TelephonyManager mTelephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
				if(mTelephonyManager == null) {
					Logger.error("[Reachability] TelephonyManager is null");
					return reachability;
				}
				
				// Only EDGE and HSDPA are mapped. Any other mobile radio type, and any active
				// network that is neither Wi-Fi nor mobile, falls through to unknown.
				if(mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE)
					return NET_REACHABILITY_EDGE;
				if(mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA)
					return NET_REACHABILITY_3G;
			}
		} catch (Exception e) {
			Logger.error("[Reachability] exception: " + e.toString());
		}

		return reachability;
	}
	
}
