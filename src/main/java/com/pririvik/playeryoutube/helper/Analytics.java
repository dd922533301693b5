/*
 * Each entry point writes one line to Logger under the "Analytics" tag; initialize and
 * sendScreenView only forward to init and trackScreen.
 */
package com.pririvik.playeryoutube.helper;

import android.content.Context;

import com.pririvik.playeryoutube.util.Logger;

/**
 * Logs the screens and events it is given; no analytics service is behind it.
 */
public class Analytics {
	private static final String TAG = "Analytics";

	public static void init(Context context) {
		// The context must not be null, since its class name goes into the line.
		Logger.info(TAG, "init " + context.getClass().getSimpleName());
	}

	public static void initialize(Context context) {
		init(context);
	}

	public static void trackScreen(String screen) {
		Logger.info(TAG, "screen " + screen);
	}

	public static void sendScreenView(String screen) {
		trackScreen(screen);
	}

	public static void trackEvent(String category, String action, String label) {
		// A null part appears as the text "null" in the logged line.
		Logger.info(TAG, "event " + category + " / " + action + " / " + label);
	}
}
