/*
 * The constructor reads the install id from the "Device"/"uuid" preference. If the id is absent or
 * empty, it makes a random UUID and stores it, so later instances return the same id.
 */
package com.ralvanex.acountry;

import android.content.Context;

import java.util.UUID;

/**
 * One random id per install, made on first use and kept in the preferences.
 */
public class DeviceUuidFactory
{
    private static final String PREFS_TAG = "Device";
    private static final String PREFS_KEY = "uuid";

    private String mUuid;

    public DeviceUuidFactory(Context context, Preferences prefs)
    {
        mUuid = prefs.getString(PREFS_TAG, PREFS_KEY, null);
        // An empty stored value counts as missing.
        if (mUuid == null || mUuid.length() == 0)
        {
            mUuid = UUID.randomUUID().toString();
            prefs.setString(PREFS_TAG, PREFS_KEY, mUuid);
            Logger.info("[UUID] new device uuid: " + mUuid);
        }
    }

    public String getDeviceUuid()
    {
        return mUuid;
    }
}
