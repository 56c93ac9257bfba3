package com.pi.log;

import android.util.Log;

/**
 * Static logging front end over android.util.Log; debug and info are the long names of d and i.
 */
public class Logger {
	private static final String TRACE_TAG = "Trace";

	/**
	 * Only static methods; never instantiated.
	 */
	private Logger() {}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}

	/**
	 * Same output as d; kept as a second name.
	 */
	public static void debug(String tag, String message) {
		d(tag, message);
	}

	public static void info(String tag, String message) {
		i(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	/**
	 * Logged at verbose level under the "Trace" tag.
	 */
	public static void trace(String message) {
		Log.v(TRACE_TAG, message);
	}
}
