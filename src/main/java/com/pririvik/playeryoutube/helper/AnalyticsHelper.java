package com.pririvik.playeryoutube.helper;

import android.content.Context;

import com.pririvik.playeryoutube.util.Logger;

/**
 * Analytics with a session start; it only logs.
 */
public class AnalyticsHelper extends Analytics {
	private final Context context;

	public AnalyticsHelper(Context context) {
		this.context = context;
	}

	public void start() {
		Logger.info("Analytics", "session start " + context.getPackageName());
	}
}
