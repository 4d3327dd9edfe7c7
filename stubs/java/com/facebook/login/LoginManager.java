// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): logs in the user that the system properties facebook.userId and facebook.token name (with the asked permissions), or cancels when they are not both set.
package com.facebook.login;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final String TAG = "FacebookSdk";
    private static final LoginManager sInstance = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored and only the last callback is kept; the SDK delivers
        // results through that manager's onActivityResult.
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // Read and publish logins run alike here; the SDK rejects permissions of the wrong kind
        // with a FacebookException.
        logIn(permissions);
    }

    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
    }

    // Answers at once, on the calling thread, through the registered callback.
    private void logIn(Collection<String> permissions) {
        String userId = System.getProperty("facebook.userId", "");
        String token = System.getProperty("facebook.token", "");
        Log.i(TAG, "logIn user '" + userId + "' permissions " + permissions);
        if (userId.isEmpty() || token.isEmpty()) {
            if (mCallback != null) {
                mCallback.onCancel();
            }
            return;
        }
        Set<String> granted = new HashSet<String>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && userId.equals(current.getUserId())) {
            granted.addAll(current.getPermissions());
        }
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), userId, granted, Long.MAX_VALUE));
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult());
        }
    }
}
