package com.pririvik.playeryoutube.config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Text forms of durations (seconds), dates (milliseconds) and video links. */
public class DurationFormatter {

	/** 75 gives "1:15", 3725 gives "1:02:05". */
	public static String format(long seconds) {
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.US, "%d:%02d", m, s);
	}

	/** A number of seconds given as text is formatted; any other text is returned as it is. */
	public static String format(String value) {
		return value.matches("\\d{1,18}") ? format(Long.parseLong(value)) : value;
	}

	public static String formatDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
	}

	public static String formatVideoInfo(String videoId) {
		return AppConfig.YOUTUBE_LINK_PREFIX + videoId;
	}
}
