// Stand-in for the Helpshift support SDK's Core (com.helpshift): keeps the install, user, language and device token in memory and logs them.
package com.helpshift;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.helpshift.support.Support;

public class Core {
    private static final String TAG = "Helpshift";
    public static Support sProvider;
    public static String sApiKey, sDomain, sAppId, sLanguage, sDeviceToken;
    public static InstallConfig sInstallConfig;
    public static HelpshiftUser sUser;

    public static void init(Support provider) {
        sProvider = provider;
        Log.i(TAG, "init");
    }

    public static void install(Application application, String apiKey, String domain, String appId, InstallConfig config) throws Exception {
        if (sProvider == null) throw new Exception("Core.init must be called before Core.install");
        if (apiKey == null || apiKey.isEmpty() || domain == null || domain.isEmpty() || appId == null || appId.isEmpty())
            throw new Exception("Install called with invalid arguments");
        sApiKey = apiKey;
        sDomain = domain;
        sAppId = appId;
        sInstallConfig = config;
        Log.i(TAG, "install " + domain + " app " + appId + " " + config);
    }

    public static void login(HelpshiftUser user) {
        sUser = user;
        Log.i(TAG, "login " + user);
    }

    public static void setSDKLanguage(String language) {
        sLanguage = language;
        Log.i(TAG, "language " + language);
    }

    /**
     * The token is only stored and logged here; no push registration is made with the service.
     */
    public static void registerDeviceToken(Context context, String token) {
        sDeviceToken = token;
        Log.i(TAG, "device token " + token);
    }
}
