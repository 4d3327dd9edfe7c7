/*
 * Holds the current social network adapter and forwards the host's resume and activity results to
 * it. Until an adapter is set both forwards do nothing; the class also builds the HTTP user agent
 * and reports whether dev servers are used.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.Intent;
import android.os.Build;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Logger;

/**
 * Keeps the current social network adapter. The engine makes the adapters through their public
 * constructors and picks one with NetworkAdapter.setCurrent(); the host's onResume and
 * onActivityResult are passed on to it.
 */
public class NetworkFactory {
	private NetworkAdapter currentAdapter = null;

	public NetworkFactory(ACountry activity) {
		Logger.info("[NetworkFactory] create factory");
	}

	/**
	 * Package-private, so only socnetapi code can swap the adapter; a later call replaces the
	 * earlier adapter, and passing null stops forwarding.
	 */
	void setCurrentAdapter(NetworkAdapter adapter) {
		Logger.info("[NetworkFactory] current adapter: " + adapter);
		currentAdapter = adapter;
	}

	public void onResume() {
		// Null before any adapter is chosen.
		if (currentAdapter != null)
			currentAdapter.onResume();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (currentAdapter != null)
			currentAdapter.onActivityResult(requestCode, resultCode, data);
	}

	public static String getHttpUserAgent() {
		// Gives "<package name> (Android <release>; <model>)", built from the system Build fields.
		return GameConfig.getPackageName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	// A build that the engine does not report as production uses the dev servers.
	public static boolean useDevServer() {
		return !GameMain.nativeIsProduction();
	}
}
