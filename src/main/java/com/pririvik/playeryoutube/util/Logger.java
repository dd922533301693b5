/*
 * Static wrappers over android.util.Log: log and debug write at debug level, info at info level,
 * and error and trace at error level with the exception's stack trace.
 */
package com.pririvik.playeryoutube.util;

import android.util.Log;

/**
 * Writes to the Android log; calls without a tag use the app's tag.
 */
public class Logger {
	private static final String TAG = "PlayerYoutube";

	public static void log(String message) {
		log(TAG, message);
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void debug(String message) {
		log(TAG, message);
	}

	public static void debug(String tag, String message) {
		log(tag, message);
	}

	public static void info(String message) {
		info(TAG, message);
	}

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void error(String tag, Exception e) {
		// An exception without a message is logged with the text "null" as its message.
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}

	public static void trace(Exception e) {
		error(TAG, e);
	}
}
