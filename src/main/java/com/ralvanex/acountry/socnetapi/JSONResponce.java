/*
 * Carries one social network reply with its type and, for paged results, the next-page request as
 * an opaque object.
 */
package com.ralvanex.acountry.socnetapi;

import org.json.JSONObject;

/**
 * Result of a social network request: the parsed JSON or an error code (0 is no error), the
 * query type and, for paged results, the request for the next page.
 */
public class JSONResponce {
	/**
	 * Query types stored in type; a new result starts as UserProfileQuery.
	 */
	public static final int UserProfileQuery = 0;
	public static final int FriendsProfilesQuery = 1;
	public static final int FriendsProfilesQueryNextPage = 2;

	private JSONObject jsonObject = null;
	/**
	 * A new response starts as "no error" until setErrorCode is called.
	 */
	private int errorCode = NetworkAdapter.sqc_network_error_no_error;
	private int type = UserProfileQuery;
	/**
	 * Kept as Object so any network's request type can be stored; the caller casts it back.
	 */
	private Object nextPageRequest = null;

	public JSONObject getJSONObject() { return jsonObject; }
	public void setJSONObject(JSONObject jsonObject) { this.jsonObject = jsonObject; }

	public int getErrorCode() { return errorCode; }
	public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	public Object getNextPageRequest() { return nextPageRequest; }
	public void setNextPageRequest(Object nextPageRequest) { this.nextPageRequest = nextPageRequest; }
}
