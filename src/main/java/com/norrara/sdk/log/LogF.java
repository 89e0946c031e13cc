/*
 * Wraps Android Log so every message uses one fixed tag, with the caller's tag in brackets at the
 * front.
 */
package com.norrara.sdk.log;

import android.util.Log;

public class LogF {
	public static final String GLOBAL_TAG = "FA.SDK";

	public static void i(String TAG, String msg) {
		Log.i(GLOBAL_TAG, buildMsg(TAG, msg));
	}

	public static void w(String TAG, String msg) {
		Log.w(GLOBAL_TAG, buildMsg(TAG, msg));
	}

	public static void w(String TAG, String msg, Throwable throwable) {
		Log.w(GLOBAL_TAG, buildMsg(TAG, msg), throwable);
	}

	public static void e(String TAG, String msg) {
		Log.e(GLOBAL_TAG, buildMsg(TAG, msg));
	}

	public static void e(String TAG, String msg, Throwable throwable) {
		Log.e(GLOBAL_TAG, buildMsg(TAG, msg), throwable);
	}

	private static String buildMsg(String TAG, String msg) {
		// For TAG "GeoApi" and msg "hi" this yields "[GeoApi] hi".
		return "[" + TAG + "]" + " " + msg;
	}
}
