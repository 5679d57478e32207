package com.lb.library;

import android.util.Log;

/**
 * Log wrapper: everything but print is silent unless debug is set.
 */
public class Logger {

	/**
	 * Static and shared by every caller; it is off by default, so only print reaches the log.
	 */
	public static boolean debug = false;

	public static void log(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void logDebug(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void logEvent(String tag, String msg) {
		if (debug) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Always logs, whatever debug says.
	 */
	public static void print(String tag, String msg) {
		Log.i(tag, msg);
	}
}
