/*
 * Connects the app's NetworkAdapter contract to the Facebook SDK and Graph API: login, the user's
 * own profile, paged friend lists, app requests, invites, bulk profile lookups and permission
 * checks. Login runs through the delegate, then a profile request for "me", a location request and
 * a background tracking-id task, whose onPostExecute calls onLoginComplete, which in turn fetches
 * the app namespace. Friends are loaded 100 per page, and getNextProfiles chains itself until no
 * next page remains, appending into the inherited friendsProfiles list. App requests are cached in
 * a four-level nested map that getRequests flattens to JSON and removeSocialRequest checks before
 * deleting. Most results reach the inherited on*Complete and on*Error callbacks from asynchronous
 * Graph request callbacks.
 */
package com.ralvanex.acountry.socnetapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;

import com.facebook.AccessToken;
import com.facebook.AccessToken.AccessTokenRefreshCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequest.Callback;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Globals;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.socnetapi.FacebookDelegate.LoginListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public operations return a boolean only to say whether work was started; the real outcome
 * arrives later through the inherited callbacks, usually from a GraphRequest callback.
 */
public class FacebookAdapter extends NetworkAdapter {

	private final static String FACEBOOK_KEY   = "facebook_adapter";
	private final static String APPID_VALUE = "app_id";
	private final static String APPID_DEFAULT = "";

	/**
	 * Shared by every instance so invite-token nonces come from one cryptographic generator.
	 */
	private static final SecureRandom inviteRandom = new SecureRandom();

	/**
	 * Taken from the activity in the constructor; login state, permissions, app id and incoming
	 * social requests are all delegated to it.
	 */
	private FacebookDelegate facebookDelegate = null;
	/**
	 * Replaced on every login call; the login listener's onComplete runs whichever task is current
	 * at that moment.
	 */
	private ProfileRequestTask user_profile_task;
	private ProfileRequestTask friends_request_task;
	/**
	 * Filled asynchronously by fetchCanvas from the app object's "namespace" field; it stays unset
	 * until that request succeeds.
	 */
	private String facebook_app_canvas;
	/**
	 * Kept so that a LOGIN_RECOVERABLE Graph error during a profile or friends query can rerun
	 * login with the same URL.
	 */
	private String authenticate_server_url;
	/**
	 * Nested as sender id -> type -> name -> request id -> field map (with keys "data",
	 * "kt_track_inr" and "kt_u"). It is null until the first parse and is replaced wholesale by
	 * each parseApprequestsResponse call.
	 */
	HashMap<String, Object> apprequests;

	/**
	 * The delegate must be fetched here, because almost every method calls it without a null
	 * check.
	 */
	public FacebookAdapter(ACountry activity, NetworkFactory factory) {
		super(activity, factory);

		facebookDelegate = activity.getFacebookDelegate();
		Logger.info("[FACEBOOK] create adapter");
	}

	@Override
	public void deInit() {
	}

	/**
	 * Generates invite token for 3rd party users
	 * @param uid 3rd party id
	 * @return invite token string
	 */
	private String generateInviteToken(String uid) {
		// Null or empty ids give an empty token. Otherwise a random nonce in [0,
		// Integer.MAX_VALUE) is appended to the id before hashing, so repeated calls for one id
		// give different tokens. For uid "abc" and nonce 7, h = md5("abc7"), and the token is h
		// followed by md5(h + the fixed salt string).
		if (uid == null || TextUtils.isEmpty(uid))
			return new String();

		int nonce = inviteRandom.nextInt(Integer.MAX_VALUE);
		String uidWithNonce = String.format("%s%d", uid, nonce);
		String baseString = md5(uidWithNonce);
		final String inviteTokenBaseStr = String.format("%s%s", baseString, "INVITE_TOKEN_SALT_PLACEHOLDER");
		return String.format("%s%s", baseString, md5(inviteTokenBaseStr));
	}

	/**
	 * The result is a query string with a leading '?'. parseApprequestsResponse later reads type,
	 * name and client back out of it. For client "X9" it yields
	 * "?type=invite&name=invite_friend_direct&client=X9".
	 */
	private String generateInviteData(String client) {
		if (client == null || TextUtils.isEmpty(client))
			return new String();

		final String data = String.format("?type=invite&name=invite_friend_direct&client=%s", client);

		Logger.info("[FACEBOOK] invite data " + data);
		return data;
	}

	@Override
	public int getFlags() {
		return 340;
	}

	@Override
	public String getRequests() {
		// Each cached request becomes a 7-element array of single-key objects, in the fixed order
		// user_id, type, name, id, data, kt_track_inr, kt_u. All these arrays are collected into
		// one top-level array. HashMap iteration means the order of requests in that array is
		// arbitrary.
		Logger.info("[FACEBOOK] getRequests size " + apprequests.size());
		JSONArray mainJSONArray = new JSONArray();
		try {
			int key_count=0;
			for (Map.Entry<String, Object> fromUserIdMapEntry : apprequests.entrySet()) {
				String fromUserId = fromUserIdMapEntry.getKey();

				for (Map.Entry<String, Object> typedRequestsEntry : ((HashMap<String, Object>)fromUserIdMapEntry.getValue()).entrySet()) {
					String type = typedRequestsEntry.getKey();

					for (Map.Entry<String, Object> namedRequestsEntry : ((HashMap<String, Object>)typedRequestsEntry.getValue()).entrySet()) {
						String name = namedRequestsEntry.getKey();

						for (Map.Entry<String, Object> requestEntry : ((HashMap<String, Object>)namedRequestsEntry.getValue()).entrySet()) {
							String  requestId = requestEntry.getKey();
							HashMap<String, String> request = (HashMap<String, String>) requestEntry.getValue();

							if (requestId == null)
								continue;

							// Optional fields can be missing from the cache. org.json's put with a
							// null value stores nothing, so those slots become empty objects {}.
							String data = request.get("data");

							JSONArray requestFields = new JSONArray();
							JSONObject key0 = new JSONObject();
							key0.put("user_id", fromUserId);

							JSONObject key1 = new JSONObject();
							key1.put("type", type);

							JSONObject key2 = new JSONObject();
							key2.put("name", name);

							JSONObject key3 = new JSONObject();
							key3.put("id", requestId);

							JSONObject key4 = new JSONObject();
							key4.put("data", data);

							String track_int = request.get("kt_track_inr");
							JSONObject key5 = new JSONObject();
							key5.put("kt_track_inr", track_int);

							String kt_u = request.get("kt_u");
							JSONObject key6 = new JSONObject();
							key6.put("kt_u", kt_u);

							requestFields.put(0, key0);
							requestFields.put(1, key1);
							requestFields.put(2, key2);
							requestFields.put(3, key3);
							requestFields.put(4, key4);
							requestFields.put(5, key5);
							requestFields.put(6, key6);

							// key_count keeps the outer indices contiguous (0, 1, 2, ...) across
							// all nesting levels.
							mainJSONArray.put(key_count, requestFields);
							key_count++;
						}
					}
				}
			}
		} catch (final JSONException e) {
			// A JSONException ends all four loops at once; the requests built so far are still
			// returned.
			Logger.error("[FACEBOOK] getRequests error:" + e.toString());
		}
		return mainJSONArray.toString();
	}

