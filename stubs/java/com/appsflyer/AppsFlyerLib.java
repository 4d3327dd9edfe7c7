// Stand-in for the AppsFlyer SDK (com.appsflyer): keeps and logs what it is told; conversion data from system properties "AppsFlyer.conversionData" (k=v&k=v) or "AppsFlyer.conversionError".
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private String mDevKey;
    private String mUninstallSenderId;
    private String mCustomerUserId;
    private AppsFlyerConversionListener mListener;
    private int mEventCount;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public void enableUninstallTracking(String senderId) {
        mUninstallSenderId = senderId;
        Log.i("AppsFlyer", "enableUninstallTracking senderId=" + senderId);
    }

    public void startTracking(Application application, String devKey) {
        mDevKey = devKey;
        start(application);
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        mDevKey = devKey;
        mListener = listener;
        Log.i("AppsFlyer", "init devKey=" + devKey);
    }

    public void start(Context context) {
        boolean firstLaunch = !prefs(context).contains("uid");
        Log.i("AppsFlyer", "start devKey=" + mDevKey + " uid=" + getAppsFlyerUID(context) + " firstLaunch=" + firstLaunch
                + " uninstallSenderId=" + mUninstallSenderId);
        if (mListener == null)
            return;
        // The listener hears the result at once, on the caller's thread, from system properties.
        // The SDK answers later, once its server replies.
        String error = System.getProperty("AppsFlyer.conversionError");
        if (error != null) {
            mListener.onConversionDataFail(error);
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("is_first_launch", firstLaunch);
        String given = System.getProperty("AppsFlyer.conversionData", "");
        for (String pair : given.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                data.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        mListener.onConversionDataSuccess(data);
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        mCustomerUserId = id;
        Log.i("AppsFlyer", "setCustomerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        mEventCount++;
        Log.i("AppsFlyer", "logEvent #" + mEventCount + " " + eventName + " " + eventValues + " customerUserId=" + mCustomerUserId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
    }
}
