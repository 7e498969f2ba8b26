package com.braterio.pooplog2;

import android.util.Log;

/**
 * The app's logger: every form the code calls writes through android.util.Log.
 */
public class AppLog {

	private static final String TAG = "PoopLog";

	public static void v(String tag, String msg) { Log.v(tag, msg); }
	public static void v(String msg) { Log.v(TAG, msg); }
	public static void d(String tag, String msg) { Log.d(tag, msg); }
	public static void i(String tag, String msg) { Log.i(tag, msg); }
	public static void i(String msg) { Log.i(TAG, msg); }
	public static void w(String tag, String msg) { Log.w(tag, msg); }
	public static void e(String tag, String msg) { Log.e(tag, msg); }
	public static void e(String msg) { Log.e(TAG, msg); }

	public static void verbose(String tag, String msg) { v(tag, msg); }
	public static void verbose(String msg) { v(msg); }
	public static void debug(String tag, String msg) { d(tag, msg); }
	public static void debug(String msg) { d(TAG, msg); }
	public static void info(String tag, String msg) { i(tag, msg); }
	public static void info(String tag, int value) { i(tag, String.valueOf(value)); }
	public static void warn(String tag, String msg) { w(tag, msg); }
	public static void error(String tag, String msg) { e(tag, msg); }
	public static void error(String msg) { e(msg); }

	public static void warnUntagged(String msg) { w(TAG, msg); }

}
