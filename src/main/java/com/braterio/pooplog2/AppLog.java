/*
 * Static wrappers around android.util.Log at verbose, debug, info, warn and error levels. Each
 * form either passes the caller's tag through or, when no tag is given, uses the shared app tag.
 */
package com.braterio.pooplog2;

import android.util.Log;

/**
 * The app's logger: every form the code calls writes through android.util.Log.
 */
public class AppLog {

	private static final String TAG = "PoopLog";

	public static void verbose(String tag, String msg) { Log.v(tag, msg); }
	public static void verbose(String msg) { Log.v(TAG, msg); }
	public static void debug(String tag, String msg) { Log.d(tag, msg); }
	public static void debug(String msg) { Log.d(TAG, msg); }
	public static void info(String tag, String msg) { Log.i(tag, msg); }
	public static void info(String msg) { Log.i(TAG, msg); }
	/**
	 * Logs the number as its decimal text at info level.
	 */
	public static void info(String tag, int value) { Log.i(tag, String.valueOf(value)); }
	public static void warn(String tag, String msg) { Log.w(tag, msg); }
	public static void error(String tag, String msg) { Log.e(tag, msg); }
	public static void error(String msg) { Log.e(TAG, msg); }

	public static void warnUntagged(String msg) { Log.w(TAG, msg); }

}
