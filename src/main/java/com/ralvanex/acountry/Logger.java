/*
 * Writes each message at the given android.util.Log priority under the tag ACountry. It also
 * copies the message to nativeLog while SetEnableNativeLog(true) is in effect.
 */
package com.ralvanex.acountry;

import android.util.Log;

/**
 * The game's log: each line goes to android.util.Log and, while native logging is on, to the
 * engine's own log as well.
 */
public class Logger
{
	static final String TAG = "ACountry";

	/**
	 * Volatile because any thread may log while another thread toggles it.
	 */
	private static volatile boolean nativeLogEnabled = false;

	private static native void nativeLog(int level, String message);

	public static void SetEnableNativeLog(boolean enable)
	{
		nativeLogEnabled = enable;
	}

	public static void verbose(String message) { log(Log.VERBOSE, message); }

	public static void debug(String message) { log(Log.DEBUG, message); }

	public static void info(String message) { log(Log.INFO, message); }

	public static void warn(String message) { log(Log.WARN, message); }

	public static void error(String message) { log(Log.ERROR, message); }

	public static void fatal(String message) { log(Log.ASSERT, message); }

	private static void log(int level, String message)
	{
		// String.valueOf turns a null message into "null" instead of failing.
		Log.println(level, TAG, String.valueOf(message));
		if (nativeLogEnabled)
			nativeLog(level, String.valueOf(message));
	}
}
