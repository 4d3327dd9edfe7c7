/*
 * Adapts the Google Play Games client held by the activity to the NetworkAdapter contract. Login,
 * logout, achievement unlocks, dashboards and invitations are forwarded to
 * activity.getGooglePlayServices(), while friend, request-query, profile and no-friends-flag calls
 * answer false or an empty string. After login, LoadUserProfile builds a UserProfile from the
 * current player, and onLoginComplete registers a request listener and loads inbound and outbound
 * wish requests. Inbound wishes are accepted through the games API before handleRequest sees them;
 * outbound wishes are compared with a stored count so only new ones reach handleRequest.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.gson.Gson;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Globals;
import com.ralvanex.acountry.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayServicesAdapter extends NetworkAdapter {

	// -1 until the first outbound load has been seen
	private int lastOutboundWishCountFromServer = -1;


	/**
	 * Receives the result of an inbound wish load. A null buffer counts as zero wishes and nothing
	 * is handled; otherwise every wish is copied into a list and passed to handleInboundRequests,
	 * and the buffer is released afterwards.
	 */
	private final ResultCallback<Requests.LoadRequestsResult> mLoadInboundRequestsCallback = new ResultCallback<Requests.LoadRequestsResult>() {
		@Override
		public void onResult(Requests.LoadRequestsResult result) {
			GameRequestBuffer buffer = result.getRequests(GameRequest.TYPE_WISH);
			int wishCount = buffer != null ? buffer.getCount() : 0;
			if (wishCount > 0) {
				ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
				for (GameRequest request : buffer) {
					// freeze() copies the request out of the buffer, so the copy stays readable
					// after buffer.release() below frees the buffer's data.
					requests.add(request.freeze());
				}
				handleInboundRequests(requests);
			}
			if (buffer != null) {
				buffer.release();
			}
			Logger.info("[GooglePlayServices] Called back after you load the current INBOUND requests, wishCount: " + wishCount);
		}
	};

	/**
	 * Receives the result of an outbound wish load. The first result only sets the baseline, so
	 * wishes already sent are not reported again. Example: with a baseline of 2 and a new count of
	 * 4, the entries at positions 3 and 4 go to handleRequest and the baseline becomes 4; if the
	 * count drops to 1, nothing is handled and the baseline becomes 1.
	 */
	private final ResultCallback<Requests.LoadRequestsResult> mLoadOutboundRequestsCallback = new ResultCallback<Requests.LoadRequestsResult>() {
		@Override
		public void onResult(Requests.LoadRequestsResult result) {
			GameRequestBuffer buffer = result.getRequests(GameRequest.TYPE_WISH);
			int wishCount = buffer != null ? buffer.getCount() : 0;
			if(lastOutboundWishCountFromServer == -1) {
				lastOutboundWishCountFromServer = wishCount;
			} else {
				// only requests beyond the previously known count are handled
				if (wishCount > lastOutboundWishCountFromServer) {
					// The 1-based index lets the comparison skip exactly the first
					// lastOutboundWishCountFromServer entries, treating the entries at the end of
					// the buffer as the new ones.
					int index = 1;
					for (GameRequest request : buffer) {
						if (index > lastOutboundWishCountFromServer) {
							handleRequest(request);
						}
						++index;
					}
				}
				lastOutboundWishCountFromServer = wishCount;
			}
			if (buffer != null) {
				buffer.release();
			}
			Logger.info("[GooglePlayServices] Called back after you load the current OUTBOUND requests, wishCount: " + wishCount);
		}
	};
	public GooglePlayServicesAdapter(ACountry activity, NetworkFactory factory) {
		super(activity, factory);
		Logger.info("[GooglePlayServices] create adapter");
	}

	@Override
	public String getRequests() {
		return new String();
	}


	@Override
	public boolean queryFriends() {
		return false;
	}

	@Override
	public boolean queryRequests() {
		return false;
	}

	@Override
	public boolean requestUsersProfiles(String uid, long category) {
		return false;
	}

	/**
	 * Returns null when games are not connected, so handleRequest and acceptInboundRequests check
	 * for null before reading the player id.
	 */
	Player getCurrentPlayer() {
		return activity.getGooglePlayServices().isConnectedGames() ? Games.Players.getCurrentPlayer(activity.getGooglePlayServices().getGoogleApiClient()) : null;
	}

	@Override
	public boolean isLogged() {
		return  activity.getGooglePlayServices().isLogged();
	}

	@Override
	public void deInit() {

	}

	/**
	 * Login completion is reported only after LoadUserProfile has built a profile; a login error
	 * passes its id straight to onLoginError.
	 */
	public void loginInternal() {
		activity.getGooglePlayServices().login(new NetworkDelegate.LoginListener() {
			@Override
			public void onComplete() {
				Logger.info("[GooglePlayServices] login completed. Trying to load user profile.");
				LoadUserProfile();
			}

			@Override
			public void onError(int errorID) {
				Logger.error("[GooglePlayServicesAdapter] login error: " + errorID);
				onLoginError(errorID);
			}
		});
	}

	@Override
	public boolean login(String appId) {
		// appId is not used. True only means that login was started; the outcome arrives later
		// through onLoginComplete or onLoginError.
		loginInternal();
		return true;
	}


	@Override
	public HashMap<String, String> getSocialRequest(boolean accept) {
		return activity.getGooglePlayServices().getSocialRequest(accept);
	}

	@Override
	public boolean removeSocialRequest(HashMap<String, String> request) {
		return false;
	}

	@Override
	public String getTargetUrl() {
		return new String();
	}

	@Override
	public boolean logout() {
		Logger.info("[GooglePlayServices] start logout");
		// The client's logout(true) result decides which callback fires; a failure is always
		// reported with the general failure code.
		if (activity.getGooglePlayServices().logout(true)) {
			onLogoutComplete();
			return true;
		}

		onLogoutError(Globals.sqc_network_error_general_failure);
		return false;
	}

	/**
	 * A numeric id must be positive, so "0" and "-5" return false. A non-numeric id such as "g123"
	 * passes when it is non-empty. A null uid makes parseLong throw NumberFormatException, and
	 * TextUtils.isEmpty(null) is true, so the method returns false.
	 */
	@Override
	public boolean checkUID(String uid) {

		try {
			long longUid = Long.parseLong(uid);
			return longUid > 0;
		}catch (NumberFormatException e){}

		return !TextUtils.isEmpty(uid);
	}

	@Override
	public int getFlags() {
		return 272;
	}

	@Override
	public boolean inviteFriend(String uid, String invite) {
		if (uid == null) {
			Logger.error("[GooglePlayServices] inviteFriend: userId is null");
			return false;
		}
		return activity.getGooglePlayServices().inviteFriend(uid, invite, this);
	}

	@Override
	public boolean setSocnetNoLoginFlag(boolean flag) {
		activity.getGooglePlayServices().setFlagLoginCancel(flag);
		return true;
	}

	@Override
	public boolean setSocnetNoFriendsFlag(boolean flag) {
		return false;
	}

	@Override
	public boolean getSocnetNoLoginFlag() {
		return activity.getGooglePlayServices().getFlagLoginCancel();
	}

	@Override
	public boolean getSocnetNoFriendsFlag() {
		return false;
	}

	/**
	 * allAchieves is a JSON array of achievement ids, e.g. ["a1","a2"] unlocks both. The client
	 * must exist and be connected first. Malformed JSON, or input such as "null" that makes Gson
	 * return null and the loop throw, returns false; ids unlocked before an exception stay
	 * unlocked.
	 */
	@Override
	public boolean syncAchievements(String allAchieves) {
		
		if(activity.getGooglePlayServices().getGoogleApiClient() == null) {
			Logger.info("[GooglePlayServices] syncAchievement have no game client");
			return false;
		}
		
		if(activity.getGooglePlayServices().getGoogleApiClient().isConnected() == false){
			Logger.info("[GooglePlayServices] syncAchievement not connected");
			return false;
		}

		try {
			Gson gson = new Gson();
			String[] achievements = gson.fromJson(allAchieves, String[].class);
			for (String achievement : achievements) {
				Games.Achievements.unlock(activity.getGooglePlayServices().getGoogleApiClient(), achievement);
			}
		}catch (Exception e){
			Logger.info("[GooglePlayServices] synchronizing achievements exception: " + e.toString());
			return false;
		}

		return true;
	}

	/**
	 * Like the other show methods, returns false only when activity is null and otherwise returns
	 * the client's own result.
	 */
	@Override
	public boolean showSettings() {
		if (activity == null) {
			Logger.error("[GooglePlayServices] showSettings activity is null.");
			return false;
		}
		return activity.getGooglePlayServices().showSettings(this);
	}

	@Override
	public boolean canShowSettings() {
		return true;
	}

	@Override
	public boolean showLeaderboards() {
		if (activity == null) {
			Logger.error("[GooglePlayServices] showLeaderboards activity is null.");
			return false;
		}

		return activity.getGooglePlayServices().showLeaderboards(this);
	}

	@Override
	public boolean showAchievments() {
		if (activity == null) {
			Logger.error("[GooglePlayServices] showAchievments activity is null.");
			return false;
		}

		return activity.getGooglePlayServices().showAchievments(this);
	}

	@Override
	public boolean showInviteFriends(String title, String message) {
		if (activity == null) {
			Logger.error("[GooglePlayServices] showInviteFriends activity is null.");
			return false;
		}

		return activity.getGooglePlayServices().showInviteFriends(title, message, this);
	}

	/**
	 * Reads FLAG_DEBUGGABLE from the installed package's ApplicationInfo; getPackageInfo can throw
	 * NameNotFoundException, covered by throws Exception.
	 */
	public boolean isDebugBuild() throws Exception{
		PackageManager pm = activity.getPackageManager();
		PackageInfo info = pm.getPackageInfo(activity.getPackageName(), 0);
		return (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	




	/**
	 * Fails with the general failure code when games are not connected or no profile could be
	 * built. The onLoginComplete called here is the override below, so it also registers the
	 * request listener.
	 */
	void LoadUserProfile()  {
		boolean result = false;
		if (activity.getGooglePlayServices().isConnectedGames()) {
			result = loadGameUser(Games.Players.getCurrentPlayer(activity.getGooglePlayServices().getGoogleApiClient()));
		}
		if (result) {
			onLoginComplete();
		} else {
			onLoginError(Globals.sqc_network_error_general_failure);
		}
	}

	/**
	 * The user id comes from the current player, while the name and avatar come from caller.
	 * Exceptions are logged and the profile built so far is returned, so the result is non-null
	 * unless the constructor throws.
	 */
	public UserProfile parseUserProfileGame(Player caller){
		UserProfile profile = null;
		try {
			profile = new UserProfile();
			profile.empty();
			profile.setUserID(getGPGUserId(Games.Players.getCurrentPlayer(activity.getGooglePlayServices().getGoogleApiClient())));
			profile.setUserFirstName(caller.getDisplayName());
			if(caller.hasIconImage())
				profile.setAvatar(formattedAvatar(caller.getIconImageUri().toString()));
		}catch (Exception ex){
			Logger.error("[GooglePlayServices] parseUserProfileGame exception: "+ex.getMessage());
		}
		return profile;
	}

	String getGPGUserId(Player caller){
		return caller.getPlayerId();
	}

	/**
	 * Drops any query string and requests a size of 100: "icon?a=1" becomes "icon?sz=100", and
	 * "icon" also becomes "icon?sz=100".
	 */
	static String formattedAvatar(String originUrl)
	{
		String result;
		int lhqIconIndex=originUrl.indexOf("?");
		if(lhqIconIndex!=-1)
			result=originUrl.substring(0,lhqIconIndex);
		else
			result=originUrl;
		result+="?sz=100";
		return result;
	}

	/**
	 * Stores the parsed profile in the inherited userProfile field and returns true only for a
	 * non-null player whose profile was built without an exception.
	 */
	protected boolean loadGameUser(Player p) {
		boolean res = false;
		if (p != null) {
			try {
				userProfile = parseUserProfileGame(p);
				Logger.info("[GooglePlayServices] player profile is loaded: "+userProfile.toString());
				res = true;
			} catch (Exception e) {
				Logger.error("[GooglePlayServices] loadGameUser exception: "+e.getMessage());
			}
		} else {
			Logger.info("[GooglePlayServices] loadGameUser: error occurred while communicating with the games service." );
		}

		return res;
	}

	/**
	 * The payload bytes are decoded with the platform default charset into the game user id. When
	 * the current player is the sender, the recipients' player ids are reported as
	 * {"recipients":[...]} through onShowInviteFriendComplete. Otherwise {"sender": id} is stored
	 * with addSocialRequest before onQueryRequestsComplete, so getSocialRequest can return it.
	 */
	private void handleRequest(GameRequest gameRequest) {
		Logger.info("[GooglePlayServices] OnRequestReceivedListener received ");
		
		Player cP = getCurrentPlayer();
		Player cS = gameRequest.getSender();
		if (cP == null || cS == null) {
			Logger.error("[GooglePlayServices] OnRequestReceivedListener GameMain in null");
			return;
		}
				
		String cPId = cP.getPlayerId();
		String cSId = cS.getPlayerId();
		
		byte[] payload = gameRequest.getData();
		// An empty payload carries no user id to report, so the request is dropped.
		if (payload.length <= 0) {
			Logger.error("[GooglePlayServices] OnRequestReceivedListener onRequestReceived   payload of received request is less than needed");
			return;
		}
		
		String uId = new String(payload);
		Logger.info("[GooglePlayServices] OnRequestReceivedListener CurrentPlayerId: " + cPId + " SenderPlayerId: " + cSId + " game UserId: "+uId);
		if (cPId.equals(cSId)) {
			List<Player> players = gameRequest.getRecipients();
			JSONArray jsonArrayRecipients = new JSONArray();
			
			if (players.size() > 0) {
				for (Player player : players) {
					jsonArrayRecipients.put(player.getPlayerId());
				}
			}
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("recipients", jsonArrayRecipients);
				onShowInviteFriendComplete(jsonObject.toString(), "");
			} catch (JSONException e) {
				Logger.error("[GooglePlayServices] OnRequestReceivedListener unable to make json for invite_complete ");
			}
			
			Logger.info("[GooglePlayServices] OnRequestReceivedListener onRequestReceived list of recipients " + jsonObject.toString());
			
		} else {
			JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("sender", uId);
				activity.getGooglePlayServices().addSocialRequest(jsonObject.toString());
				Logger.info("[GooglePlayServices] OnRequestReceivedListener  try to process accepted inbound GPG request in game");
				onQueryRequestsComplete();
			} catch (JSONException e) {
				Logger.error("[GooglePlayServices] OnRequestReceivedListener unable to create json for invite_response ");
			}
		}
	}
	
	/**
	 * The load runs asynchronously; its result is handled by mLoadInboundRequestsCallback.
	 */
	private void updateInboundRequestCounts() {
		PendingResult<Requests.LoadRequestsResult> r = Games.Requests.loadRequests(
				activity.getGooglePlayServices().getGoogleApiClient(),
				0 /* inbound */,
				GameRequest.TYPE_WISH,
				0);
		r.setResultCallback(mLoadInboundRequestsCallback);
	}

	/**
	 * The load runs asynchronously; its result is handled by mLoadOutboundRequestsCallback, which
	 * compares it with the stored outbound count.
	 */
	public void updateOutboundRequestCounts() {
		PendingResult<Requests.LoadRequestsResult> r = Games.Requests.loadRequests(
				activity.getGooglePlayServices().getGoogleApiClient(),
				1 /* outbound */,
				GameRequest.TYPE_WISH,
				0);
		r.setResultCallback(mLoadOutboundRequestsCallback);
	}

	/**
	 * A null list is ignored, and exceptions from accepting are logged instead of propagating into
	 * the login flow or load callbacks.
	 */
	void handleInboundRequests(ArrayList<GameRequest> requests) {
		if(requests == null) {
			return;
		}

		try {
			acceptInboundRequests(requests);
		} catch (Exception e) {
			Logger.error("[GooglePlayServices] acceptInboundRequests exception: "+e.getMessage());
		}
	}

	/**
	 * accept all pending inbound requests by Google Play Games service
	 * @param requests list of inbound request for acceptance
	 */
	private void acceptInboundRequests(ArrayList<GameRequest> requests) {
		ArrayList<String> requestIds = new ArrayList<String>();
		// Keyed by request id so the asynchronous result callback can find each original request;
		// final so the anonymous callback can read it.
		final HashMap<String, GameRequest> gameRequestMap = new HashMap<String, GameRequest>();
		for (GameRequest request : requests) {
			// Requests in which the current player has no recipient status of 0 are skipped. With no
			// current player they are still accepted.
			if (getCurrentPlayer() != null && request.getRecipientStatus(getCurrentPlayer().getPlayerId()) != 0 /* pending */) {
				Logger.info("[GooglePlayServices] acceptInboundRequests - skip not pending GPG request : " + request.getRequestId());
				continue;
			}
			String requestId = request.getRequestId();
			requestIds.add(requestId);
			gameRequestMap.put(requestId, request);
			Logger.info("[GooglePlayServices] acceptInboundRequests - collect pending GPG request id for accepting : " + request.getRequestId());
		}

		if (requestIds.isEmpty()) {
			return;
		}

		// Acceptance is asynchronous. Only ids collected here whose outcome is 0 are processed:
		// wish requests go to handleRequest, and each such id also starts a new inbound load.
		Games.Requests.acceptRequests(activity.getGooglePlayServices().getGoogleApiClient(), requestIds).setResultCallback(
				new ResultCallback<Requests.UpdateRequestsResult>() {
					@Override
					public void onResult(Requests.UpdateRequestsResult update) {
						for (String requestId : update.getRequestIds()) {
							if (gameRequestMap.containsKey(requestId) && update.getRequestOutcome(requestId) == 0) {
								if (gameRequestMap.get(requestId).getType() == GameRequest.TYPE_WISH) {
									handleRequest(gameRequestMap.get(requestId));
								}
								updateInboundRequestCounts();
							}
						}
					}
				});
	}

	/**
	 * Registered in onLoginComplete and unregistered in onLogoutComplete. A gift or wish request
	 * is not processed directly; it triggers fresh loads in both directions, and the load
	 * callbacks decide what to handle.
	 */
	private OnRequestReceivedListener mRequestListener = new OnRequestReceivedListener() {

		@Override
		public void onRequestReceived(GameRequest request) {
			final int type = request.getType();
			// only gift (1) and wish (2) requests are tracked
			if (type != 1 && type != 2) {
				return;
			}
			updateInboundRequestCounts();
			updateOutboundRequestCounts();
		}

		@Override
		public void onRequestRemoved(String requestId) {
			Logger.info("[GooglePlayServices] onRequestRemoved - Handle removal of incoming request; for example, if the sending user cancelled the request. RequestId: " + requestId);
		}
	};

    /**
     * Order matters: register the listener, handle requests cached by the client and then clear
     * them so they are not handled twice, load both directions, and only then report login
     * completion to the base class.
     */
    @Override
    protected void onLoginComplete() {
        Games.Requests.registerRequestListener(activity.getGooglePlayServices().getGoogleApiClient(), mRequestListener);
        if (activity.getGooglePlayServices().hasRequests()) {
            handleInboundRequests(activity.getGooglePlayServices().getRequests());
            activity.getGooglePlayServices().clearRequests();
        }

		updateInboundRequestCounts();
		updateOutboundRequestCounts();

        super.onLoginComplete();
    }

	/**
	 * The base class is notified first; the listener is unregistered only while games are still
	 * connected.
	 */
	@Override
	protected void onLogoutComplete() {
		super.onLogoutComplete();
		if (activity.getGooglePlayServices().isConnectedGames()) {
			Games.Requests.unregisterRequestListener(activity.getGooglePlayServices().getGoogleApiClient());
		}
	}
}
