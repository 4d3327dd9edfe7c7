/*
 * Signs the player in to Google Play Games and drives the game's leaderboard, achievement,
 * settings and friend-invite screens through one GoogleApiClient that setup() builds. login()
 * checks that the service is available, that the user is not already signed in, and that no
 * persisted "cancel" flag is set, then starts a connection. The client's callbacks move the flow
 * forward: onConnected finishes sign-in, and onConnectionFailed may start a resolution dialog
 * whose answer returns through onActivityResult under RC_RESOLVE. A single pending login listener
 * is completed or failed once and then dropped, and the cancel flag is stored in the game's shared
 * preferences, so it outlives this object.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.request.GameRequest;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Globals;
import com.ralvanex.acountry.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class GooglePlayServicesDelegate extends NetworkDelegate implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Preference section and key holding the resolution flag. checkResolution and setResolution
	 * read and write it, and login refuses to connect while it equals RESOLUTION_CANCEL.
	 */
	private static final String KEY_GOOGLE_PLAY_SERVICES = "GooglePlayServices";

	private static final String VAL_RESOLUTION_FLAG		= "ResolutionFlag";

	private static final int RESOLUTION_DEFAULT = 0;
	private static final int RESOLUTION_CANCEL	= 1;

	/**
	 * Request codes passed to startActivityForResult and compared in onActivityResult to tell the
	 * resolution dialog, the invite screen and the three Games UI screens apart.
	 */
	static final int RC_RESOLVE = 1001;
	static final int SEND_REQUEST_CODE_INVITE_FRIEND = 10000;
	static final int SHOW_SETTING_ID = 8743;
	static final int SHOW_LEADERBOARDS_ID = 8744;
	static final int SHOW_ACHIEVMENTS_ID = 8745;

	/**
	 * Passed as the lifetime argument to Games.Requests.getSendIntent for friend invites.
	 */
	private static final int request_default_lifetime = 7;

	/**
	 * Static, so it is shared by every delegate instance. addSocialRequest keeps it to at most one
	 * entry.
	 */
	private static final HashMap<String, String> landingRequest = new HashMap<String, String>();

	/**
	 * Built by setup(). Most methods call it without a null check, so setup() must run before
	 * login, connect or logout paths are used.
	 */
	GoogleApiClient instanceGame = null;

	String invitationId;
	/**
	 * Pending login callback, always wrapped in GPSLoginListener. Every path that reports success
	 * or error sets it to null afterwards, so the caller hears about a login at most once.
	 */
	GPSLoginListener listener;
	/**
	 * Adapter of the most recent show* or invite call. onActivityResult uses it to report invite
	 * results and clears it when a reconnect is required.
	 */
	NetworkAdapter mAdapter;
	/**
	 * Null until a connection hint arrives. hasRequests() tests for null, not for emptiness, so an
	 * empty list still counts as having requests.
	 */
	ArrayList<GameRequest> mRequests;

	/**
	 * flagSignedIn is set only by succeedSignIn. flagUserInitiatedSignIn decides whether a
	 * connection failure is resolved or reported. flagExpectingActivityResult blocks a second
	 * resolution dialog. attemptSignIn limits retries after RESULT_SIGN_IN_FAILED.
	 */
	boolean flagSignedIn = false;
	boolean flagUserInitiatedSignIn = false;
	boolean flagExpectingActivityResult = false;
	int attemptSignIn = 2;

	/**
	 * Last failed connection result. When it is non-null, resolutionLogin resumes that resolution
	 * instead of connecting again, and logout or cancelLogin clear it so the next login starts
	 * fresh.
	 */
	ConnectionResult connectionResult = null;

	ACountry mActivity;

	public GooglePlayServicesDelegate( ACountry activity ) {
		super( activity );
		mActivity = activity;
		Logger.info("[GooglePlayServicesDelegate] create delegate");
	}

	public boolean isConnectedGames() {
		return ( instanceGame != null && instanceGame.isConnected());
	}

	public GoogleApiClient getGoogleApiClient(){
		return instanceGame;
	}

	/**
	 * Returns a shallow copy, so clearing the shared map afterwards does not empty the map given
	 * to the caller.
	 */
	public HashMap<String, String> getSocialRequest( boolean clear ) {

		HashMap<String, String> request = (HashMap<String, String>) landingRequest.clone();
		Logger.info("[GooglePlayServicesDelegate] getSocialRequest called");
		if( clear )
			landingRequest.clear();

		return request;
	}

	/**
	 * Clears the map before adding, so a newer invite id replaces any older landing request
	 * instead of sitting beside it.
	 */
	public void addSocialRequest( String inviteId ) {
		try {
			Logger.info("[GooglePlayServicesDelegate] invite request " + inviteId);
			landingRequest.clear();
			landingRequest.put("invite_response", inviteId);
		} catch (UnsupportedOperationException e) {
			Logger.error("[GooglePlayServicesDelegate] unable to add landing request");
		}
	}

	public boolean hasRequests() {
		return mRequests != null;
	}

	public void clearRequests(){
		mRequests = null;
	}

	public ArrayList<GameRequest> getRequests() {
		if ( !instanceGame.isConnected() ) {
			Logger.warn("Warning: getRequests() should only be called when signed in, "
					+ "that is, after getting onSignInSuceeded()" );
		}
		return mRequests;
	}

	/**
	 * Runs on the client's callback once connect() succeeds. The bundle may carry an invitation
	 * and game requests that opened the game.
	 */
	@Override
	public void onConnected( Bundle connectionHint ) {
		Logger.info("[GooglePlayServices] client is connected");
		if( instanceGame != null ) {
			if( connectionHint != null ) {
				Logger.info("[GooglePlayServices] connection hint provided. Checking for invite.");
				Invitation inv =
						(Invitation) connectionHint
						.getParcelable("invitation");
				if (inv != null && inv.getInvitationId() != null) {
					// retrieve and cache the invitation ID
					Logger.info("[GooglePlayServices] connection hint has a room invite");
					invitationId = inv.getInvitationId();
					Logger.info("[GooglePlayServices] invitation ID: " + invitationId);
				}

				// Overwrites any earlier list, so only the requests from the latest connection
				// hint are kept.
				mRequests = Games.Requests.getGameRequestsFromBundle(connectionHint);
				if (!mRequests.isEmpty()) {
					Logger.debug("onConnected: connection hint has " + mRequests.size() + " request(s)");
				}
			}
		}

		// Called even without a connection hint, so every successful connection marks the user
		// signed in and completes the pending listener.
		succeedSignIn();
	}

	@Override
	public void onConnectionSuspended( int cause ) {
		Logger.info("[GooglePlayServices] onConnectionSuspended cause: " + cause);
		connectionResult = null;
		flagSignedIn = false;
		invitationId = null;

		if( listener != null ){
			listener.onError(Globals.sqc_network_error_general_failure);
			listener = null;
		};

		if ( instanceGame.isConnected() ) {
			instanceGame.disconnect();
			Logger.info("[GooglePlayServices] disconnect");
		}
	}

	@Override
	public void onConnectionFailed( ConnectionResult result ) {
		connectionResult = result;
		Logger.info("[GooglePlayServices] connection is failed. Result: " + result );

		if( flagUserInitiatedSignIn ) {
			Logger.info("[GooglePlayServices] since user initiated sign-in, trying to resolve problem");
			resolveConnections();
		} else {
			Logger.info("[GooglePlayServices] since user didn't initiate sign-in, failing now");
			if( listener != null ){
				listener.onError(Globals.sqc_network_error_general_failure);
				listener = null;
			};
		}
	}

	public boolean isLogged() {
		return flagSignedIn;
	}

	/**
	 * Only SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED and SERVICE_DISABLED count as
	 * unavailable. Every other status code returns true, and any thrown exception returns false.
	 */
	public boolean isGooglePlayServicesAvailable() {
		try {
			final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
			if ( result == ConnectionResult.SERVICE_MISSING ) {
				Logger.info("[GooglePlayServices] isGooglePlayServicesAvailable not available: SERVICE_MISSING");
				return false;
			} else if ( result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ) {
				Logger.info("[GooglePlayServices] isGooglePlayServicesAvailable not available: SERVICE_VERSION_UPDATE_REQUIRED");
				return false;
			} else if ( result == ConnectionResult.SERVICE_DISABLED ) {
				Logger.info("[GooglePlayServices] isGooglePlayServicesAvailable not available: SERVICE_DISABLED");
				return false;
			};

			Logger.info("[GooglePlayServices] isGooglePlayServicesAvailable result: " + result);
			return true;
		}
		catch ( Exception e ) {
			Logger.info("[GooglePlayServices] isGooglePlayServicesAvailable exception: " + e.getMessage() );
			return false;
		}
	}

	/**
	 * Returns true when the user is already authorized or when a connection attempt has started.
	 * In the second case the listener's result arrives later, from succeedSignIn, giveUp,
	 * cancelLogin or a connection callback.
	 */
	public boolean login( NetworkDelegate.LoginListener listener ) {
		Logger.info( "[GooglePlayServices] login..." );

		try {
			// The wrapper shows the activity's error message before forwarding any error.
			this.listener = listener != null ? new GPSLoginListener( listener ) : null;

			if( !isGooglePlayServicesAvailable() )
			{
				Logger.error("[GooglePlayServices] Google Play Services is not available");
				// Calls the raw parameter rather than the wrapper, so the activity's error message
				// from GPSLoginListener is not shown on this path or on the early returns below.
				if( listener != null ) {
					listener.onError(Globals.sqc_network_error_service_unavailable);
					this.listener = null;
				};
				return false;
			};

			// Checked in this order: an existing session is reused first, then a stored cancel
			// flag blocks login with sqc_network_error_login_disabled until the flag is reset.
			if ( isAuthorized() )
			{
				if( listener != null )
				{
					listener.onComplete();
					this.listener = null;
				};
				return true;
			}
			else if( checkResolution( RESOLUTION_CANCEL ) )
			{
				Logger.info("[GooglePlayServices] flag 'cancel connection' is set");
				if( listener != null ) {
					listener.onError(Globals.sqc_network_error_login_disabled);
					this.listener = null;
				};
				return false;
			}

			// Returns true before the connection finishes. Success or failure comes later through
			// the listener.
			resolutionLogin();
			return true;
		}
		catch ( Exception e ) {
			// Any exception resets both sign-in flags and disconnects, so the next login starts
			// from a clean state.
			Logger.info("[GooglePlayServices] login exception " + e.toString());
			flagSignedIn = false;
			flagUserInitiatedSignIn = false;
			killConnections();
			if( listener != null ) {
				listener.onError(Globals.sqc_network_error_general_failure);
				this.listener = null;
			};
			return false;
		}
	}

	/**
	 * Trusts flagSignedIn only after a live call to Games.Players succeeds. If that call throws,
	 * the flag is cleared and the client disconnected, and login then falls through to a new
	 * sign-in.
	 */
	boolean isAuthorized() {

		if ( !flagSignedIn )
			return false;

		Logger.info("[GooglePlayServices] flag 'signed in' is set");

		try {
			// The returned player is not used. The call serves only to probe the session.
			Games.Players.getCurrentPlayer(instanceGame);
			return true;
		}
		catch ( Exception e ) {
			Logger.info("[GooglePlayServices] authorize exception " + e.toString());
			flagSignedIn = false;
			killConnections();
			return false;
		}
	}

	/**
	 * Sets flagUserInitiatedSignIn first, so a connection failure from this attempt goes to
	 * resolveConnections instead of failing the listener at once.
	 */
	void resolutionLogin() {

		try {
			flagUserInitiatedSignIn = true;
			if( connectionResult != null ) {
				Logger.info("[GooglePlayServices] continuing pending sign-in flow");
				resolveConnections();
			}
			else {
				Logger.info("[GooglePlayServices] starting new sign-in flow");
				startConnections();
			}
		} catch ( Exception e )
		{
			Logger.info("[GooglePlayServices] native onResolution exception " + e.toString());
			if( listener != null ) {
				listener.onError(Globals.sqc_network_error_general_failure);
				listener = null;
			};
		}
	}

	/**
	 * Runs when the resolution dialog returns RESULT_CANCELED. It stores RESOLUTION_CANCEL, so
	 * later login() calls fail with login_disabled until logout, giveUp or
	 * setFlagLoginCancel(false) resets it.
	 */
	void cancelLogin() {
		Logger.info("[GooglePlayServices] cancelLogin");

		connectionResult = null;
		flagUserInitiatedSignIn = false;
		setResolution( RESOLUTION_CANCEL );
		killConnections();

		if( listener != null ){
			// The cancel code, the same one passed for a cancelled invite dialog.
			listener.onError( NetworkAdapter.sqc_network_error_dialog_canceled );
			listener = null;
		};
	}

	/**
	 * Writes the persisted flag directly: true stores RESOLUTION_CANCEL and false stores
	 * RESOLUTION_DEFAULT.
	 */
	public void setFlagLoginCancel( boolean val ) {
		setResolution(val ? RESOLUTION_CANCEL : RESOLUTION_DEFAULT);
	}

	public boolean getFlagLoginCancel() {
		return checkResolution( RESOLUTION_CANCEL );
	}

	/**
	 * Always returns true, even when an exception was logged. The persisted flag is reset to
	 * default afterwards in every case.
	 */
	public boolean logout( boolean shutdown ) {
		Logger.info("[GooglePlayServices] logout");

		try {
			connectionResult = null;
			flagSignedIn = false;

			if ( instanceGame != null && instanceGame.isConnected() ) {
				Logger.info("[GooglePlayServices] logout: signOut");

				// Only a shutdown logout signs the account out on the server side. Otherwise the
				// client is just disconnected, and the account stays chosen for the next connect.
				if ( shutdown ) {
					Games.signOut(instanceGame).setResultCallback(new SignOutCompleteListener());
				}
			}
			killConnections();

		}
		catch ( Exception e ) {
			Logger.error("[GooglePlayServices] logout exception: name: " + e.toString() + ", msg: " + e.getMessage());
		}

		// Placed after the try/catch, so a logout clears a stored cancel flag even when sign-out
		// throws.
		setResolution(RESOLUTION_DEFAULT);
		return true;
	}

	public void onDestroy(){
		flagSignedIn = false;
		killConnections();
	}

	/**
	 * Like showLeaderboards and showAchievments, it needs a built and connected client and an
	 * activity, and returns false without remembering the adapter if any of them is missing. The
	 * screen's result comes back to onActivityResult under its request code.
	 */
	public boolean showSettings(NetworkAdapter adapter) {
		if (instanceGame == null) {
			Logger.error("[GooglePlayServices] can't start settings intent: instanceGame is null.");
			return false;
		}

		if (!instanceGame.isConnected()) {
			Logger.error("[GooglePlayServices] can't start settings intent: instanceGame not connected.");
			return false;
		}

		if (activity == null) {
			Logger.error("[GooglePlayServices] can't start settings intent: activity is null.");
			return false;
		}

		// Remembered before launching, so onActivityResult can clear it if the screen reports
		// RESULT_RECONNECT_REQUIRED.
		mAdapter = adapter;

		try {
			activity.startActivityForResult(Games.getSettingsIntent(instanceGame), SHOW_SETTING_ID);
			return true;
		}
		catch(Exception e) {
			Logger.error("[GooglePlayServices] failed showSettings: " + e.getMessage());
		}
		return false;
	}

	public boolean showLeaderboards(NetworkAdapter adapter) {
		if (instanceGame == null) {
			Logger.error("[GooglePlayServices] can't start leaderboards intent: instanceGame is null.");
			return false;
		}
		if (!instanceGame.isConnected()) {
			Logger.error("[GooglePlayServices] can't start leaderboards intent: instanceGame not connected.");
			return false;
		}
		if (activity == null) {
			Logger.error("[GooglePlayServices] can't start leaderboards intent: activity is null.");
			return false;
		}

		mAdapter = adapter;

		try {
			activity.startActivityForResult(
			Games.Leaderboards. getAllLeaderboardsIntent(instanceGame), SHOW_LEADERBOARDS_ID);
			return true;
		} catch (Exception e) {
			Logger.error("[GooglePlayServices] failed showLeaderboards: " + e.getMessage());
		}
		return false;
	}

	public boolean showAchievments(NetworkAdapter adapter) {
		if (instanceGame == null) {
			Logger.error("[GooglePlayServices] can't start achievments intent: instanceGame is null.");
			return false;
		}
		if (!instanceGame.isConnected()) {
			Logger.error("[GooglePlayServices] can't start achievments intent: instanceGame not connected.");
			return false;
		}
		if (activity == null) {
			Logger.error("[GooglePlayServices] can't start achievments intent: activity is null.");
			return false;
		}

		mAdapter = adapter;

		try {
			activity.startActivityForResult(
			Games.Achievements. getAchievementsIntent(instanceGame), SHOW_ACHIEVMENTS_ID);
			return true;
		} catch (Exception e) {
			Logger.error("[GooglePlayServices] failed showAchievments: " + e.getMessage());
		};
		return false;
	}

	/**
	 * Returns true once the submission is handed to the client. Whether the server accepted the
	 * score is not checked.
	 */
	public boolean sendScore(String categoryID, int score) {
		if (instanceGame == null) {
			Logger.error("[GooglePlayServices] sendScore error instanceGame is null");
			return false;
		}
		if (!instanceGame.isConnected()){
			Logger.error("[GooglePlayServices] sendScore error instanceGame not connected");
			return false;
		}

		Logger.info("[GooglePlayServices] sendScore, category: " + categoryID + "value: " + score);
		Games.Leaderboards.submitScore(instanceGame, categoryID, score);
		return true;
	}

	/**
	 * Sends a TYPE_WISH game request whose payload is the userId bytes in the platform default
	 * charset. The outcome is reported to the adapter from onActivityResult under
	 * SEND_REQUEST_CODE_INVITE_FRIEND.
	 */
	public boolean showInviteFriends(String userId, String message, NetworkAdapter adapter) {
		mAdapter = adapter;
		try {
			if (isConnectedGames()) {
				// The size is read for the log line only.
				final int size = Games.Requests.getMaxPayloadSize(getGoogleApiClient());
				Logger.info( String.format("[GooglePlayServices] inviteFriend, max payload size: " + size));

				Logger.info("INVITE_FRIEND from user : " + userId);
				Intent intent = Games.Requests.getSendIntent(getGoogleApiClient(),
				GameRequest.TYPE_WISH, userId.getBytes(), request_default_lifetime,
				BitmapFactory.decodeResource(activity.getResources(),
				GameConfig.getAppIconId()), message);


				Logger.info(String.format("[GooglePlayServices] inviteFriend, start request with params: userId(%s), message(%s), lifetime(%s)", userId, message, request_default_lifetime));
				activity.startActivityForResult(intent, SEND_REQUEST_CODE_INVITE_FRIEND);
				return true;
			} else
				Logger.error("[GooglePlayServices] can't create start request for invite friend");
		} catch (Exception e) {
			Logger.error("[GooglePlayServices] failed inviteFriend: " + e.getMessage());
		}
		return false;
	}

	/**
	 * Sorts results by request code: the three Games UI screens, the sign-in resolution dialog,
	 * and the invite screen. Request codes not listed are ignored.
	 */
	public void onActivityResult( int requestCode, int responseCode, Intent data ){

		Logger.info("[GooglePlayServices] onActivityResult: requestCode:" + requestCode+ " responseCode:" + responseCode);
		if( 	requestCode == SHOW_SETTING_ID
			||	requestCode == SHOW_LEADERBOARDS_ID
			||	requestCode == SHOW_ACHIEVMENTS_ID ) {
			// Order matters here: logout() resets the persisted flag to default at its end, so
			// RESOLUTION_CANCEL must be written after it or it would be overwritten.
			if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				logout( false );
				setResolution( RESOLUTION_CANCEL );
				mAdapter = null;
			}
		}
		else if ( requestCode == RC_RESOLVE ) {
			// Cleared first so that a later connection failure may open a new resolution dialog.
			flagExpectingActivityResult = false;

			if( responseCode == android.app.Activity.RESULT_OK ) {
				Logger.info("[GooglePlayServices] activity result: responseCode == RESULT_OK. Connecting...");
				// If the client is already connected, onConnected will not fire again, so sign-in
				// is finished directly.
				if ( !instanceGame.isConnected() )
					connectCurrentClient();
				else
					succeedSignIn();
			}
			else if( responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED ) {
				Logger.info(	"[GooglePlayServices] activity result: responseCode == RESULT_RECONNECT_REQUIRED. Reconnecting..." );
				connectCurrentClient();
			}
			else if( 	responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED
					&&	attemptSignIn != 0 ) {

				// attemptSignIn starts at 2, so two failures reconnect (2 to 1, then 1 to 0). A
				// third failure skips this branch and reaches giveUp below.
				attemptSignIn--;
				Logger.info("[GooglePlayServices] activity result: responseCode == RESULT_SIGN_IN_FAILED. Reconnecting...");
				Logger.info("[GooglePlayServices] remaining attempts - " + attemptSignIn);
				connectCurrentClient();
			}
			else if( 	responseCode == android.app.Activity.RESULT_CANCELED ) {
				Logger.info("[GooglePlayServices] activity result: responseCode == RESULT_CANCELED. Disconnecting...");
				cancelLogin();
			}
			else {
				Logger.info("[GooglePlayServices] activity result: responseCode == " + responseCode + ". Giving up...");
				// Every other response code, including a sign-in failure with no attempts left,
				// ends the login with an error.
				giveUp();
			}
		}
		else if (requestCode == SEND_REQUEST_CODE_INVITE_FRIEND) {
			Logger.info("[GooglePlayServices] activity result: requestCode == SEND_REQUEST_CODE");
			// Any code not matched below, such as RESULT_OK, counts as a sent invite and refreshes
			// the adapter's outbound request counts.
			if ( mAdapter != null ) {
				if ( responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
					logout( false );
					setResolution( RESOLUTION_CANCEL );
					mAdapter = null;
				}
				else if ((responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED)
				|| (responseCode == GamesActivityResultCodes.RESULT_LICENSE_FAILED)
				|| (responseCode == GamesActivityResultCodes.RESULT_APP_MISCONFIGURED)
				|| (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM)
				|| (responseCode == GamesActivityResultCodes.RESULT_NETWORK_FAILURE)
				|| (responseCode == GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED)
				|| (responseCode == GamesActivityResultCodes.RESULT_INVALID_ROOM ) )
				{
					// All of these send failures are reported to the adapter as the single code
					// sqc_network_error_socnet_error.
					mAdapter.onShowInviteFriendError(NetworkAdapter.sqc_network_error_socnet_error);
				}
				else if (responseCode == android.app.Activity.RESULT_CANCELED) {
					mAdapter.onShowInviteFriendError(NetworkAdapter.sqc_network_error_dialog_canceled);
				}
				else {
					Logger.info("[GooglePlayServices] inviteFriendComplete...");
					GooglePlayServicesAdapter gpsAdapter = (GooglePlayServicesAdapter)mAdapter;
					if( gpsAdapter != null ) {
						gpsAdapter.updateOutboundRequestCounts();
					}
				}
			} else {
				Logger.error("[GooglePlayServices] showInviteFriends mAdapter is null ");
			}
		}
	}

	/**
	 * Registers this object as both the connection and the failure callback, so connect() results
	 * arrive in onConnected and onConnectionFailed. The client is created but not connected here.
	 */
	public void setup() {
		final GoogleApiClient.Builder builder = new GoogleApiClient.Builder( mActivity, this, this );
		builder.addApi(Games.API);
		builder.addScope(Games.SCOPE_GAMES);
		Logger.info("[GooglePlayServices] creating Games Client");
		instanceGame = builder.build();
	}

	/**
	 * A missing preference reads as RESOLUTION_DEFAULT, so on a fresh install
	 * checkResolution(RESOLUTION_CANCEL) is false.
	 */
	boolean checkResolution( int type ){
		final int resolution = GameMain.instance().getSharedPrefs().getInt(
			KEY_GOOGLE_PLAY_SERVICES, VAL_RESOLUTION_FLAG, RESOLUTION_DEFAULT );
		return resolution == type ;
	}

	void setResolution( int resolution ) {
		Logger.info("[GooglePlayServices] setResolution: " + resolution );
		GameMain.instance().getSharedPrefs().setInt( KEY_GOOGLE_PLAY_SERVICES, VAL_RESOLUTION_FLAG, resolution  );
	}

	void startConnections() {
		invitationId = null;
		connectCurrentClient();
	}

	/**
	 * Starts the resolution dialog for the stored failure if it has one. A failure without a
	 * resolution, or a null result, goes to giveUp.
	 */
	void resolveConnections() {
		Logger.info("[GooglePlayServices] trying to resolve connection result: " + connectionResult );

		// Stops a second failure callback from stacking another dialog over one that is already
		// open. The flag is cleared in onActivityResult under RC_RESOLVE.
		if( flagExpectingActivityResult ) {
			Logger.info("[GooglePlayServices] we're already expecting the result of a previous resolution");
			return;
		}

		if( connectionResult != null && connectionResult.hasResolution()) {
			Logger.info("[GooglePlayServices] result has resolution.");
			try {
				flagExpectingActivityResult = true;
				connectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
			} catch (IntentSender.SendIntentException e) {
				Logger.info("[GooglePlayServices] caught SendIntentException");
				// The dialog could not be started, so the flag is released and a fresh connect()
				// will produce a new success or failure callback.
				flagExpectingActivityResult = false;
				connectCurrentClient();
			}
		}
		else {
			Logger.info("[GooglePlayServices] result has no resolution. Giving up");
			giveUp();
		}
	}

	/**
	 * Disconnects only a connected client, so it is harmless to call repeatedly or while the
	 * client is still connecting.
	 */
	void killConnections() {
		Logger.info("[GooglePlayServices] killConnections");
		if ( instanceGame != null && instanceGame.isConnected() ) {
			instanceGame.disconnect();
			Logger.info("[GooglePlayServices] disconnecting GamesClient");
		}
	}

	/**
	 * Clears flagUserInitiatedSignIn, so a later failure that the user did not start is reported
	 * instead of resolved.
	 */
	void succeedSignIn() {
		Logger.info("[GooglePlayServices] requested clients connected. Sign-in succeeded");
		flagSignedIn = true;
		flagUserInitiatedSignIn = false;

		if( listener != null ) {
			listener.onComplete();
			listener = null;
		};
	}

	/**
	 * connect() is skipped when already connected, so no duplicate onConnected is triggered.
	 */
	void connectCurrentClient() {
		if ( !instanceGame.isConnected() ) {
			Logger.info("[GooglePlayServices] connection started");
			instanceGame.connect();
		}
	}

	/**
	 * Ends a sign-in that cannot be resolved. It logs the signing certificate's SHA-1, resets the
	 * persisted flag so the next login may try again, and fails the pending listener.
	 */
	void giveUp() {
		Logger.info("[GooglePlayServices] give up on connection");

		SHA1CertFingerprint fingerprint = new SHA1CertFingerprint();
		Logger.info("[GooglePlayServices] SHA1 cert fingerprint: " + fingerprint.toString());

		// Resetting to default, not cancel, means the next login() attempts a full connection
		// again.
		setResolution( RESOLUTION_DEFAULT );
		// A non-null result means a connect attempt reached the client, so it is torn down. The
		// listener branch below runs either way.
		if( connectionResult != null ) {
			killConnections();
		}

		if( listener != null ) {
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

			if( result == 9 ) // ConnectionResult.SERVICE_INVALID
				listener.onError( Globals.sqc_network_error_service_unavailable );
			else
				listener.onError( Globals.sqc_network_error_general_failure );

			listener = null;
		};
	}

	public boolean inviteFriend(String userId, String message, NetworkAdapter adapter) {
		return false;
	}

	public boolean showInviteFriends(String message) {
		return false;
	}

	/**
	 * Runs when the asynchronous sign-out started by logout(true) completes, and disconnects the
	 * client if it is still connected then.
	 */
	class SignOutCompleteListener implements ResultCallback<Status> {
		public void onResult(Status status) {
			if( instanceGame.isConnected() ) {
				instanceGame.disconnect();
				Logger.info("[GooglePlayServices] onSignOutComplete");
			}
		}
	}

	/**
	 * Forwards both callbacks to the wrapped listener. onError first asks the activity to show its
	 * Google Play Services error message.
	 */
	class GPSLoginListener implements LoginListener {

		GPSLoginListener( LoginListener listener ) {
			m_listener = listener;
		}

		@Override
		public void onComplete() {
			m_listener.onComplete();
		}

		@Override
		public void onError( int sqc_error_code ) {
			mActivity.showGPSErrorMessage();
			m_listener.onError( sqc_error_code );
		}

		LoginListener m_listener = null;
	}

	/**
	 * Computes the fingerprint once, at construction. On failure, toString() returns a short error
	 * string instead of hex.
	 */
	class SHA1CertFingerprint {
		private String fingerprint;

		public SHA1CertFingerprint() {
			fingerprint = getSHA1CertFingerprint();
		}

		@Override
		public String toString() {
			return fingerprint;
		}

		String getSHA1CertFingerprint() {
			try {
				PackageInfo info = activity.getPackageManager().getPackageInfo(
				activity.getPackageName(), PackageManager.GET_SIGNATURES);
				Signature[] signatures = info.signatures;
				// Only a package signed by exactly one certificate is hashed. Zero or several
				// signatures return an error text.
				if (signatures.length == 0) {
					return "ERROR: NO SIGNATURE";
				}
				else if (signatures.length > 1) {
					return "ERROR: MULTIPLE SIGNATURES";
				}
				byte[] cert = signatures[0].toByteArray();
				MessageDigest md = MessageDigest.getInstance("SHA1");
				byte[] digest = md.digest(cert);

				// SHA-1 gives 20 bytes, so the result is 20 two-digit hex pairs joined by 19
				// colons, 59 characters in all.
				final StringBuilder hexString = new StringBuilder();

				for( int i = 0; i < digest.length; i++ ) {
					if( i > 0 ) {
						hexString.append(":");
					}
					byteToString(hexString, digest[i]);
				}
				return hexString.toString();

			} catch (PackageManager.NameNotFoundException e) {
				return "(ERROR: package not found)";
			} catch (NoSuchAlgorithmException e) {
				return "(ERROR: SHA1 algorithm not found)";
			}
		}

		/**
		 * Appends exactly two uppercase hex digits. For example, byte -1 becomes 255, giving upper
		 * 15 and lower 15, so "FF". Byte 10 gives upper 0 and lower 10, so "0A".
		 */
		void byteToString(StringBuilder builder, byte val) {
			final String chars = "0123456789ABCDEF";
			int tmp = val;
			// Java bytes are signed. Adding 256 maps -128..-1 to 128..255, so the divide and
			// remainder index the digit string within 0..15.
			if (tmp < 0) { tmp += 256; }
			int upper = tmp / 16;
			int lower = tmp % 16;
			builder.append(chars.substring(upper, upper + 1));
			builder.append(chars.substring(lower, lower + 1));
		}
	}

}//Google Play Services
