/*
 * Holds the string keys and int codes shared by the push, local-notification and settings code, so
 * each name is spelled in one place.
 */
package com.ralvanex.acountry;

/**
 * Keys and codes shared by the platform layer.
 */
public class Globals
{
	public static final String TAG_GCM = "[GCM]";
	public static final String NOTIFY_ACCOUNT = "notify@ralvanex.com";

	public static final String LOCAL_NOTIFY_PREF = "LocalNotifications";
	public static final String LOCAL_NOTIFY_IDS = "ids";
	public static final String LOCAL_NOTIFY_TEXT_TAG = "local_notify_text";
	public static final String LOCAL_NOTIFY_TITLE_TAG = "local_notify_time";
	public static final String LOCAL_NOTIFY_BADGE_NUM_TAG = "local_notify_badge_num";
	public static final String LOCAL_NOTIFY_SOUND_ON = "local_notify_sound_on";
	public static final String LOCAL_NOTIFY_CUSTOM_DATA = "local_notify_custom_data";
	public static final String REMOTE_NOTIFY_CUSTOM_DATA = "remote_notify_custom_data";

	public static final String APPLICATION_SETTINGS_KEY = "Application";
	public static final String APPLICATION_SETTINGS_SILENT_PUSH_MODE_KEY = "SilentPushMode";
	/**
	 * The value used when no SilentPushMode setting is stored under the Application key.
	 */
	public static final int APPLICATION_SETTINGS_SILENT_PUSH_MODE_DEFAULT_VALUE = 1;

	// Social network error codes passed to native code, beside those of NetworkAdapter.
	public static final int sqc_network_error_general_failure = -1;
	public static final int sqc_network_error_service_unavailable = -2;
	public static final int sqc_network_error_login_disabled = -3;
}
