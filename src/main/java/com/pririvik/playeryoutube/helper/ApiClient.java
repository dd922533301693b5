package com.pririvik.playeryoutube.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pririvik.playeryoutube.config.ApiConfig;
import com.pririvik.playeryoutube.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the online API (base URL from ApiConfig). Each call runs on its own thread, so it may be
 * started from any thread; the body of a 2xx answer goes to onSuccess, any other HTTP status (or -1
 * when no answer came) to onError, both on the main thread. The video calls follow the YouTube
 * Data API v3 (search, videos, channels, commentThreads), the others the app's own song API.
 */
public class ApiClient {
	private static final int TIMEOUT = 15000;

	/**
	 * A page of videos. type 20: related to the video in extra; 3: the videos of the channel in
	 * extra; any other: a keyword search for query. The page is pageToken, or offset without one.
	 */
	public static void searchVideos(Context context, int type, String pageToken, String extra, ResponseCallback callback, String query, int offset) {
		String filter = type == 20 ? "relatedToVideoId=" + encode(extra) : type == 3 ? "channelId=" + encode(extra) + "&order=date" : "q=" + encode(query);
		get(youtube("search") + "&type=video&" + filter + page(pageToken, offset), callback);
	}

	public static void search(Context context, int type, String pageToken, String extra, ResponseCallback callback, String query, int offset) {
		searchVideos(context, type, pageToken, extra, callback, query, offset);
	}

	public static void fetchSongs(Context context, int type, String pageToken, String extra, ResponseCallback callback, String query, int offset) {
		searchVideos(context, type, pageToken, extra, callback, query, offset);
	}

	public static void fetchSongs(Context context, int type, String pageToken, ResponseCallback callback) {
		searchVideos(context, type, pageToken, "", callback, "", 0);
	}

	/** The songs of the given videos (ids separated by commas); no caller asks for related ones. */
	public static void requestVideos(Context context, String videoIds, boolean related, ResponseCallback callback) {
		get(api("songs/videos") + "?id=" + encode(videoIds), callback);
	}

	public static void getTopVideos(Context context, int offset, String pageToken, ResponseCallback callback) {
		get(youtube("videos") + "&chart=mostPopular" + page(pageToken, offset), callback);
	}

	public static void getTrendingVideos(Context context, int offset, String pageToken, ResponseCallback callback) {
		get(youtube("videos") + "&chart=trending" + page(pageToken, offset), callback);
	}

	public static void getChannelInfo(Context context, ResponseCallback callback, String channelId) {
		get(youtube("channels") + "&id=" + encode(channelId), callback);
	}

	public static void loadComments(Context context, String pageToken, ResponseCallback callback, String videoId, int offset) {
		get(youtube("commentThreads") + "&videoId=" + encode(videoId) + page(pageToken, offset), callback);
	}

	/** Reports a play of the video. */
	public static void sendSongAction(Context context, String videoId, ResponseCallback callback) {
		send(api("report"), "videoId=" + encode(videoId), callback);
	}

	/** Songs with a playable audio url matching the keyword. */
	public static void search(Context context, String keyword, ResponseCallback callback) {
		get(api("songs/search") + "?q=" + encode(keyword), callback);
	}

	/** The most played songs from offset on, of one category or ("") of all. */
	public static void request(Context context, int offset, String category, ResponseCallback callback) {
		get(api("songs/top") + "?offset=" + offset + "&category=" + encode(category), callback);
	}

	public static void requestTopSongs(Context context, ResponseCallback callback) {
		request(context, 0, "", callback);
	}

	public static void getTrendingSongs(Context context, ResponseCallback callback) {
		get(api("songs/trending"), callback);
	}

	public static void requestPlaylist(Context context, String playlist, ResponseCallback callback) {
		get(api("songs/playlist") + "?name=" + encode(playlist), callback);
	}

	public static void getPlaylist(Context context, String playlist, String countryCode, ResponseCallback callback) {
		get(api("songs/playlist") + "?name=" + encode(playlist) + "&country=" + encode(countryCode), callback);
	}

	public static void requestCollection(Context context, String collectionId, ResponseCallback callback) {
		get(api("songs/collection") + "?id=" + encode(collectionId), callback);
	}

	public static void getCategorySongs(Context context, String category, ResponseCallback callback) {
		get(api("songs/category") + "?id=" + encode(category), callback);
	}

	public static void getChartSongs(Context context, String category, ResponseCallback callback) {
		get(api("songs/chart") + "?id=" + encode(category), callback);
	}

	/** The track a link points at: a track url, a song's url or a video's watch link. */
	public static void fetch(Context context, ResponseCallback callback, String url) {
		get(api("track") + "?url=" + encode(url), callback);
	}

	public static void fetchTrack(Context context, ResponseCallback callback, String url) {
		fetch(context, callback, url);
	}

	public static void downloadTrack(Context context, ResponseCallback callback, String url) {
		fetch(context, callback, url);
	}

	/** The app config: flags, exit-dialog texts and the more-apps list. */
	public static void fetchData(Context context, ResponseCallback callback) {
		get(api("config"), callback);
	}

	private static String youtube(String call) {
		return ApiConfig.getBaseUrl() + "/youtube/v3/" + call + "?part=snippet&key=" + encode(ApiConfig.YOUTUBE_API_KEY);
	}

	private static String api(String call) {
		return ApiConfig.getBaseUrl() + "/api/" + call;
	}

	private static String page(String pageToken, int offset) {
		return "&maxResults=" + AppConfig.PAGE_SIZE + "&pageToken=" + encode(pageToken) + "&offset=" + offset;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	private static void get(String url, ResponseCallback callback) {
		send(url, null, callback);
	}

	/** GETs the url, or POSTs the form when there is one. */
	private static void send(final String url, final String form, final ResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					if (form != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					code = connection.getResponseCode();
					if (code / 100 == 2) {
						body = read(connection.getInputStream());
					}
					connection.disconnect();
				} catch (IOException e) {
					code = -1;
					body = null;
				}
				final int status = code;
				final String response = body;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (response != null) {
							callback.onSuccess(response);
						} else {
							callback.onError(status);
						}
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
