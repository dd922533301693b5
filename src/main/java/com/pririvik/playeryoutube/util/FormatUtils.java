package com.pririvik.playeryoutube.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.pririvik.playeryoutube.config.DurationFormatter;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

/**
 * Formats numbers, times and artists for display, builds the search queries for songs, and
 * answers the network and refresh questions.
 */
public class FormatUtils {
	private static final long REFRESH_INTERVAL = 24 * 60 * 60 * 1000L;
	private static final Random random = new Random();
	private static Locale locale = Locale.getDefault();

	/** Takes the app's locale for the number formats. */
	public static void initialize(Context context) {
		locale = context.getResources().getConfiguration().locale;
	}

	public static boolean isOnline(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String formatNumber(int number) {
		return NumberFormat.getIntegerInstance(locale).format(number);
	}

	public static String formatCount(int count) { return formatNumber(count); }

	/** Milliseconds as m:ss, or h:mm:ss from one hour on. */
	public static String formatDuration(long millis) {
		return DurationFormatter.format(millis / 1000);
	}

	public static String formatTime(long millis) { return formatDuration(millis); }

	/** MediaStore's placeholder for a missing artist, or none, reads as "Unknown artist". */
	public static String formatArtist(String artist) {
		return artist == null || MediaStore.UNKNOWN_STRING.equals(artist) ? "Unknown artist" : artist;
	}

	public static int randomIndex(int size) {
		return random.nextInt(size);
	}

	public static String buildSearchQuery(Song song) {
		return song.getTitle() + " " + song.getArtist();
	}

	/** The query tried when the search by title and artist found nothing: the title alone. */
	public static String buildFallbackQuery(Song song) {
		return song.getTitle();
	}

	public static String buildAlternateQuery(Song song) { return buildFallbackQuery(song); }

	public static String buildVideoQuery(YoutubeVideo song) {
		return song.getTitle();
	}

	/** True, noting the time, when the last refresh is more than a day old. */
	public static boolean shouldRefresh(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		long now = System.currentTimeMillis();
		if (now - prefs.getLong("last_refresh", 0L) < REFRESH_INTERVAL) {
			return false;
		}
		prefs.edit().putLong("last_refresh", now).apply();
		return true;
	}
}