	@Override
	public boolean queryRequests () {
		// A false return means nothing was sent. A true return means the Graph call is in flight,
		// and the result comes through onQueryRequestsComplete or onQueryRequestsError.
		if (!isLogged())
			return false;

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null)
			return false;

		Bundle params = new Bundle();

		// Each Graph request in this class is preceded by onRequestCreated with a label for that
		// request.
		onRequestCreated("me/apprequests");
		new GraphRequest(accessToken, "me/apprequests", params, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				Logger.info("[FACEBOOK] fetchAppRequest onCompleted with response");

				JSONObject jsonObject = response.getJSONObject();
				FacebookRequestError error = response.getError();

				if (error != null || jsonObject == null) {
					Logger.error("[FACEBOOK] fetchAppRequest error fetching apprequests");
					onQueryRequestsError(sqc_network_error_socnet_error);
					return;
				}

				// The cache is rebuilt before the completion callback fires, so a listener calling
				// getRequests from it sees the fresh data.
				parseApprequestsResponse(jsonObject);

				onQueryRequestsComplete();
			}
		}).executeAsync();

		return true;
	}

	@Override
	public void setAppID(String appid) {
		// The id must reach both the superclass and the delegate, which keeps its own copy for the
		// SDK login.
		super.setAppID(appid);
		facebookDelegate.setAppID (appid);
	}

	@Override
	public boolean isLogged() {
		return facebookDelegate.isLogged();
	}

	@Override
	public boolean login(String authenticate_server_url) {
		// This always returns true; success is reported only after the profile, location and
		// tracking-id chain ends in onLoginComplete.
		Logger.info("[FACEBOOK] start login");
		user_profile_task = new ProfileRequestTask();
		this.authenticate_server_url = authenticate_server_url;

		facebookDelegate.login(new LoginListener() {
			@Override
			public void onError (final int _error) {
				// The delegate's last-login state is reset on every outcome (error, complete and
				// cancel), so a later login starts clean.
				FacebookDelegate.resetLastLoginState();
				Logger.error("[FACEBOOK] Login facebook error: " + _error);

				// The error is posted through a Handler with a 1 ms delay rather than reported
				// inline, so it runs on a later pass of the current thread's looper, after the
				// delegate's listener call has returned.
				final Handler handler = new Handler ();
				handler.postDelayed (new Runnable () {
					public void run () {
						onLoginError (_error);
					}
				}, 1);
			}

			@Override
			public void onComplete () {
				FacebookDelegate.resetLastLoginState();
				Logger.info("[FACEBOOK] login complete");
				// The exact single query "me" is what makes ProfileRequestTask add the email field
				// and tag the result as a user profile query.
				user_profile_task.execute(new String[] {"me"});
			}

			@Override
			public void onCancel() {
				FacebookDelegate.resetLastLoginState();
				Logger.error("[FACEBOOK] Login facebook cancel");

				final Handler handler = new Handler ();
				handler.postDelayed (new Runnable () {
					public void run () {
						onLoginError(sqc_network_error_dialog_canceled);
					}
				}, 1);
			}
		}, useDevServer());
		return true;
	}

	@Override
	public boolean logout() {
		Logger.info("[FACEBOOK] start logout");

		// Without a current token nothing is logged out and a general failure is reported; the
		// return value is true either way.
		if (AccessToken.getCurrentAccessToken() != null) {
			facebookDelegate.logout();
			onLogoutComplete();
		} else {
			onLogoutError(Globals.sqc_network_error_general_failure);
		}
		return true;
	}

	@Override
	public void onLoginComplete () {
		Logger.info("[FACEBOOK] login complete");
		super.onLoginComplete();

		fetchCanvas();
	}

	/**
	 * Requests the app object itself, using the token's application id as the graph path. On error
	 * facebook_app_canvas keeps its previous value; optString yields "" when "namespace" is
	 * absent.
	 */
	public void fetchCanvas() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			return;
		}

		Bundle params = new Bundle();
		onRequestCreated("fetchCanvas");
		new GraphRequest(accessToken, accessToken.getApplicationId(), params, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				Logger.info("[FACEBOOK] fetch app canvas onCompleted");

				JSONObject jsonObject = response.getJSONObject();
				FacebookRequestError error = response.getError();

				if (error != null || jsonObject == null) {
					Logger.error("[FACEBOOK] fetchAppRequest error fetching apprequests");
				}
				else {
					facebook_app_canvas = jsonObject.optString("namespace");
					if (facebook_app_canvas == null || facebook_app_canvas.length() == 0) {
						Logger.error("[FACEBOOK] fetch app canvas, canvas is empty");
					}
				}
			}
		}).executeAsync();
	}

	public void parseApprequestsResponse (JSONObject json) {
		// The new map is created before anything is read, so a response without "data" still
		// clears the old cache and leaves it empty.
		apprequests = new HashMap<String, Object>();
		JSONArray jsonArray;
		try {
			jsonArray = json.getJSONArray("data");
		} catch (JSONException e) {
			Logger.error("[FACEBOOK] fetchAppRequest getJSONArray(\"data\"): " + e.getMessage());
			return;
		}
		Logger.info("[FACEBOOK] fetchAppRequest jsonArray data: " + jsonArray.toString());

		String fromUserId = "";
		String type = "";
		String name = "";
		String requestId = "";

		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject request;
			try {
				request = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				Logger.error("[FACEBOOK] fetchAppRequest error get request: " + e.getMessage());
				continue;
			}
			try {
				Logger.info("[FACEBOOK] fetchAppRequest request: " + request.toString());
				// Entries are skipped in turn when they lack an id, an application object or an
				// application id, or a sender id or data. They are also skipped when their
				// application id differs from the current token's. Only what survives all checks
				// enters the cache.
				requestId = request.optString("id");
				if (requestId.length() == 0) {
					Logger.verbose("[FACEBOOK] fetchAppRequest requestId(id) is empty");
					continue;
				}

				JSONObject applicationDict = request.optJSONObject("application");
				if (applicationDict == null) {
					Logger.verbose("[FACEBOOK] fetchAppRequest appDict(application) is empty");
					continue;
				}
				Logger.verbose("[FACEBOOK] fetchAppRequest appDict(application): " + applicationDict.toString());

				String applicationId = applicationDict.optString("id");
				if (applicationId.length() == 0) {
					Logger.verbose("[FACEBOOK] fetchAppRequest appDict(id) is empty");
					continue;
				}
				Logger.verbose("[FACEBOOK] fromUserId appDict(id): " + applicationId.toString());
				// If there is no current token, this line throws; the generic catch below logs it
				// and the entry is skipped.
				if (applicationId.compareTo(AccessToken.getCurrentAccessToken().getApplicationId()) != 0) {
					continue;
				}

				JSONObject fromUserIdDict = request.optJSONObject("from");
				if (fromUserIdDict == null) {
					Logger.verbose("[FACEBOOK] fromUserId fromUserIdDict is empty");
					continue;
				}
				Logger.verbose("[FACEBOOK] fetchAppRequest fromUserIdDict: " + fromUserIdDict.toString());

				fromUserId = fromUserIdDict.optString("id");
				if (fromUserId.length() == 0) {
					Logger.verbose("[FACEBOOK] fetchAppRequest fromUserId(id) is empty");
					continue;
				}
				Logger.verbose("[FACEBOOK] fetchAppRequest fromUserId(id): " + fromUserId.toString());

				String requestData = request.optString("data");
				if (requestData.length() == 0) {
					Logger.verbose("[FACEBOOK] fetchAppRequest request(data) is empty");
					continue;
				}
				Logger.verbose("[FACEBOOK] fetchAppRequest request(data): " + requestData.toString());

				// The data string is prefixed with a dummy host so that Uri can parse it as a
				// query. For "?type=invite&name=invite_friend_direct&client=X9" this gives type
				// "invite", name "invite_friend_direct" and client "X9". Data without a leading
				// '?' yields no query, so type is null and the entry is skipped.
				String url = "http://localhost/" + requestData;
				Uri url_data = Uri.parse(url);

				type = url_data.getQueryParameter("type");
				name = url_data.getQueryParameter("name");
				String clientData = url_data.getQueryParameter("client");
				String track_int = url_data.getQueryParameter("kt_track_inr");
				String kt_u = url_data.getQueryParameter("kt_u");

				if (type == null) {
					Logger.verbose("[FACEBOOK] fetchAppRequest type is empty");
					continue;
				}

				if (name == null) {
					Logger.verbose("[FACEBOOK] fetchAppRequest name is empty");
					continue;
				}

				Logger.verbose("[FACEBOOK] fetchAppRequest type: " + type);
				Logger.verbose("[FACEBOOK] fetchAppRequest name: " + name);

				// Each missing level is created on demand. A request id seen twice reuses its
				// inner map, and any fields present in the later entry overwrite the earlier ones.
				HashMap<String, Object> userRequests = (HashMap<String, Object>) apprequests.get(fromUserId);
				if (userRequests == null) {
					userRequests = new HashMap<String, Object>();
					apprequests.put(fromUserId, userRequests);
					Logger.verbose("[FACEBOOK] userRequests is empty");
				}

				HashMap<String, Object> typedRequests = (HashMap<String, Object>) userRequests.get(type);
				if (typedRequests == null) {
					typedRequests = new HashMap<String, Object>();
					userRequests.put(type, typedRequests);
					Logger.verbose("[FACEBOOK] typedRequests is empty");
				}

				HashMap<String, Object> namedRequests = (HashMap<String, Object>) typedRequests.get(name);
				if (namedRequests == null) {
					namedRequests = new HashMap<String, Object>();
					typedRequests.put(name, namedRequests);
					Logger.verbose("[FACEBOOK] namedRequests is empty");
				}

				HashMap<String, String> currentRequest = (HashMap<String, String>) namedRequests.get(requestId);
				if (currentRequest == null) {
					currentRequest = new HashMap<String, String>();
					namedRequests.put(requestId, currentRequest);
					Logger.verbose("[FACEBOOK] idRequests is empty");
				}

				// The optional fields are stored only when present. A request carrying just type
				// and name ends up with an empty field map, which removeSocialRequest later
				// refuses to delete.
				if (clientData != null) {
					Logger.verbose("[FACEBOOK] get client_data from request: " + clientData);
					currentRequest.put("data", clientData);
				}

				if (track_int != null) {
					Logger.verbose("[FACEBOOK] get kt_track_inr from request: " + track_int);
					currentRequest.put("kt_track_inr", track_int);
				}

				if (kt_u != null) {
					Logger.verbose("[FACEBOOK] get kt_u from request: " + kt_u);
					currentRequest.put("kt_u", kt_u);
				}

				Logger.verbose("[FACEBOOK] added apprequest, fromUserId: " + fromUserId + " / type: " + type + " / name: " + name + " / requestId: " + requestId);
				Logger.verbose("[FACEBOOK] apprequests size is : " + apprequests.size());
			} catch (Exception e) {
				Logger.verbose("[FACEBOOK] fetchAppRequest error parse request: " + e.getMessage());
			}
		}
	}

	@Override
	public HashMap<String, String> getSocialRequest(boolean mark_as_consumed) {
		return facebookDelegate.getSocialRequest(mark_as_consumed);
	}

	@Override
	public String getTargetUrl() {
		return facebookDelegate.getTargetUrl();
	}

	@Override
	public boolean removeSocialRequest (HashMap<String, String> request) {
		// Return convention: false when the cache, the user profile or the matching cached entry
		// is missing. True when the request's own fields are unusable (null type, name or id, or a
		// user id starting with '-'), or when the delete has been issued.
		if(apprequests == null) {
			Logger.info("[FACEBOOK] removeSocialRequest is null");
			return false;
		}

		if(apprequests.isEmpty()) {
			Logger.info("[FACEBOOK] removeSocialRequest is empty");
			return false;
		}

		if(getUserProfile() == null) {
			Logger.error("[FACEBOOK] removeSocialRequest getUserProfile is empty");
			return false;
		}

		if (getUserProfile().userID == null) {
			Logger.error("[FACEBOOK] removeSocialRequest userId is null");
			return false;
		}

		// The keys read here (user_id, type, name, id) are the same ones getRequests writes, so an
		// entry from that JSON, turned back into a map, can be passed in.
		String fromUserId = request.get ("user_id");
		if (fromUserId.length () > 0 && fromUserId.charAt (0) == '-') {
			Logger.error("[FACEBOOK] removeSocialRequest fromUserId invalid, removeSocialRequest fail: " + fromUserId);
			return true;
		}

		String type = request.get ("type");
		if (type == null) {
			Logger.error("[FACEBOOK] removeSocialRequest type is null");
			return true;
		}

		Logger.info("[FACEBOOK] removeSocialRequest type: " + type);

		String name = request.get ("name");
		if (name == null) {
			Logger.error("[FACEBOOK] removeSocialRequest name is null");
			return true;
		}

		Logger.info("[FACEBOOK] removeSocialRequest name: " + name);

		String requestId = request.get ("id");
		if (requestId == null) {
			Logger.error("[FACEBOOK] removeSocialRequest request id is null");
			return true;
		}

		HashMap<String, Object> requests = (HashMap<String, Object>) apprequests.get (fromUserId);
		if (requests == null) {
			Logger.error("[FACEBOOK] removeSocialRequest requests is null");
			return false;
		}

		HashMap<String, Object> typedRequests = (HashMap<String, Object>) requests.get (type);
		if (typedRequests == null) {
			Logger.error("[FACEBOOK] removeSocialRequest typedRequests is null");
			return false;
		}

		HashMap<String, Object> namedRequests = (HashMap<String, Object>) typedRequests.get (name);
		if (namedRequests == null) {
			Logger.error("[FACEBOOK] removeSocialRequest namedRequests is null");
			return false;
		}

		if (namedRequests.size () == 0){
			Logger.error("[FACEBOOK] removeSocialRequest namedRequests size is 0");
			return false;
		}

		HashMap<String, String> idRequests = (HashMap<String, String>) namedRequests.get(requestId);
		if (idRequests == null) {
			Logger.error("[FACEBOOK] removeSocialRequest idRequests is null");
			return false;
		}

		// An entry whose field map is empty (no data, kt_track_inr or kt_u was stored) is not
		// deleted.
		if (idRequests.size () == 0){
			Logger.error("[FACEBOOK] removeSocialRequest idRequests size is 0");
			return false;
		}

		ArrayList<String> request_ids = new ArrayList<String> ();
		request_ids.add (requestId);
		// A null user id makes removeAppRequest delete by the bare request id. The local cache
		// entry is not removed here, and the outcome of the delete is only logged.
		removeAppRequest(request_ids, null);

		return true;
	}

	/**
	 * Issues one DELETE per id. With a user id, the graph path becomes "<requestId>_<userId>", so
	 * "111" and "222" give "111_222". Errors are logged, not reported.
	 */
	private void removeAppRequest(ArrayList<String> requestIds, String userId) {

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken == null) {
			Logger.error("[FACEBOOK] fetchAppRequest getActiveSession() == null !");
			return;
		}

		for (String requestId : requestIds)
		{
			if (userId != null)
				requestId = String.format("%s_%s", requestId, userId);

			Bundle params = new Bundle();
			onRequestCreated("removeAppRequests");
			new GraphRequest(accessToken, requestId, params, HttpMethod.DELETE, new Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					FacebookRequestError error = response.getError();

					if (error != null) {
						Logger.error("[FACEBOOK] delete apprequest error");
					} else {
						Logger.info("[FACEBOOK] fetchAppRequest onCompleted with response: " + response);
						Logger.info("[FACEBOOK] onCompleted delete apprequest");
					}
				}
			}).executeAsync();
		}
	}

	@Override
	public boolean queryFriends() {
		Logger.debug("[FACEBOOK] query friends..");

		friends_request_task = new ProfileRequestTask();
		friends_request_task.execute(new String[] {"me/friends"});

		return true;
	}

	@Override
	public boolean isUserFriendsPermissionSupported () {
		Logger.debug("[FACEBOOK] isUserFriendsPermissionSupported");
		return true;
	}

	@Override
	public boolean checkUserFriendsPermission () {
		Logger.debug("[FACEBOOK] checkUserFriendsPermission");
		checkUserFriendsPermissionComplite();
		return true;
	}

	@Override
	public boolean queryUserFriendsPermission () {
		Logger.debug("[FACEBOOK] queryUserFriendsPermission");

		facebookDelegate.requestReadPermissions (new LoginListener () {
			@Override
			public void onComplete() {
				onQueryUserFriendsPermissionComplete ();
			}

			@Override
			public void onCancel() {
				// A cancel with no token at all is reported as a canceled dialog; a cancel while a
				// token exists is reported with code 0.
				if(AccessToken.getCurrentAccessToken() == null) {
					onQueryUserFriendsPermissionError(sqc_network_error_dialog_canceled);
				} else {
					onQueryUserFriendsPermissionError(0);
				}
			}

			@Override
			public void onError(int errorCode) {
				onQueryUserFriendsPermissionError(errorCode);
			}
		});
		return true;
	}

	/**
	 * The token is refreshed first, so that the delegate's permission check sees the granted set
	 * as the server now reports it. A missing or expired token reports error 0 without any network
	 * call.
	 */
	public void checkUserFriendsPermissionComplite() {
		Logger.debug("[FACEBOOK] checkUserFriendsPermissionComplite");

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null && !accessToken.isExpired()) {
			AccessToken.refreshCurrentAccessTokenAsync(new AccessTokenRefreshCallback() {
				@Override
				public void OnTokenRefreshFailed(FacebookException exception) {
					Logger.error("[FACEBOOK] OnTokenRefreshFailed "+ exception.toString());
					onCheckUserFriendsPermissionError(0);
				}

				@Override
				public void OnTokenRefreshed(AccessToken refreshToken) {
					Logger.debug("[FACEBOOK] OnTokenRefreshed");
					if (facebookDelegate.isReadPermissionsGranted()) {
						onCheckUserFriendsPermissionComplete();
					} else {
						onCheckUserFriendsPermissionError(0);
					}
				}
			});
		} else {
			Logger.error("[FACEBOOK] accessToken isExpired ");
			onCheckUserFriendsPermissionError(0);
		}
	}

	public void checkUserFriendsPermissionError(int error) {
		Logger.debug("[FACEBOOK] checkUserFriendsPermissionError");
		onCheckUserFriendsPermissionError(error);
	}

	/**
	 * Not an AsyncTask: execute runs on the caller's thread and only builds and starts an
	 * asynchronous POST to "feed".
	 */
	private class FacebookInviteFriendTask {

		public void execute(String[] params) {
			String strUserId = "";
			String strMessage = "";

			// Fewer than two params leave both the target id and the message empty.
			if (params.length >= 2) {
				strUserId = params[0];
				strMessage = params[1];
			}

			final Bundle inviteParams = new Bundle();
			inviteParams.putString("id", strUserId);
			inviteParams.putString("message", strMessage);

			// Only targets whose id is not a positive number get the invite data. It is built from
			// the current user's invite id, so the user profile must already be loaded.
			if(!checkUID(strUserId)) {
				final String data = generateInviteData(getUserProfile().getInviteID());
				if (!TextUtils.isEmpty (data))
					inviteParams.putString ("data", data);
			}

			Logger.info("[FACEBOOK] FacebookInviteFriendTask request with strUserId: " + strUserId + " strMessage: " + strMessage);

			onRequestCreated("feed");
			new GraphRequest(AccessToken.getCurrentAccessToken(), "feed", inviteParams, HttpMethod.POST, new Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					JSONResponce jsonResponce = new JSONResponce();
					JSONObject jsonObject = response.getJSONObject();
					FacebookRequestError error = response.getError();

					if (error == null && jsonObject != null) {
						String responceStrig =  jsonObject.toString();

						Logger.info("[FACEBOOK] FacebookInviteFriendTask request complete with answer: " + response);

						// Strips a newline that directly follows a quote, then reparses. The same
						// cleanup is applied to the profile and next-page responses.
						String cleanedResponse = responceStrig.replaceAll("\"\n", "\"");
						try {
							JSONObject answer = new JSONObject(cleanedResponse);

							jsonResponce.setJSONObject(answer);
						} catch (JSONException e) {
							jsonResponce.setErrorCode(sqc_network_error_json_parse_error);
							Logger.error("[FACEBOOK] response replace error: " + e.getMessage());
						}
					} else
					if (error != null) {
						Logger.error("[FACEBOOK] FacebookInviteFriendTask error: " + error.getErrorMessage());
						jsonResponce.setErrorCode(sqc_network_error_socnet_error);
					}

					onInviteFriendExecute(jsonResponce);
				}
			}).executeAsync();
		}
	}

	/**
	 * Success needs the no-error code and a body. An "error" object inside the body is still a
	 * failure, reported with its error_code, or 0 when that is absent.
	 */
	public void onInviteFriendExecute(JSONResponce jsonResponce) {
		if (jsonResponce.getErrorCode() == sqc_network_error_no_error && jsonResponce.getJSONObject() != null) {
			Logger.debug ("[FACEBOOK] invite friend result: " + jsonResponce.getJSONObject().toString());

			JSONObject answer = jsonResponce.getJSONObject();

			JSONObject error = answer.optJSONObject("error");
			if(error != null) {
				onInviteFriendError(error.optInt("error_code"));
			} else {
				onInviteFriendComplete();
			}
		} else {
			onInviteFriendError(jsonResponce.getErrorCode());
		}
	}

	@Override
	public boolean inviteFriend(String id, String message) {
		if (!this.isLogged())
			return false;

		Logger.debug ("[FACEBOOK] invite friend message: " + message);
		new FacebookInviteFriendTask().execute(new String[] {id, message});

		return true;
	}

	private class ProfileRequestTask {

		/**
		 * Handles both the "me" login query and the "me/friends" first page. Email is requested
		 * only for the exact single query "me", and friends are limited to 100 per page.
		 */
		public void execute(final String[] query) {

			final Bundle requestParams = new Bundle();
			String requestValues = "id,first_name,last_name,gender,picture.type(large),name,location";
			if(query.length == 1 && query[0].compareTo("me") == 0) {
				requestValues += ",email";
			}

			Logger.info("[FACEBOOK] ProfileRequestTask request values: " + requestValues);

			requestParams.putString("fields", requestValues);
			String graphAPIQuery = query[0];
			if(query[0].compareTo("me/friends") == 0) {
				requestParams.putString("limit", "100");
			}
			onRequestCreated(graphAPIQuery);
			// A null method is passed, which the SDK treats as GET.
			new GraphRequest(AccessToken.getCurrentAccessToken(), graphAPIQuery, requestParams, null, new Callback() {
				@Override
				public void onCompleted(GraphResponse response) {

					Logger.info("[FACEBOOK] ProfileRequestTask onCompleted");

					JSONResponce jsonResponce = new JSONResponce();
					if(query[0].compareTo("me") == 0) {
						jsonResponce.setType(JSONResponce.UserProfileQuery);
					} else if(query[0].compareTo("me/friends") == 0) {
						jsonResponce.setType(JSONResponce.FriendsProfilesQuery);
					}

					JSONObject jsonObject = response.getJSONObject();
					FacebookRequestError error =  response.getError();
					if(jsonObject != null && error == null) {
						try {
							// total_count is read only for logging; a response without a summary
							// just logs the exception message and continues.
							JSONObject totalCountObj = jsonObject.getJSONObject("summary");
							long totalCount = totalCountObj.getLong("total_count");
							Logger.info("[FACEBOOK] ProfileRequestTask response total count: " + totalCount);
						} catch (JSONException e) {
							Logger.info("[FACEBOOK] ProfileRequestTask response total count: " + e.getMessage());
						}

						String responceStrig = jsonObject.toString();
						if(!TextUtils.isEmpty(responceStrig)) {
							Logger.info("[FACEBOOK] ProfileRequestTask request complete with query:" + query[0] + " request answer: " + response);
							String cleanedResponse = responceStrig.replaceAll("\"\n", "\"");
							try {
								JSONObject answer = new JSONObject(cleanedResponse);
								jsonResponce.setJSONObject(answer);
								// The SDK's next-page request is stored so that
								// onFriendsRequestExecute can chain getNextProfiles with it.
								GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
								if(nextRequest != null) {
									jsonResponce.setNextPageRequest(nextRequest);
								}
							} catch (JSONException e) {
								jsonResponce.setErrorCode(sqc_network_error_json_parse_error);
								Logger.error("[FACEBOOK] ProfileRequestTask response replace error: " + e.getMessage());
							} catch (Exception e) {
								jsonResponce.setErrorCode(sqc_network_error_socnet_error);
								Logger.error("[FACEBOOK] ProfileRequestTask error: " + e.getMessage());
							}
						} else {
							jsonResponce.setErrorCode(sqc_network_error_json_parse_error);
							Logger.error("[FACEBOOK] ProfileRequestTask response with empty data");
						}
					} else if(error != null) {
						Logger.error("[FACEBOOK] ProfileRequestTask request error with query:" + query[0] + " error: " + error.getErrorMessage() + ", category: " + error.getCategory().toString());
						// OTHER maps to a transport failure. LOGIN_RECOVERABLE clears the token
						// and restarts login with the saved URL, then returns, so no result
						// callback is made for this query. Any other category maps to a generic
						// social network error.
						if(error.getCategory() == FacebookRequestError.Category.OTHER) {
							jsonResponce.setErrorCode(sqc_network_error_transport_failure);
						} else if(error.getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
							Logger.error("[FACEBOOK] try to reset access token and relogin...");
							AccessToken.setCurrentAccessToken(null);
							login(authenticate_server_url);
							return;
						} else {
							jsonResponce.setErrorCode(sqc_network_error_socnet_error);
						}
					}

					// If the handler throws, the failure is reported as a friends error or a login
					// error, depending on the response type.
					try {
						onFriendsRequestExecute(jsonResponce);
					} catch (Exception e) {
						Logger.error("[FACEBOOK] onFriendsRequestExecute exception");
						if(jsonResponce.getType() == JSONResponce.FriendsProfilesQuery) {
							onQueryFriendsError(jsonResponce.getErrorCode());
						} else {
							onLoginError(jsonResponce.getErrorCode());
						}
					}
				}
			}).executeAsync();
		}
	}

	/**
	 * Reuses the request the SDK built for the next page, replacing its callback. Handling mirrors
	 * ProfileRequestTask, except that the response type is fixed by the caller.
	 */
	private void getNextProfiles(GraphRequest nextRequestn, final int responseType) {
		onRequestCreated("getNextProfiles");
		nextRequestn.setCallback(new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				Logger.info("[FACEBOOK] getNextProfiles for 100 users");

				JSONResponce jsonResponce = new JSONResponce();
				jsonResponce.setType(responseType);

				JSONObject jsonObject = response.getJSONObject();
				FacebookRequestError error =  response.getError();

				if(jsonObject != null && error == null) {
					String responceStrig = jsonObject.toString();
					if(!TextUtils.isEmpty(responceStrig)) {

						Logger.info("[FACEBOOK] getNextProfiles request answer: " + response);
						String cleanedResponse = responceStrig.replaceAll("\"\n", "\"");
						try {
							JSONObject answer = new JSONObject(cleanedResponse);
							jsonResponce.setJSONObject(answer);

							GraphRequest nextRequestn = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
							if(nextRequestn != null) {
								jsonResponce.setNextPageRequest(nextRequestn);
							}

						} catch (JSONException e) {
							jsonResponce.setErrorCode(sqc_network_error_json_parse_error);
							Logger.error("[FACEBOOK] getNextProfiles response replace error: " + e.getMessage());
						} catch (FacebookException e) {
							jsonResponce.setErrorCode(sqc_network_error_socnet_error);
							Logger.error("[FACEBOOK] getNextProfiles response facebook exception: " + e.getMessage());
						}
					} else {
						jsonResponce.setErrorCode(sqc_network_error_json_parse_error);
						Logger.error("[FACEBOOK] getNextProfiles response with empty data");
					}
				} else if(error != null) {
					Logger.error("[FACEBOOK] getNextProfiles request error" + error.getErrorMessage() + ", category: " + error.getCategory().toString());
					if(error.getCategory() == FacebookRequestError.Category.OTHER) {
						jsonResponce.setErrorCode(sqc_network_error_transport_failure);
					} else if(error.getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
						Logger.error("[FACEBOOK] try to reset access token and relogin...");
						AccessToken.setCurrentAccessToken(null);
						login(authenticate_server_url);
						return;
					} else {
						jsonResponce.setErrorCode(sqc_network_error_socnet_error);
					}
				}

				try {
					onFriendsRequestExecute(jsonResponce);
				} catch (Exception e) {
					Logger.error("[FACEBOOK] getNextProfilese exception");
					onQueryFriendsError(jsonResponce.getErrorCode());
				}
			}
		});
		nextRequestn.executeAsync();
	}

	/**
	 * Appends to friendsProfiles and returns how many profiles were added. Profiles whose id is
	 * not a positive number get a fresh invite token and are flagged as temporary. An entry that
	 * fails to parse is logged and skipped.
	 */
	private int addFriendsProfiles(JSONResponce jsonResponce) {
		JSONArray answersList = jsonResponce.getJSONObject().optJSONArray("data");
		int added = 0;
		for(int i = 0; i < answersList.length(); i++) {
			try {
				JSONObject profile = answersList.getJSONObject(i);
				UserProfile userProfile = UserProfile.parseFacebookProfile(profile);
				if(!checkUID(userProfile.getUserID())) {
					userProfile.setInviteID(generateInviteToken(userProfile.getUserID()));
					userProfile.setTemporaryUserID (true);
				}
				friendsProfiles.add(userProfile);
				added++;

			} catch (JSONException e) {
				Logger.error("[FACEBOOK] query friend profile error: " + e.getMessage());
			}
		}
		return added;
	}

	/**
	 * Dispatches on the response type. A first friends page starts a new friendsProfiles list,
	 * next pages append to it, and any other type is treated as the login user profile.
	 * onQueryFriendsComplete fires only once no next page remains. With 250 friends returned as
	 * pages of 100, 100 and 50, getNextProfiles runs twice and completion reports 250.
	 */
	public void onFriendsRequestExecute(JSONResponce jsonResponce) {

		boolean requestError = false;
		if(jsonResponce.getErrorCode() != sqc_network_error_no_error) {
			requestError = true;
		}

		if (jsonResponce.getJSONObject() != null)
			Logger.debug ("[FACEBOOK] profile data: " + jsonResponce.getJSONObject().toString());

		if (jsonResponce.getType() == JSONResponce.FriendsProfilesQuery) {
			if(requestError) {
				Logger.error("[FACEBOOK] query friends error: " + jsonResponce.getErrorCode());
				onQueryFriendsError(jsonResponce.getErrorCode());
			} else {
				friendsProfiles = new ArrayList<UserProfile>();
				friendsProfiles.clear();

				addFriendsProfiles(jsonResponce);

				Logger.debug("[FACEBOOK] query friends done, fetch " + friendsProfiles.size() + " friends");
				if(jsonResponce.getNextPageRequest() != null) {
					// A stored next-page object that is not a GraphRequest leads neither to
					// another page nor to completion.
					if(jsonResponce.getNextPageRequest() instanceof GraphRequest) {
						GraphRequest nextRequest = (GraphRequest)jsonResponce.getNextPageRequest();
						getNextProfiles(nextRequest, JSONResponce.FriendsProfilesQueryNextPage);
					}
				} else {
					onQueryFriendsComplete();
				}
			}
		} else if(jsonResponce.getType() == JSONResponce.FriendsProfilesQueryNextPage) {
			if(requestError) {
				Logger.error("[FACEBOOK] query next friends page error: " + jsonResponce.getErrorCode());
				onQueryFriendsError(jsonResponce.getErrorCode());
			} else {
				int ind = addFriendsProfiles(jsonResponce);

				Logger.debug("[FACEBOOK] query next friends page done, fetch " + ind + " friends");
				if(jsonResponce.getNextPageRequest() != null) {
					if(jsonResponce.getNextPageRequest() instanceof GraphRequest) {
						GraphRequest nextRequest = (GraphRequest)jsonResponce.getNextPageRequest();
						getNextProfiles(nextRequest, JSONResponce.FriendsProfilesQueryNextPage);
					}
				} else {
					onQueryFriendsComplete();
				}
			}
		} else {
			if(requestError) {
				Logger.error("[FACEBOOK] user profile error: " + jsonResponce.getErrorCode());
				onLoginError(jsonResponce.getErrorCode());
			} else {
				// Sets the inherited userProfile and token string. A location lookup follows, and
				// after it the tracking-id task, whose onPostExecute completes the login.
				userProfile = UserProfile.parseFacebookProfile(jsonResponce.getJSONObject());
				accessToken = AccessToken.getCurrentAccessToken().getToken();
				if(!checkUID(userProfile.getUserID())) {
					userProfile.setInviteID(generateInviteToken(userProfile.getUserID()));
					userProfile.setTemporaryUserID (true);
				}

				Logger.debug("[FACEBOOK] user profile done");
				Bundle requestParams = new Bundle();
				requestParams.putString("fields", "location");

				onRequestCreated("{user_id}");
				new GraphRequest(AccessToken.getCurrentAccessToken(), userProfile.userID, requestParams, HttpMethod.GET, new Callback() {
					@Override
					public void onCompleted(GraphResponse response) {

						JSONObject jsonObject = response.getJSONObject();
						FacebookRequestError error =  response.getError();

						if(error == null && jsonObject != null) {
							Logger.info("[FACEBOOK] succeed request location: " + response.toString());
							// { "location": {"name": "St. Petersburg, Russia" }
							String locationString = jsonObject.optString("location");
							// The full location name string is stored as the country, without
							// splitting it. If the location request fails, the chain still goes on
							// to the tracking-id task.
							if(locationString.length() != 0) {
								try {
									JSONObject location = new JSONObject(locationString);
									String countryName = location.optString("name");
									if(countryName.length() != 0) {
										userProfile.setCountry(countryName);
									}
								} catch (JSONException e) {
									Logger.error("[FACEBOOK] can't get country name: " + e.getMessage());
								}
							}
						}

						onRequestCreated("custom_audience_third_party_id");
						new CustomAudienceThirdPartyIdRequestAsyncTask().execute();
					}
				}).executeAsync();
			}
		}
	}

	/**
	 * Posts only when publish permissions are granted; otherwise nothing is sent and nothing is
	 * reported. The result is only logged.
	 */
	public void sendAsyncRequest(final String graphPath, Bundle params) {
		if(facebookDelegate.isPublishPermissionsGranted()) {
			Logger.info("[FACEBOOK] sendAsyncRequest");

			onRequestCreated(graphPath);
			new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath, params, HttpMethod.POST, new Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					FacebookRequestError error = response.getError();
					if (error != null) {
						Logger.info("[FACEBOOK] sendAsyncRequest error");
					} else {
						Logger.info("[FACEBOOK] sendAsyncRequest onCompleted with response: " + response);
					}
				}
			}).executeAsync();
		}
	}

	@Override
	public boolean requestUsersProfiles (String users_ids, long query_id) {
		if(!this.isLogged()) {
			return false;
		}

		final Bundle requestParams = new Bundle();
		requestParams.putString("ids", users_ids);
		requestParams.putString("fields", "id,picture.type(large),first_name,last_name");

		onRequestCreated("requestAvatars");
		new GraphRequest(AccessToken.getCurrentAccessToken(), "", requestParams, null, new UserProfilesRequestCallback(query_id)).executeAsync();

		return true;
	}

	/*
	 * Callback for user profile request.
	 */
	class UserProfilesRequestCallback implements GraphRequest.Callback {

		private long query_id = 0;
		public UserProfilesRequestCallback(long id) {
			query_id = id;
		}

		@Override
		public void onCompleted(GraphResponse response) {

			ArrayList<UserProfile> result = new ArrayList<UserProfile>();

			JSONObject jsonObject = response.getJSONObject();
			FacebookRequestError error =  response.getError();

			if(error == null && jsonObject != null) {
				Logger.info("[FACEBOOK] requestUsersProfiles onCompleted with response: " + response);
				Iterator<?> keys = jsonObject.keys();
				while(keys.hasNext() ){
					String key = (String)keys.next();
					JSONObject object =  jsonObject.optJSONObject(key);
					if(object != null) {
						UserProfile userProfile = UserProfile.parseFacebookProfile(object);
						if(userProfile != null) {
							// The response key overrides any id parsed from the object, so each
							// profile gets exactly the id it was requested under.
							userProfile.setUserID(key);
							if(!checkUID(userProfile.getUserID())) {
								userProfile.setInviteID(generateInviteToken(userProfile.getUserID()));
								userProfile.setTemporaryUserID (true);
							}
							result.add(userProfile);
						}
					}
				}

				onUsersProfilesRequestComplete(result, Long.toString(query_id));

			} else {
				// Without an error object (for example, an empty body), the error code is reported
				// as 0.
				int error_code = 0;
				if(error != null)
					error_code = error.getErrorCode();
				onUsersProfilesRequestError(error_code, Long.toString(query_id));
			}
		}
	}

	/**
	 * The last step of login. doInBackground turns on limited event and data usage and runs the
	 * third-party id request synchronously off the main thread. onPostExecute then turns the limit
	 * off and calls onLoginComplete, even when the request failed.
	 */
	class CustomAudienceThirdPartyIdRequestAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Logger.info("[FACEBOOK] request custom adv id");
				FacebookSdk.setLimitEventAndDataUsage(activity.getApplicationContext(), true);
				
				GraphRequest.Callback callback = new Callback() {
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error =  response.getError();
						if(error == null) {
							String id = null;
							JSONObject jsonObject = response.getJSONObject();
							if(jsonObject != null) {
								// The tracking id is set to "" when the field is missing and to
								// null when there is no body. On a request error it is left
								// unchanged.
								id = jsonObject.optString("custom_audience_third_party_id");
							}

							Logger.info("[FACEBOOK] tracking id: " + id);
							userProfile.setTrackingID(id);
						} 
					}
				};
				GraphRequest request = GraphRequest.newCustomAudienceThirdPartyIdRequest(null, activity.getApplicationContext(), callback);
				request.executeAndWait();
			} catch (Exception e) {
				Logger.error("[FACEBOOK] request custom adv id error. " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			Logger.debug ("[FACEBOOK] CustomAudienceThirdPartyIdRequestAsyncTask");
			FacebookSdk.setLimitEventAndDataUsage(activity.getApplicationContext(), false);
			onLoginComplete();
		}
	}

	@Override
	public boolean getRecommended () {
		return checkSystemFacebookAccountExists ();
	}

	/**
	 * Returns true if any device account has an email-shaped name and the type
	 * "com.facebook.auth.login". Every account is still enumerated and logged, and any exception,
	 * such as a missing accounts permission, yields false.
	 */
	private boolean checkSystemFacebookAccountExists () {
		try
		{
			boolean found = false;
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			final Account[] accounts = AccountManager.get(activity).getAccounts();
			for (final Account account : accounts)
			{
				if (emailPattern.matcher (account.name).matches () && account.type.contentEquals ("com.facebook.auth.login"))
				{
					found = true;
				}
				Logger.info("[FACEBOOK] Enum account name: " + account.name + " type: " + account.type);
			}
			Logger.info("[FACEBOOK] Enum account, facebook account : " + found);
			return found;
		}
		catch (Exception e)
		{
			Logger.info("[FACEBOOK] Enum account, exception : " + e.toString());
		}
		return false;
	}

	@Override
	public boolean checkUID(String uid) {
		try {
			long value = Long.parseLong (uid);
			return value > 0;
		} catch(NumberFormatException e) {
			return false;
		}
	}
}
