/*
 * Each one-argument method forwards to its two-argument form, and String.valueOf turns a null
 * message into "null", so android.util.Log never receives null.
 */
package com.lansanix.utils;

import android.util.Log;

/**
 * Wraps android.util.Log. The one-argument forms log under DEF_TAG. Info and debug lines are
 * printed only while isPrintTagInInfo is true (App sets it to BuildConfig.DEBUG); warnings and
 * errors are always printed.
 */
public class Logger {
	private static final String DEF_TAG = "Lansanix";

	/**
	 * Public and mutable, and read on every info or debug call, so a change takes effect from the
	 * next line logged.
	 */
	public static boolean isPrintTagInInfo = true;

	public static void i(String msg) {
		i(DEF_TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (isPrintTagInInfo) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String msg) {
		d(DEF_TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isPrintTagInInfo) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		w(DEF_TAG, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(DEF_TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
