/*
 * Reports an install to the AdFonic tracker once per installation. On start, a background task
 * checks a private preferences flag. If the flag is unset, it sends a GET request built from the
 * package name and the device's Android ID. It sets the flag only when the reply is HTTP 200, so
 * any other status or an exception leaves the flag unset and the request is tried again on a later
 * start.
 */
package com.ralvanex.acountry.advertising.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingService;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.net.HttpURLConnection;

public class AdFonicService extends AdvertisingService {
	private static final String SERVICE_NAME = "AdFonic";
	private static final String PREFS_PACKAGE = "com.adfonic";
	private static final String SERVICE_URL = "http://tracker.adfonic.net/is/%s/%s";
	private static final String INSTALL_TRACKED = "INSTALL_TRACKED";

	public AdFonicService(ACountry app){
		super(app, SERVICE_NAME);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The request runs in an AsyncTask because Android does not allow network I/O on the main
		// thread. onStart returns before the request finishes.
		new AsyncTask<Void,Void,Void>() {
			protected Void doInBackground(Void... params) {
				try {
					SharedPreferences prefs = country.getSharedPreferences(PREFS_PACKAGE, Context.MODE_PRIVATE);

					// Only the presence of the value is checked: any stored string counts as
					// already tracked.
					String tracked = prefs.getString(INSTALL_TRACKED, null);
					if (tracked == null) {
						String android_id = Settings.Secure.getString(country.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
						String package_name = country.getPackageName();

						HttpClient client = country.getDefaultHttpClient(); 
						HttpContext localContext = new BasicHttpContext();               
						// The package name fills the first %s and the Android ID fills the second,
						// giving one path segment each.
						String url = String.format(SERVICE_URL, package_name, android_id);
						HttpGet get = new HttpGet(url);
						HttpResponse response = client.execute(get, localContext);

						if ((response != null) && (response.getStatusLine() != null)) {
							if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
								SharedPreferences.Editor editor = country.getSharedPreferences(PREFS_PACKAGE, Context.MODE_PRIVATE).edit();
								editor.putString(INSTALL_TRACKED, Boolean.TRUE.toString());
								editor.commit();
							}
						}
					}
				} catch (Exception e) {
					Logger.error("[AdFonic] onStart: exception " + e.toString());
				}
				return null;
			}
		}.execute();
	}
}
