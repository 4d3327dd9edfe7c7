package com.ralvanex.acountry.socnetapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkAdapter {
	/****************************************************************************
	 * Error codes passed to native code
	 */
	public static final int sqc_network_error_no_error = 0;
	/**
	 * User did not confirm the installation of the application; also this
	 * constant is used for login cancelation
	 */
	public static final int sqc_network_error_dialog_canceled = -6;
	/**
	 * An error occurred in a dialog
	 */
	public static final int sqc_network_error_dialog_error = -5;

	/**
	 * Social network error
	 */
	public static final int sqc_network_error_socnet_error = -4;

	/**
	 * I/O error
	 */
	public static final int sqc_network_error_dialog_ioerror = -8;

	/**
	 * Malformed URL
	 */
	public static final int sqc_network_error_dialog_malformedurl = -7;

	/**
	 * Protocol error
	 */
	public static final int sqc_network_error_dialog_protocol_error = -9;
	/**
	 * Error was detected during json parsing process
	 */
	public static final int sqc_network_error_json_parse_error = -10;
	/**
	 * Attempt to send another message before the interval has expired
	 */
	public static final int sqc_network_error_send_message_interval_not_expired = -12;
	/**
	 * Social network blocks sending messages to the player
	 */
	public static final int sqc_network_error_message_is_blocked = -13;
	/**
	 * Transport failure
	 */
	public static final int sqc_network_error_transport_failure = -22;

	// The maximum number of friends to provide at a time.
	public static final int FRIENDS_PAGE_SIZE = 100;

	/**
	 * Single-bit values that getFlags() combines with OR. Test one with (getFlags() & flag) != 0.
	 */
	public static class NetworkFlags {
		public static final int sqc_network_flag_can_invite_friends = 2;
		public static final int sqc_network_flag_can_have_friends = 4;
		public static final int sqc_network_flag_can_have_neighbor = 16;
		public static final int sqc_network_flag_can_associate = 65536;
		public static final int sqc_network_flag_neighboars_as_friends = 64;
		public static final int sqc_network_flag_can_reset_login = 256;
	}

	public abstract int getFlags();

	protected String gameInfo;
	protected String packed_auth_params;
	/**
	 * Fetches a signature whose "sq_sig" field becomes the access token, then reports login
	 * success or failure.
	 */
	protected class RequestSqSignatureTask extends HttpRequestTask {
		protected RequestSqSignatureTask() {
			super();
		}

		@Override
		protected void onPostExecute(JSONResponce result) {
			JSONObject jobj = result.getJSONObject();
			// Success needs all three: no error code, a parsed object and an "sq_sig" key. A
			// response that parsed but has no "sq_sig" goes to onLoginError with
			// sqc_network_error_no_error.
			if (result.getErrorCode() == sqc_network_error_no_error
					&& jobj != null && jobj.has("sq_sig")){
				// Must be stored before onLoginComplete(), which reads accessToken to report it to
				// native code.
				accessToken = jobj.optString("sq_sig");
				Logger.error("[RequestSQSign] complete with token");
				onLoginComplete();
			} else {
				Logger.error("[RequestSQSign] fail with error: " + result.getErrorCode());
				onLoginError(result.getErrorCode());
			}
		}		
	}

	public abstract String getTargetUrl();
	
	/**
	 * Performs a GET on a background thread. It returns a JSONResponce carrying either the parsed
	 * object or an error code from the constants above.
	 */
	protected class HttpRequestTask extends AsyncTask<String, Long, JSONResponce> {

		@Override
		protected JSONResponce doInBackground(String... urls) {

			HttpClient httpclient = ACountry.Instance().getDefaultHttpClient();
			// Sets the user agent on the shared client's parameters on every request.
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					NetworkFactory.getHttpUserAgent());
			HttpContext localContext = new BasicHttpContext();
			JSONResponce responce = new JSONResponce();
			HttpResponse http_response = null;
			String response_string = null;

			try {
				// Only the first URL passed to execute() is used; any others are ignored.
				HttpGet get = new HttpGet(urls[0]);
				http_response = httpclient.execute(get, localContext);
				
				if(http_response == null){
					responce.setErrorCode(sqc_network_error_socnet_error);
					Logger.error("[HttpRequestTask] RequestTask error: http_response is null");
					return responce;	
				}
				
				response_string = EntityUtils.toString(http_response
						.getEntity());


			} catch (IllegalArgumentException e){
				responce.setErrorCode(sqc_network_error_dialog_protocol_error);
				Logger.error("[HttpRequestTask] RequestTask illegal exception error: "
						+ e.toString());
			}
			catch (ClientProtocolException e) {
				// ClientProtocolException is a subclass of IOException, so it has to be caught
				// first to be reported as a protocol error rather than a network error.
				responce.setErrorCode(sqc_network_error_dialog_protocol_error);
				Logger.error("[HttpRequestTask] RequestTask client protocol  error: "
						+ e.toString());
			} catch (IOException e) {
				responce.setErrorCode(sqc_network_error_socnet_error);
				Logger.error("[HttpRequestTask] RequestTask IO error: "
						+ e.toString());
			}
			catch (Exception e) {
				responce.setErrorCode(sqc_network_error_socnet_error);
				Logger.error("[HttpRequestTask] RequestTask exception: "
						+ e.toString());
			}

			// Stays null after any failure above, so no JSON parse is tried and the earlier error
			// code is kept.
			if (response_string != null) {
				// Drops a newline that directly follows a double quote, joining the next line onto
				// it before parsing.
				response_string = response_string.replaceAll("\"\n", "\"");

				Logger.debug("[HttpRequestTask] response : "
						+ response_string);

				try {

					JSONObject jobj = new JSONObject(response_string);
					responce.setJSONObject(jobj);

				} catch (JSONException e) {
					responce.setErrorCode(sqc_network_error_json_parse_error);
					Logger.error("[HttpRequestTask] response parsing error: "
							+ e.getMessage());
				}
			}
			return responce;
		}
	}

	public abstract boolean isLogged();

	public UserProfile getUserProfile() {
		return userProfile;
	}

	class RunnableLogin implements Runnable {
		String authenticate_server;
		boolean result;

		public RunnableLogin(String authentificate_server) {
			this.authenticate_server = authentificate_server;
			result = false;
		}

		@Override
		public void run() {
			// Holds the monitor that login_gt waits on. notify() is reached even when login()
			// throws, so the waiting caller is always woken.
			synchronized (this) {
				try {
					result = login(authenticate_server);
				} catch (Exception e) {
					Logger.info("[NetworkAdapter] login exeption: "
							+ e.getMessage());
				}
				notify();
			}
		}
	}

	NetworkAdapter(ACountry a, NetworkFactory f) {
		this.activity = a;
		this.factory = f;
	}

	public abstract void deInit();

	public void setCurrent() {
		factory.setCurrentAdapter(this);
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * Blocks the calling thread until login() has run on the UI thread and returns its result. It
	 * must be called off the UI thread: there, runOnUiThread runs l at once, its notify finds no
	 * waiter, and the wait below never returns.
	 */
	public boolean login_gt(String authenticate_server) {
		RunnableLogin l = new RunnableLogin(authenticate_server);
		// Do the job on UI thread
		synchronized (l) {
			activity.runOnUiThread(l);
			try {
				l.wait();
			} catch (InterruptedException e) {
				Logger.info("[NetworkAdapter] login_gt wait() exeption: "
						+ e.getMessage());
			}
		}
		// Read after wait() has taken the lock again, so the value written inside run() is visible
		// here. An interrupt or a throwing login() leaves it false.
		return l.result;
	}

	public abstract boolean login(String authenticate_server);

	public abstract boolean logout();

	public void onResume() {
	}

	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	public abstract HashMap<String, String> getSocialRequest(boolean withPairs);

	/**
	 * Returns the social requests as a flat key, value, key, value array for native code.
	 */
	public String[] getSocialRequestString(){
		HashMap<String, String> requestMap = getSocialRequest(true);
		if(requestMap == null){
			return new String[0];
		}
		
		if(requestMap.size() == 0){
			return new String[0];
		}

		Logger.info("[NetworkAdapter] getSocialRequest map size: "
				+ requestMap.size());


		int i = 0;
		// flattened as key, value, key, value, ...
		String[] requests = new String[requestMap.size() * 2];
		for (String key : requestMap.keySet()) {
			String value = requestMap.get(key);
			
			Logger.info("[NetworkAdapter] getSocialRequest key: "
					+ key);
			Logger.info("[NetworkAdapter] getSocialRequest value: "
					+ value);
		
			requests[i++] = key;
			requests[i++] = value;
		}

		Logger.info("[NetworkAdapter] getSocialRequest array: "
				+ requests.toString());
		
		return requests;

	}

	public boolean removeSocialRequest(HashMap<String, String> requests) {
		return false;
	}

	public boolean useDevServer() {
		return NetworkFactory.useDevServer();
	}

	// ====================================================================
	// Utils routines
	// ====================================================================
	public static String md5(String message) {
		try {
			// Returns the 16-byte digest as 32 lowercase hex digits, high nibble first, so byte
			// 0x3A becomes "3a". Returns null if MD5 is unavailable. The text is encoded with the
			// platform default charset.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(message.getBytes());
			byte[] digest = md.digest();

			StringBuilder hexString = new StringBuilder(2 * digest.length);
			for (int i = 0, len = digest.length; i < len; i++) {
				int v = (digest[i] & 0xf0) >> 4;
				hexString.append(Character.forDigit(v, 16));
				v = digest[i] & 0xf;
				hexString.append(Character.forDigit(v, 16));
			}

			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			Logger.error("[NetworkAdapter] MD5 calculation: " + e);
		}
		return null;
	}

	public String packUserProfileToString(UserProfile profile) {
		return UserSerializer.toJSON(profile);
	}

	public String packUserProfiles(List<UserProfile> profiles) {
		return UserSerializer.toJSON(profiles);
	}

	protected void onLoginComplete() {
		// Passes the field values as they are at this moment, so accessToken and userProfile must
		// already be set.
		onAdapterLoginComplete(userProfile, accessToken, packed_auth_params, gameInfo);
	}

	protected void onLoginError(int error) {
		onAdapterLoginError(error);
	}

	protected void onQueryFriendsComplete() {
		List<UserProfile> profiles = friendsProfiles;
		// A null friend list counts as 0; the count is used only for logging.
		int size = (profiles != null) ? profiles.size() : 0;
		Logger.debug("[NetworkAdapter] onQueryFriendsComplete() Total " + size
				+ " friends");

		onAdapterFriendsRequestComplete();
	}

	protected void onQueryFriendsError(int error) {
		onAdapterFriendsRequestError(error);
	}

	protected void refreshFriends() {
		onAdapterFriendsRefresh();
	}

	private String printAdapterID() {
		return this.toString();
	}

	/**
	 * function used to get number of friends pages
	 */
	public int getFriendsPageCount() {
		int count = 0;
		List<UserProfile> profiles = friendsProfiles;
		if (profiles == null) {
			return count;
		}
		int size = profiles.size();
		// Always one more page than the whole pages. For example, 250 friends gives 250 / 100 + 1
		// = 3 pages, 200 gives 3 with the last page empty, and 0 gives 1. A null list gives 0.
		int pages = size / FRIENDS_PAGE_SIZE;
		count = pages + 1;
		return count;
	}

	/**
	 * function used to get friends page
	 */
	public String getFriendsPage(int pageIndex) {
		List<UserProfile> profiles = friendsProfiles;
		if (profiles == null) {
			return "";
		}
		// Page 2 of 250 friends covers indexes 200 to 250. The end is clamped to the list size
		// below.
		int start = pageIndex * FRIENDS_PAGE_SIZE;
		int finish = start + FRIENDS_PAGE_SIZE;
		String str = "";
		try {
			int size = profiles.size();
			if (finish >= size) {
				finish = size;
			}

			// A start equal to the size packs an empty list. A start beyond the size, or a
			// negative index, throws and is caught, and "" is returned.
			str = packUserProfiles(profiles.subList(start, finish));
		} catch (IndexOutOfBoundsException | IllegalArgumentException e) {
			Logger.error("[NetworkAdapter] getFriendsPage error: "
					+ e.getMessage());
		}
		return str;
	}

	/**
	 * function used to check user by uid.
	 * 
	 * @param uid
	 *            user id
	 * @return true if user checked successfully
	 */
	public boolean checkUID(String uid) {
		return false;
	}

	/**
	 * function used to check user by credentials ( uid, email, password ).
	 * 
	 * @param uid
	 *            user id
	 * @param email
	 *            user email
	 * @param password
	 *            user password
	 * @return true if user checked successfully
	 */
	public boolean checkUserExsitence(String uid, String email, String password) {
		return false;
	}

	/**
	 * function used to invite a friend.
	 * 
	 * @return true if adapter sent the invite successfully
	 */
	public abstract boolean inviteFriend(String tag, String text);

	/**
	 * function used to show invite friends dialog.
	 * 
	 * @return true if adapter showed dialog successfully
	 */
	public boolean showInviteFriends(String title, String text) {
		return false;
	}

	/**
	 * function used to request the friend list
	 * 
	 * @return true if adapter has requested friendlist successfully
	 */
	public abstract boolean queryFriends();

	/**
	 * function used receive social network requests for one-time content
	 * 
	 * @return true if adapter has received requests successfully
	 */
	public boolean queryRequests() {
		return false;
	}

	// get next part of request list
	public String getRequests() {
		return null;
	}

	/**
	 * function used to receive achievements from game
	 * 
	 * @return true if adapter synced achievements successfully
	 */
	public boolean syncAchievements(String achievements) {
		return false;
	}

	/**
	 * function used to request users profiles from social network
	 * 
	 * @param users_ids
	 *            comma separated array of users ids
	 * @return true if adapter requested users data successfully
	 */
	public abstract boolean requestUsersProfiles(String users_ids, long id);

	/**
	 * function used to show game settings scene in social network
	 * 
	 * @return true if adapter showed settings successfully
	 */
	public boolean showSettings() {
		return false;
	}

	/**
	 * function used to show user's achievements scene in social network in case
	 * when user has achievement that has no appropriate top for it.
	 * 
	 * @return true if adapter showed achievements successfully
	 */
	public boolean showAchievments() {
		return false;
	}

	/**
	 * function used to get the recommended flag
	 * 
	 * @return current settings stored
	 */
	public boolean getRecommended() {
		return false;
	}
	
	/**
	 * function used to get the social network "no login" flag
	 * 
	 * @return current settings stored
	 */
	public boolean getSocnetNoLoginFlag() {
		return false;
	}

	/**
	 * function used to set the social network "no login" flag
	 * 
	 * @return true setting changed successfully
	 */
	public boolean setSocnetNoLoginFlag(boolean btn_enbl) {
		return false;
	}

	/**
	 * function used to get the social network "no friends" flag
	 * 
	 * @return current settings stored
	 */
	public boolean getSocnetNoFriendsFlag() {
		return false;
	}

	/**
	 * function used to set the social network "no friends" flag
	 * 
	 * @return true setting changed successfully
	 */
	public boolean setSocnetNoFriendsFlag(boolean btn_enbl) {
		return false;
	}

	/**
	 * function used to show dialog with all leaderboards in the game for player
	 * 
	 * @return true leaderboards showed successfully
	 */
	public boolean showLeaderboards() {
		return false;
	}

	/**
	 * function used to check possibility to show menu item for settings in
	 * social network
	 * 
	 * @return true if settings can be showed
	 */
	public boolean canShowSettings() {
		return false;
	}
	
	/**
	 * function used to check if queryUserFriendsPermission can be called
	 * 
	 * @return true if queryUserFriendsPermission can be called
	 */
	public boolean isUserFriendsPermissionSupported() {
		return false;
	}

	/**
	 * function used to check for user_friends permisson
	 * 
	 * @return true if user_friends permisson exist
	 */
	public boolean checkUserFriendsPermission() {
		return false;
	}

	/**
	 * function used to ask for user_friends permisson
	 * 
	 * @return true if response sent successfully
	 */
	public boolean queryUserFriendsPermission() {
		return false;
	}

	/**
	 * function used to converting jsonArray to list of string with
	 * concatinations of given number of elements into one string
	 * 
	 * @return result list
	 */
	public List<String> jsonArrayToListOfString(JSONArray jsonArr,
			int elementsInList) throws JSONException {

		List<String> resultList = new ArrayList<String>();
		StringBuilder strings = new StringBuilder();
		int count = 0;

		// Joins each run of elementsInList strings with commas. For example, five items a to e in
		// groups of 2 give "a,b", "c,d" and "e". A value of 0 or less makes every item its own
		// group, and an empty array gives an empty list.
		for (int i = 0; i < jsonArr.length(); i++) {

			String tmp = jsonArr.getString(i);
			strings.append(',').append(tmp);
			count++;

			if (count >= elementsInList) {

				// substring(1) drops the comma written before the first item of each group.
				resultList.add(strings.substring(1));
				strings.delete(0, strings.length());
				count = 0;
			}
		}

		// Adds the last, shorter group left over when the length is not a multiple of
		// elementsInList.
		if (strings.length() > 0) {
			resultList.add(strings.substring(1));
		}

		return resultList;

	}
	/* native functions */

	private native void nativeOnLoginRequestComplete(String profile,
			String accessToken, String packed_auth_params, String gameInfo);

	private native void nativeOnLoginRequestError(int error);

	private native void nativeOnFriendsRequestComplete();

	private native void nativeOnFriendsRequestError(int error);

	private native void nativeOnUsersProfilesRequestComplete(
			String users_profiles, long id);

	private native void nativeOnUsersProfilesRequestError(int error, long id);

	private native void nativeOnInviteFriendComplete();

	private native void nativeOnShowInviteFriendComplete(String friendslist,
			String message);

	private native void nativeOnShowInviteFriendError(int error_code);

	private native void nativeOnInviteFriendError(int error_code);

	private native void nativeOnQueryRequestsComplete();

	private native void nativeOnQueryRequestsError(int error_code);

	private native void nativeOnRequestCreated(String request_id);

	private native void nativeOnCheckUserFriendsPermissionComplete();

	private native void nativeOnCheckUserFriendsPermissionError(int error_code);

	private native void nativeOnQueryUserFriendsPermissionComplete();

	private native void nativeOnQueryUserFriendsPermissionError(int error_code);

	private native void nativeRefreshFriends();

	private native void nativeOnLogoutComplete();

	private native void nativeOnLogoutError(int error_code);

	protected synchronized void onAdapterLoginComplete(final UserProfile userProfile,
			final String accessToken, final String packed_auth_params,
			final String gameInfo) {
		Logger.info("[NetworkAdapter] onAdapterLoginComplete [" + printAdapterID()
				+ "]");
		// The token itself is never logged, only whether it is present.
		Logger.info("[NetworkAdapter] onAdapterLoginComplete, accessToken: "
				+ (accessToken != null ? "<hidden>" : "null"));
		Logger.info("[NetworkAdapter] onAdapterLoginComplete, packed_auth_params: "
				+ packed_auth_params);
		Logger.info("[NetworkAdapter] onAdapterLoginComplete, game info: "
				+ gameInfo);

		// The native callback always runs on the game thread with the values captured here. The
		// profile is packed to JSON only when the runnable runs.
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnLoginRequestComplete(packUserProfileToString(userProfile),
								accessToken, packed_auth_params, gameInfo);
			}
		});
		
	}

	protected synchronized void onAdapterLoginError(final int error_code) {
		Logger.info("[NetworkAdapter] onAdapterLoginError [" + printAdapterID()
				+ "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnLoginRequestError(error_code);
			}
		});
	}
	
	protected synchronized void onAdapterFriendsRefresh() {
		Logger.info("[NetworkAdapter] onAdapterFriendsRefresh [" + printAdapterID()
				+ "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeRefreshFriends();
			}
		});
	}

	protected synchronized void onAdapterFriendsRequestComplete() {
		Logger.info("[NetworkAdapter] onAdapterFriendsRequestComplete ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnFriendsRequestComplete();
			}
		});
	}

	protected synchronized void onAdapterFriendsRequestError(final int error_code) {
		Logger.info("[NetworkAdapter] onAdapterFriendsRequestError ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnFriendsRequestError(error_code);
			}
		});
	}
	
	protected synchronized void onQueryRequestsComplete() {
		Logger.info("[NetworkAdapter] onAdapterQueryRequestsComplete ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnQueryRequestsComplete();
			}
		});
	}
	
	protected synchronized void onQueryRequestsError(final int error) {
		Logger.info("[NetworkAdapter] onAdapterQueryRequestsError ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnQueryRequestsError(error);
			}
		});
	}	
	
	protected synchronized void onLogoutComplete() {
		Logger.info("[NetworkAdapter] onLogoutComplete ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnLogoutComplete();
			}
		});
	}
	
	protected synchronized void onLogoutError(final int error) {
		Logger.info("[NetworkAdapter] onLogoutError ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnLogoutError(error);
			}
		});
	}	

	protected synchronized void onInviteFriendComplete() {
		Logger.info("[NetworkAdapter] onAdapterInviteFriendComplete ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnInviteFriendComplete();
			}
		});
	}

	protected synchronized void onShowInviteFriendComplete(final String friendslist,
			final String message) {
		Logger.info("[NetworkAdapter] onAdapterInviteFriendComplete ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnShowInviteFriendComplete(friendslist, message);
			}
		});
	}

	protected synchronized void onShowInviteFriendError(final int response_code) {
		Logger.info("[NetworkAdapter] onAdapterInviteFriendComplete ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnShowInviteFriendError(response_code);
			}
		});
	}

	protected synchronized void onInviteFriendError(final int error_code) {
		Logger.info("[NetworkAdapter] onAdapterInviteFriendError ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnInviteFriendError(error_code);
			}
		});
	}

	protected synchronized void onUsersProfilesRequestComplete(
			final List<UserProfile> users_profiles, final String id) {
		Logger.info("[NetworkAdapter] onUsersProfilesRequestComplete ["
				+ printAdapterID() + "]");
		// users_profiles must not be null; it is dereferenced here, before anything is posted.
		Logger.debug(users_profiles.toArray().toString());

		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				// Packing and id parsing run later on the game thread. The list must not change
				// after this call, and id must be a decimal long, or parseLong throws on the game
				// thread.
				nativeOnUsersProfilesRequestComplete(
						packUserProfiles(users_profiles),
						Long.parseLong(id));
			}
		});
	}

	protected synchronized void onUsersProfilesRequestError(final int error_code,
			final String id) {
		Logger.info("[NetworkAdapter] onUsersProfilesRequestError ["
				+ printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				// id is parsed only when this runs on the game thread, so a non-numeric id fails
				// there rather than in the caller.
				nativeOnUsersProfilesRequestError(error_code,
						Long.parseLong(id));
			}
		});
	}
	
	protected synchronized void onCheckUserFriendsPermissionComplete() {
		Logger.info("[NetworkAdapter] onCheckUserFriendsPermissionComplete [" + printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnCheckUserFriendsPermissionComplete();
			}
		});
	}	
	
	protected synchronized void onCheckUserFriendsPermissionError(final int error_code) {
		Logger.info("[NetworkAdapter] onCheckUserFriendsPermissionError [" + printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnCheckUserFriendsPermissionError(error_code);
			}
		});
	}
	
	protected synchronized void onQueryUserFriendsPermissionComplete() {
		Logger.info("[NetworkAdapter] onQueryUserFriendsPermissionComplete [" + printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnQueryUserFriendsPermissionComplete();
			}
		});
	}	
	
	protected synchronized void onQueryUserFriendsPermissionError(final int error_code) {
		Logger.info("[NetworkAdapter] onQueryUserFriendsPermissionError [" + printAdapterID() + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnQueryUserFriendsPermissionError(error_code);
			}
		});
	}
	
	protected synchronized void onRequestCreated(final String request_id) {
		Logger.info("[NetworkAdapter] onRequestCreated [" + request_id + "]");
		activity.runOnGameThreadWithContext(new Runnable() {
			@Override
			public void run() {
				nativeOnRequestCreated(request_id);
			}
		});
	}

	protected byte[] makeImage(int[] icon, int width, int height) {
		// Only null and zero sizes are rejected. Bitmap.createBitmap also throws if icon holds
		// fewer than width * height pixels.
		if (icon == null || width == 0 || height == 0) {
			return null;
		}

		// swap red and blue channels
		for (int i = 0; i < icon.length; i++) {
			int color = icon[i];
			icon[i] = (color & 0x000000FF) << 16 | (color & 0x00FF0000) >> 16
					| (color & 0xFF00FF00);
		}

		Bitmap bitmap_icon = Bitmap.createBitmap(icon, width, height,
				Bitmap.Config.ARGB_8888);

		// serialise it to binary array suitable to send over network
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG has no alpha channel, so transparency is lost. 100 is the highest quality setting.
		bitmap_icon.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	protected NetworkFactory factory; // reference on factory.
	protected ACountry activity = null; // reference on activity associated with the adapter.
	protected String appID;
	protected boolean isLogged = false;

	protected String accessToken;
	protected String fanClubUrl;
	protected UserProfile userProfile;
	protected List<UserProfile> friendsProfiles;
}
