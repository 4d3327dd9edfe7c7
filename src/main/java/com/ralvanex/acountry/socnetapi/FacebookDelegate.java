/*
 * Wraps the Android Facebook SDK for the ACountry activity. init sets the app id, starts the SDK
 * and registers a login callback plus token and profile trackers; the activity then forwards its
 * lifecycle and onActivityResult calls here. Login requests go through LoginManager, and each
 * outcome is stored in the static lastLoginState and handed once to the current LoginListener,
 * which is then cleared. onStart parses the launching intent into the static targetUrl and
 * landingRequest map, or into a reward command saved to preferences, which callers read later
 * through getTargetUrl and getSocialRequest.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.Preferences;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacebookDelegate {
	private static final String PREF_KEY_LINKS = "links";
	private static final String PREF_KEY_COMMAND = "command";
	/**
	 * Fixed permission lists filled by the static initializer below: requestPublishPermissions and
	 * the publish path of loginImpl use the publish list, while requestReadPermissions and the two
	 * permission checks use the read list.
	 */
	private static final List<String> listPublishPermissions = new ArrayList<String>();
	private static final List<String> listReadPermissions = new ArrayList<String>();
	/**
	 * Static, so it is shared by every instance; onStart fills it from the launch URI and
	 * getSocialRequest hands out copies and can clear it.
	 */
	private static final HashMap<String, String> landingRequest = new HashMap<String, String>();
	private static final String REDIRECT_URI = "fbconnect://success";
	private static final String DIALOG_BASE_URL = "https://m.facebook.com/dialog/";
    private static final String TOKEN = "access_token";
    private static final String LOGIN = "oauth";
	private CallbackManager callbackManager;
	private AccessTokenTracker accessTokenTracker;
	private ProfileTracker profileTracker;
	/**
	 * Per-instance read permissions used by login(); updateReadPermissions rebuilds it on each
	 * login, so it can also hold user_location, which the static read list never does.
	 */
	private List<String> listPermissionsRead = new ArrayList<String>();

	private final Object lock = new Object();
    /**
     * Guarded by lock through getNeedWaitLogin and setNeedWaitLogin because LoginImplAsyncTask
     * polls it from a background thread.
     */
    private boolean needWaitLogin = false;
    /**
     * Set by requestPublishPermissions; nothing shown clears it, so once set, later fresh logins
     * in loginImpl ask for publish permissions instead of read permissions.
     */
    private boolean needPublishPermissionsAtLogin = false;
    private Object 	object = null;
    private String 	methodName = "";
    private String	appId = null;
	private Object[] arguments = null;
    /**
     * Static like landingRequest, so a URL captured by one instance in onStart is returned by
     * getTargetUrl on any instance.
     */
    private static String targetUrl = "";
    private ACountry country = null;
    private LoginListener loginListener = null;

    /**
     * Remembers the last login outcome between calls; loginImpl replays ERROR or CANCEL to a new
     * listener instead of starting a login, until resetLastLoginState puts it back to UNDEFINED.
     */
    static LoginState lastLoginState = LoginState.UNDEFINED;

    static {
        listPublishPermissions.add("publish_actions");
        listReadPermissions.add("user_friends");
    }

    public static void resetLastLoginState(){
        lastLoginState = LoginState.UNDEFINED;
    }

	/**
	 * Clears the list before adding, so repeated calls never leave duplicates or a stale
	 * user_location entry; for example, usePosition true gives [user_friends, user_location] and
	 * false gives [user_friends].
	 */
	public void updateReadPermissions(boolean usePosition){
		listPermissionsRead.clear();
		listPermissionsRead.add("user_friends");
        if (usePosition)
    	    listPermissionsRead.add("user_location");
	}

    /**
     * Every entry in the publish list must appear in the current token's granted permissions; the
     * first one missing makes the result false.
     */
    boolean isPublishPermissionsGranted(){
        if (isAccessTokenValid()){
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            for(String permission : listPublishPermissions){
                if (!accessToken.getPermissions().contains(permission))
                    return false;
            }
        }
        return true;
    }

    boolean isReadPermissionsGranted(){
        if (isAccessTokenValid()){
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            for(String permission : listReadPermissions){
                if (!accessToken.getPermissions().contains(permission))
                    return false;
            }
        }
        return true;
    }

	/**
	 * A token counts as valid only when one exists and has not expired; isLogged, by contrast,
	 * accepts an expired token.
	 */
	boolean isAccessTokenValid(){
         AccessToken accessToken = AccessToken.getCurrentAccessToken();
         return (accessToken != null && !accessToken.isExpired());
	}

    public FacebookDelegate(ACountry country){
        this.country = country;
    }

	/**
	 * Creates the CallbackManager that onActivityResult feeds and registers the login callback on
	 * the shared LoginManager, so login results arrive here only after this has run.
	 */
	private void setUpCallbacks() {
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
                public void onSuccess(LoginResult loginResult) {
                    // The outcome is recorded as SUCCESS first and then downgraded to CANCEL if no
                    // unexpired token is present; each listener is notified at most once because
                    // it is set to null right after the call.
                    lastLoginState = LoginState.SUCCESS;
                    Profile.fetchProfileForCurrentAccessToken();
                    if(needPublishPermissionsAtLogin) {
                        if (isAccessTokenValid()) {
                            Logger.info("[FacebookDelegate] Login success");
                            if (loginListener != null) {
                                loginListener.onComplete();
                                loginListener = null;
                            }
                        } else{
                            lastLoginState = LoginState.CANCEL;
                            Logger.info("[FacebookDelegate] Login cancel: token is invalid");
                            if (loginListener != null) {
                                loginListener.onCancel();
                                loginListener = null;
                            }
                        }
                    } else{
                        if (isAccessTokenValid()) {
                            Logger.info("[FacebookDelegate] Login success");
                            if (loginListener != null) {
                                loginListener.onComplete();
                                loginListener = null;
                            }
                        } else{
                            lastLoginState = LoginState.CANCEL;
                            Logger.info("[FacebookDelegate] Login cancel: token is invalid");
                            if (loginListener != null) {
                                loginListener.onCancel();
                                loginListener = null;
                            }
                        }
                    }
                }

			@Override
			public void onCancel() {
				lastLoginState = LoginState.CANCEL;
				Logger.info("[FacebookDelegate] Login cancel");
                if (loginListener != null) {
                    loginListener.onCancel();
                    loginListener = null;
                }
			}

			@Override
			public void onError(FacebookException exception) {
				lastLoginState = LoginState.ERROR;
				// Clears the current token on error, so isAccessTokenValid and isLogged report
				// false afterwards and the next loginImpl cannot reuse a token.
				AccessToken.setCurrentAccessToken(null);
				Logger.info("[FacebookDelegate] Login error: " + exception.getLocalizedMessage());
                if (loginListener != null) {
                    loginListener.onError(NetworkAdapter.sqc_network_error_socnet_error);
                    loginListener = null;
                }
			}
		});

		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				Logger.info("[FacebookDelegate] onCurrentProfileChanged oldProfile=" + (oldProfile != null ? oldProfile.toString() : "non") 
						+" currentProfile=" + (currentProfile != null ? currentProfile.toString() : "non"));
			}
		};
		
		// Refetches the profile whenever the current token changes, including the change caused by
		// the onError branch above.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				Profile.fetchProfileForCurrentAccessToken();
			}
		};
	}

	private void callCallback(){
        if (object != null && arguments != null && !TextUtils.isEmpty(methodName)){
		    Method method = null;
            Class cls = object.getClass();
		    if (cls != null){
                try {
                    Class<?>[] argsClass =  new Class[arguments.length];
                    int i = 0;
                    for(Object obj : arguments){
                        argsClass[i++] = obj.getClass();
                    }
                    method = cls.getDeclaredMethod(methodName, argsClass);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            if (method != null){
                try {
                    methodName = "";
                    method.invoke(object, arguments);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            object = null;
            arguments = null;
        }
	}

	 /**
	  * Replaces any earlier target, method name and arguments; the varargs array is kept as given,
	  * so a call with no extra arguments stores an empty array rather than null.
	  */
	 public void setCallback(Object obj, String method, Object... args){
        this.object = obj;
        this.methodName = method;
        this.arguments = args;
	 }

    private boolean getNeedWaitLogin() {
        synchronized (lock) {
            return needWaitLogin;
        }
    }

    private void setNeedWaitLogin(boolean val) {
        synchronized (lock) {
            needWaitLogin = val;
        }
    }

	/**
	 * Starts a publish login at once, bypassing the checks in loginImpl; the result comes back
	 * through onActivityResult to the callback registered in setUpCallbacks.
	 */
	public void requestPublishPermissions(LoginListener loginListener) {
        Logger.info("[FACEBOOK DELEGATE] requestPublishPermissions");
        country.setSkipTerminate(true);
        this.loginListener = loginListener;
        this.needPublishPermissionsAtLogin = true;
		LoginManager.getInstance().logInWithPublishPermissions(country, listPublishPermissions);
	}

	/**
	 * Uses the static read list, containing only user_friends, not the per-instance list that
	 * login() builds.
	 */
	public void requestReadPermissions(LoginListener loginListener) {
        Logger.info("[FACEBOOK DELEGATE] requestReadPermission");
        country.setSkipTerminate(true);
        this.loginListener = loginListener;
        LoginManager.getInstance().logInWithReadPermissions(country, listReadPermissions);
	}

    public void setAppID(String appID){
        this.appId = appID;
        Logger.info("[FACEBOOK DELEGATE] FacebookSdk.setApplicationId: " + appID);
        FacebookSdk.setApplicationId(appID);
    }

	/**
	 * Must run before any login: without a non-empty app id it returns false and sets up no
	 * callbacks, leaving onActivityResult to create them lazily.
	 */
	public boolean init(){
        if (this.appId == null || this.appId.length() == 0){
            Logger.info("[FACEBOOK DELEGATE] can't initialize app_id empty!");
            return false;
        }
        FacebookSdk.setApplicationId(this.appId);
        Logger.info("[FACEBOOK DELEGATE] init: " + this.appId);
    	FacebookSdk.sdkInitialize(country.getApplicationContext());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
	    // Resets the per-instance list to user_friends only, so a login before any login(…, true)
	    // call never asks for location.
	    updateReadPermissions(false);//init to default settings
   		setUpCallbacks();
        return true;
	}

	/**
	 * Null checks cover the case where init failed or never ran, so the trackers were never
	 * created.
	 */
	public void onDestroy() {
		if (accessTokenTracker != null)
			accessTokenTracker.stopTracking();
		if (profileTracker != null)
			profileTracker.stopTracking();
	}

	public void onResume() {}

	public void onPause() {}

	public void onStart() {
		try {
			Logger.info("[FACEBOOK DELEGATE] activity intent: " + country.getIntent().toString());
            Bundle inAppBundle = country.getIntent().getExtras();
            if(inAppBundle != null)
                Logger.info("[FACEBOOK DELEGATE] activity intent extras: " + inAppBundle.toString());

            // An App Link target URL takes priority; only when the intent carries none does the
            // plain intent data URI get parsed below.
            Uri targetUri = AppLinks.getTargetUrlFromInboundIntent(country, country.getIntent());
            if (targetUri != null){
                targetUrl = targetUri.toString();
                Logger.info("[FACEBOOK DELEGATE] App Link Target URL: " + targetUrl);
            	nativeRegisterExternLaunchNetworkFb();
            }else{
                targetUri = country.getIntent().getData();
            }
            if (targetUri != null){
                Logger.info("[FACEBOOK DELEGATE] targetUri: " + targetUri);
                String targetUriStr = targetUri.toString();
                // Only URIs whose text contains "facebook" are parsed further; any other URI
                // leaves targetUrl and landingRequest unchanged.
                if (targetUriStr.contains("facebook")) {
                    Logger.info("[FACEBOOK DELEGATE] targetUri contains identity string facebook");
                    targetUrl = targetUriStr;
                    // The fragment or query is used only to decide whether to go on; the values
                    // themselves are always read with getQueryParameter from the URI's query part.
                    String query = targetUri.getFragment();
                    if (query == null)
                        query = targetUri.getQuery();
                    if (query != null){
                        Logger.info("[FACEBOOK DELEGATE] targetUri query: " + query.toString());
                        Logger.info("[FACEBOOK DELEGATE] targetUri query params: " + targetUri.toString());
                        String fb_source =  targetUri.getQueryParameter("fb_source");
                        String request_ids =  targetUri.getQueryParameter("request_ids");
                        // Branches are tried in order: request ids or a notification source win,
                        // then an action with a sender, then a reward with its signature. For
                        // example, "?action=gift&sender=42&item_id=7" fills the map with
                        // action=gift, sender=42 and item_id=7.
                        if (request_ids != null || (fb_source != null && fb_source.contains("notification"))) {
                            landingRequest.clear();
                            Logger.info("[FACEBOOK DELEGATE] targetUri request_ids is presents");
                            landingRequest.put("action", "show_personal");
                        } else {
                            String action =  targetUri.getQueryParameter("action");
                            String from =  targetUri.getQueryParameter("sender");
                            if (action != null && from != null){
                                landingRequest.clear();
                                landingRequest.put("action", action);
                                landingRequest.put("sender", from);
                                String request =  targetUri.getQueryParameter("request");
                                if (request != null){
                                    landingRequest.put("request", request);
                                }
                                String itemId =  targetUri.getQueryParameter("item_id");
                                if (itemId != null){
                                    landingRequest.put("item_id", itemId);
                                }
                            }else{
                                String reward = targetUri.getQueryParameter("reward");
                                String rsig = targetUri.getQueryParameter("rsig");
                                if (reward != null && rsig != null){
                                    // Each value is escaped before being placed inside single
                                    // quotes, so a quote or backslash in a parameter cannot end
                                    // the string early; for example, reward "a'b" becomes 'a\'b'.
                                    String cmd = "{ 'reward': '"+quoteCommandValue(reward)+"', 'rsig': '"+quoteCommandValue(rsig)+"' }";
                                    Logger.info("[FACEBOOK DELEGATE] found reward: " + cmd);
                                    Preferences prefs = country.getSharedPrefs();
                                    if(prefs != null){
                                        prefs.setString(PREF_KEY_LINKS, PREF_KEY_COMMAND, cmd);
                                    }
                                }
                            }
                        }
                    }
                    Logger.info("[FACEBOOK DELEGATE] landingRequest size: " + landingRequest.size());
                }
            }
            // This check runs independently of the URI parsing, so
            // nativeRegisterExternLaunchNetworkFb can be called twice in one onStart, once for an
            // App Link and once for this action prefix.
            if (country.getIntent().getAction() != null){
                if (country.getIntent().getAction().startsWith("com.facebook.application")){
                    nativeRegisterExternLaunchNetworkFb();
                }
            }
		}
		catch (Exception e){
			Logger.error("[FACEBOOK DELEGATE] onStart exception: " + e.getMessage());
		}
	}

	private static String quoteCommandValue(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	public void onStop() {
		Logger.info("[FACEBOOK DELEGATE] onStop");
    }

	/**
	 * Must receive every activity result so the SDK can route login results to the callback
	 * registered in setUpCallbacks.
	 */
	public void onActivityResult(ACountry aCountry, int requestCode, int resultCode, Intent data) {
		Logger.info("[FACEBOOK DELEGATE] onActivityResult...");
		// Creates the callbacks lazily when init was skipped or failed, so the call below never
		// sees a null manager.
		if (callbackManager == null){
			Logger.info("[FACEBOOK DELEGATE] onActivityResult callbackManager is null! setting up callbacks");
			setUpCallbacks();
		}
		boolean res = callbackManager.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Logger.info("[FACEBOOK DELEGATE] onActivityResult fbres:" + res + " resultCode: " + resultCode + " data: " + data.toString());
        }else{
            Logger.info("[FACEBOOK DELEGATE] onActivityResult fbres:" + res + " resultCode: " + resultCode + " data: null");
        }
	}

	public void onSaveInstanceState(Bundle outState) {
        Logger.info("[FACEBOOK DELEGATE] onSaveInstanceState");
    }

	/**
	 * Rebuilds the read permissions and stores the listener before choosing a path, so both the
	 * immediate and the delayed login see the same settings.
	 */
	public void login(LoginListener loginListener, boolean usePosition) {
        Logger.info("[FACEBOOK DELEGATE] login...");
        updateReadPermissions(usePosition);
        this.loginListener = loginListener;
        // When a wait is flagged, the login is deferred to LoginImplAsyncTask, which polls the
        // flag for up to about sixty seconds before calling loginImpl.
        if (getNeedWaitLogin()) {
        	Logger.info("[FACEBOOK DELEGATE] wait login...");
            new LoginImplAsyncTask().execute();
        } else {
            loginImpl();
        }
	}

	public void logout() {
      	Logger.info("[FACEBOOK DELEGATE] logout...");
       	LoginManager.getInstance().logOut();
	}

	/**
	 * Does nothing without a listener, since every branch reports to it; the order of checks makes
	 * a valid token win over any remembered failure.
	 */
	private void loginImpl() {
        if (loginListener == null) {
        	Logger.info("[FACEBOOK DELEGATE] loginImpl... invalid listener");
        	return;
        }
        if (isAccessTokenValid()) {
        	Logger.info("[FACEBOOK DELEGATE] login... session is opened, use it");
            loginListener.onComplete();
            loginListener = null;
        } else if (lastLoginState == LoginState.ERROR) {
            loginListener.onError(NetworkAdapter.sqc_network_error_socnet_error);
            loginListener = null;
        } else if (lastLoginState == LoginState.CANCEL) {
            loginListener.onCancel();
            loginListener = null;
        } else {
            LoginManager loginManager = LoginManager.getInstance();
            // The native hook runs just before a fresh login request is issued, and only on this
            // path.
            nativeFBinPrefs();
            if (needPublishPermissionsAtLogin)
                loginManager.logInWithPublishPermissions(country, listPublishPermissions);
            else
                loginManager.logInWithReadPermissions(country, listPermissionsRead);
        }
	}

	/**
	 * Only checks that a token exists, so an expired token still counts as logged in here.
	 */
	public boolean isLogged() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
     	return (accessToken != null);
    }

	/**
	 * Sleeps in one-second steps while the wait flag is set, giving up after 60 steps, then runs
	 * loginImpl in onPostExecute on the main thread, where AsyncTask delivers it.
	 */
	class LoginImplAsyncTask extends AsyncTask <Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                long waitTime = 60;
                while (getNeedWaitLogin() && (waitTime != 0)) {
                    Thread.sleep(1000);
                    waitTime--;
                }
            } catch (Exception e) {
            	Logger.error("[FACEBOOK DELEGATE] exception on login wait task" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loginImpl();
        }
    }

    enum LoginState{
        SUCCESS,
        CANCEL,
        ERROR,
        UNDEFINED
    }

    public interface LoginListener {
        void onComplete();
        void onCancel();
        void onError(int code);
    }

    /**
     * Returns a copy, so clearing the shared map afterwards does not empty the caller's result;
     * with clear set to false, the same request is returned again on the next call.
     */
    public HashMap<String, String> getSocialRequest(boolean clear) {
        HashMap<String, String> resHash = (HashMap<String, String>) landingRequest.clone();
        if (clear){
            landingRequest.clear();
        }
        return resHash;
    }

	public String getTargetUrl(){
        return targetUrl;
    }

	/**
     * Returns a url encoded query string of parameters
     */
    public static String encodeUrl(Bundle parameters) {
        // A null bundle gives an empty string; non-string values are skipped, and "&" goes only
        // between emitted pairs, so a bundle with a, an int, then b gives "a=…&b=…".
        if (parameters == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : parameters.keySet()) {
            if (parameters.get(key) instanceof String) {
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                try {
                    // Keys and values are form-encoded as UTF-8, so a space becomes "+" and "&"
                    // becomes "%26"; for example, key "q" with value "x y" gives "q=x+y".
                    sb.append(URLEncoder.encode(key, "UTF-8") + "="
                            + URLEncoder.encode(parameters.getString(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Logger.error("[FACEBOOK DELEGATE] UnsupportedEncodingException: " + e.toString());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Writes its entries into the caller's bundle before showing the dialog; without a current
     * token it logs and returns without calling either listener.
     */
    public void dialog(String action, Bundle parameters,
                       final DialogInterface.OnCancelListener listenerCancel,
                       final WebDialog.OnCompleteListener listener) {
        AccessToken session = AccessToken.getCurrentAccessToken();
        if (session == null){
            Logger.error("[FACEBOOK DELEGATE] dialog getActiveSession() is null!");
            return;
        }

        String endpoint = DIALOG_BASE_URL + action;
        parameters.putString("display", "touch");
        parameters.putString("redirect_uri", REDIRECT_URI);
        // The "oauth" action gets a user-agent login with the user id as client_id; every other
        // action gets the app id from the token instead.
        if (action.equals(LOGIN)) {
            parameters.putString("type", "user_agent");
            parameters.putString("client_id", session.getUserId());
        } else {
            parameters.putString("app_id", session.getApplicationId());
        }
        parameters.putString(TOKEN, session.getToken());
        // the full url carries the access token, so only the endpoint is logged
        Logger.debug("[FACEBOOK DELEGATE] dialog: url " + endpoint);

        // The dialog receives the bundle that now includes the access token; the cancel listener
        // is set before show so a cancel is never missed.
        WebDialog webDialog = WebDialog.newInstance(
                country, action, parameters, 0, listener);
        webDialog.setOnCancelListener(listenerCancel);
        webDialog.show();
    }

    public static void trackInstall(ACountry context,String facebookAppID){
        if (facebookAppID != null && facebookAppID.length() != 0){
            Logger.info("[FACEBOOK DELEGATE] trackInstall with appId: " + facebookAppID + " does not implemented ");
        }
    }

    /**
     * Declared native; the bodies come from a native library loaded elsewhere in the application.
     */
    native void nativeRegisterExternLaunchNetworkFb();
    native void nativeResetLastNetwork();
    native void nativeFBinPrefs();
}
