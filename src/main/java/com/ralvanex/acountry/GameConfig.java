/*
 * Gathers in static methods the build-specific values the platform layer reads. These are the
 * package and preferences names, the app's main class, drawable and string resource ids for icons
 * and dialogs, and the ids passed to Facebook, GCM, Helpshift and Sentry. Each method returns a
 * constant.
 */
package com.ralvanex.acountry;

import android.widget.RemoteViews;

import com.ralvanex.west3dint.AWest3DInt;
import com.ralvanex.west3dint.R;

/**
 * This build's configuration: names, resources and the ids that the outside services take. The
 * service ids are placeholders of this build, not real keys.
 */
public class GameConfig
{
	public static String getPackageName() { return "com.ralvanex.west3dint"; }

	/**
	 * The backup helper backs up the SharedPreferences file of this name.
	 */
	public static String getPreferencesName() { return "com.ralvanex.west3dint.preferences"; }

	public static Class<?> getAppClass() { return AWest3DInt.class; }

	public static int getAppIconId() { return R.drawable.icon; }

	public static int getNotificationIcon() { return R.drawable.icon; }

	public static int getSmallNotificationIcon() { return R.drawable.notification_icon; }

	public static boolean useLargeNotifyIcon() { return true; }

	// kind 0 is the collapsed view, 1 the expanded one; null keeps the standard layout.
	public static RemoteViews getRemoteViews(int kind, int notificationType, String title, String message) { return null; }

	public static int close_button() { return R.drawable.close_button; }

	public static int close_button_pressed() { return R.drawable.close_button_pressed; }

	public static int video_close_alert_text() { return R.string.video_close_alert_text; }

	public static int quit_alert_yes() { return R.string.quit_alert_yes; }

	public static int quit_alert_no() { return R.string.quit_alert_no; }

	public static String getFacebookAppId() { return "facebook-app-id"; }

	public static String getGCMSenderId() { return "gcm-sender-id"; }

	public static String get_helpshift_app_key() { return "helpshift-app-key"; }

	public static String get_helpshift_domain_name() { return "helpshift.example"; }

	public static String get_helpshift_app_id() { return "helpshift-app-id"; }

	// Sentry's DSN, a placeholder of this build; the system property sentry.dsn replaces it.
	public static String getSentryDsn() { return System.getProperty("sentry.dsn", "https://sentry-key@sentry.example/1"); }
}
