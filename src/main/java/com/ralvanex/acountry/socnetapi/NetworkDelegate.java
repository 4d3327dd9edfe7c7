/*
 * Base for social network delegates that keeps the host activity and defines the login callback.
 */
package com.ralvanex.acountry.socnetapi;

import com.ralvanex.acountry.ACountry;

/**
 * Base of the host-side social network delegates.
 */
public abstract class NetworkDelegate {
	protected ACountry activity;

	public interface LoginListener {
		void onComplete();
		void onError(int code);
	}

	protected NetworkDelegate(ACountry activity) {
		this.activity = activity;
	}
}
