package com.pririvik.playeryoutube.helper;

import android.content.Context;

/**
 * Logs the pause and resume of a tracked event through Analytics.
 */
public class EventTracker {
	private static EventTracker instance;

	public static EventTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EventTracker();
		}
		return instance;
	}

	public void trackResume(String event) {
		Analytics.trackEvent(event, "resume", "");
	}

	public void trackPause(String event) {
		Analytics.trackEvent(event, "pause", "");
	}
}
