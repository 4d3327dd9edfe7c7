/*
 * Turns one profile or a list of profiles into JSON text for native code. Both paths go through
 * toJSONObject, so a list holds one object per profile, and a null entry becomes {}.
 */
package com.ralvanex.acountry.socnetapi;

import com.ralvanex.acountry.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profiles as JSON for native code; the keys are the UserProfile field names and null fields
 * are left out. A null profile gives "{}".
 */
public class UserSerializer {
	public static String toJSON(UserProfile profile) {
		return toJSONObject(profile).toString();
	}

	public static String toJSON(List<UserProfile> profiles) {
		JSONArray array = new JSONArray();
		for (UserProfile profile : profiles)
			array.put(toJSONObject(profile));
		return array.toString();
	}

	/**
	 * org.json's put with a null value removes the key instead of storing null, which is why null
	 * fields are left out.
	 */
	private static JSONObject toJSONObject(UserProfile p) {
		JSONObject o = new JSONObject();
		// A null profile gives an empty object rather than failing.
		if (p == null)
			return o;
		try {
			o.put("userID", p.userID);
			o.put("userFirstName", p.userFirstName);
			o.put("userLastName", p.userLastName);
			o.put("userAlias", p.userAlias);
			o.put("gender", p.gender);
			o.put("avatar", p.avatar);
			o.put("country", p.country);
			o.put("email", p.email);
			o.put("trackingID", p.trackingID);
			o.put("inviteID", p.inviteID);
			o.put("isDefaultAvatar", p.isDefaultAvatar);
			o.put("inGame", p.inGame);
			o.put("isTemporaryUserID", p.isTemporaryUserID);
			o.put("canBeInvited", p.canBeInvited);
		} catch (JSONException e) {
			Logger.error("[UserSerializer] " + e.getMessage());
		}
		return o;
	}
}
