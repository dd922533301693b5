package com.pririvik.playeryoutube.config;

/**
 * App-wide constants and the flags the fetched app config sets. Delays and intervals are in
 * milliseconds; where callers use several names for one value, each name reads the same value.
 */
public class AppConfig {
	public static final int PAGE_SIZE = 20;
	public static final int LIMIT = PAGE_SIZE;
	public static final int DEFAULT_LIMIT = PAGE_SIZE;
	public static final long LOAD_MORE_DELAY = 1000;
	/** Songs taken for a seeded playlist (the loops take indexes 1 to 3 of the first 4). */
	public static final int TOP_SONG_LIMIT = 4;
	public static final int NUM_PLAYLIST = TOP_SONG_LIMIT;

	public static final String DEFAULT_LIBRARY_NAME = "LibMusic";
	public static final String DEFAULT_LIB_NAME = DEFAULT_LIBRARY_NAME;
	public static final String defaultLibraryName = DEFAULT_LIBRARY_NAME;

	/** List key that marks the top songs in the song store. */
	public static final String TOP_SONGS_KEY = "top_songs";
	/** Link prefixes handed to ApiClient, followed by a track id or a video id. */
	public static final String TRACK_URL = "/track/";
	public static final String YOUTUBE_LINK_PREFIX = "https://www.youtube.com/watch?v=";
	/** Preference key of the YouTube player state and the value stored for a pause. */
	public static final String YOUTUBE_STATE_KEY = "youtube_state";
	public static final String PAUSED_STATE = "paused";
	public static final String youtubeEvent = "youtube";

	public static boolean showHelp = false;
	public static boolean autoPlay = false;
	public static boolean searchEnabled = true;
	public static boolean autoCache = false;
	public static boolean autoCachePlaying = false;
	public static boolean rememberPlayback = false;
	public static boolean onlineMode = true;
	public static boolean loadArtwork = true;
	public static boolean thumbnailsEnabled = true;
	public static int serviceMode = 0;
	public static int adInterval = 5;
	/** The exit dialog's offer in the config: its message, button label and link target. */
	public static String promoMessage = "", promoButton = "", promoLink = "";
	public static long progressInterval = 1000;
	public static int maxRetryAttempts = 3;
	public static int maxSkipAttempts = 3;
}
