package com.pririvik.playeryoutube.helper;

import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.model.AppItem;
import com.pririvik.playeryoutube.model.Comment;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns ApiClient's answers into models. The video calls answer in the YouTube Data API v3 shape
 * (items with id and snippet, nextPageToken), the song calls with {"songs": [...]}. A body that is
 * not such JSON gives an empty result.
 */
public class SongParser {
	private static final Pattern ISO_DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

	/** Videos of a search or a videos list; the id is the video id. */
	public static ArrayList<YoutubeVideo> parseVideos(String body) {
		ArrayList<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
		JSONArray items = array(body, "items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			JSONObject snippet = item.optJSONObject("snippet");
			JSONObject id = item.optJSONObject("id");
			YoutubeVideo video = new YoutubeVideo();
			video.setVideoId(id != null ? id.optString("videoId") : item.optString("id"));
			video.setId(video.getVideoId());
			video.setUrl(AppConfig.YOUTUBE_LINK_PREFIX + video.getVideoId());
			if (snippet != null) {
				video.setTitle(snippet.optString("title"));
				video.setChannelId(snippet.optString("channelId"));
				video.setThumbnail(thumbnail(snippet));
			}
			JSONObject details = item.optJSONObject("contentDetails");
			if (details != null) {
				video.setDuration(seconds(details.optString("duration")));
			}
			videos.add(video);
		}
		return videos;
	}

	public static ArrayList<YoutubeVideo> parseTopVideos(String body) {
		return parseVideos(body);
	}

	public static ArrayList<YoutubeVideo> parseSongs(String body) {
		return parseVideos(body);
	}

	/** The token of the next page, "" on the last one. */
	public static String parseNextPageToken(String body) {
		JSONObject root = object(body);
		return root == null ? "" : root.optString("nextPageToken");
	}

	/** The first channel of a channels list; an empty channel id when there is none. */
	public static Track parseChannel(String body) {
		Track channel = new Track();
		JSONObject item = array(body, "items").optJSONObject(0);
		if (item != null) {
			JSONObject snippet = item.optJSONObject("snippet");
			channel.setId(item.optString("id"));
			channel.setChannelId(item.optString("id"));
			if (snippet != null) {
				channel.setName(snippet.optString("title"));
				channel.setCreatedTime(millis(snippet.optString("publishedAt")));
			}
		}
		return channel;
	}

	public static ArrayList<Comment> parseComments(String body) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		JSONArray items = array(body, "items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject thread = items.optJSONObject(i).optJSONObject("snippet");
			JSONObject comment = thread == null ? null : thread.optJSONObject("topLevelComment");
			JSONObject snippet = comment == null ? null : comment.optJSONObject("snippet");
			if (snippet != null) {
				comments.add(new Comment(snippet.optString("authorDisplayName"), snippet.optString("publishedAt"),
						snippet.optString("textDisplay"), snippet.optString("authorProfileImageUrl")));
			}
		}
		return comments;
	}

	/**
	 * The app config: sets the AppConfig flags it carries (the others keep their values) and
	 * returns its more-apps list.
	 */
	public static ArrayList<AppItem> parse(String body) {
		ArrayList<AppItem> apps = new ArrayList<AppItem>();
		JSONObject config = object(body);
		if (config == null) {
			return apps;
		}
		AppConfig.showHelp = config.optBoolean("showHelp", AppConfig.showHelp);
		AppConfig.autoPlay = config.optBoolean("autoPlay", AppConfig.autoPlay);
		AppConfig.searchEnabled = config.optBoolean("searchEnabled", AppConfig.searchEnabled);
		AppConfig.rememberPlayback = config.optBoolean("rememberPlayback", AppConfig.rememberPlayback);
		AppConfig.thumbnailsEnabled = config.optBoolean("thumbnailsEnabled", AppConfig.thumbnailsEnabled);
		AppConfig.serviceMode = config.optInt("serviceMode", AppConfig.serviceMode);
		int adInterval = config.optInt("adInterval", AppConfig.adInterval);
		if (adInterval > 0) {
			AppConfig.adInterval = adInterval;
		}
		JSONArray items = config.optJSONArray("moreApps");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			AppItem app = new AppItem(item.optInt("type"));
			app.setName(item.optString("name"));
			app.setPackageName(item.optString("packageName"));
			apps.add(app);
		}
		JSONObject promo = config.optJSONObject("nowPlaying");
		if (promo != null) {
			AppConfig.promoMessage = promo.optString("message");
			AppConfig.promoButton = promo.optString("buttonLabel");
			AppConfig.promoLink = promo.optString("linkTarget");
		}
		return apps;
	}

	/**
	 * The songs of a song list. They keep source type 0 (online; 1 is a local file): the player
	 * resolves their audio url by a search. The list number the callers pass (1: the trending songs)
	 * becomes their list key, a collection or category keeps its own, and a playlist or chart page is
	 * stamped with its source and key (SongDatabase.getTopSongs and getSongs find the stored lists
	 * again by them).
	 */
	public static ArrayList<Song> parseSongs(String body, int source) {
		ArrayList<Song> songs = new ArrayList<Song>();
		JSONArray items = array(body, "songs");
		for (int i = 0; i < items.length(); i++) {
			songs.add(song(items.optJSONObject(i)));
		}
		return stamp(songs, 0, String.valueOf(source));
	}

	public static ArrayList<Song> parseCollection(String body, int source, String collectionId) {
		return stamp(parseSongs(body, source), 0, collectionId);
	}

	public static ArrayList<Song> parseCategorySongs(String body, int source, String category) {
		return parseCollection(body, source, category);
	}

	public static ArrayList<Song> parsePlaylist(String body, String playlist, int source, boolean removeBefore) {
		return stamp(parseSongs(body, source), source, playlist);
	}

	/** A playlist fetched by name: source 2, as MusicDetailActivity reads it back. */
	public static ArrayList<Song> parsePlaylist(String body, String playlist) {
		return parsePlaylist(body, playlist, 2, false);
	}

	public static ArrayList<Song> parseChartSongs(String body, String category, int type, boolean cache) {
		return stamp(parseSongs(body, type), type, category);
	}

	private static ArrayList<Song> stamp(ArrayList<Song> songs, int source, String key) {
		for (Song song : songs) {
			song.setSourceType(source);
			song.setCategory(key);
		}
		return songs;
	}

	/** A track; empty strings where the answer has none. */
	public static Track parseTrack(String body) {
		Track track = new Track();
		JSONObject item = object(body);
		if (item != null) {
			track.setId(item.optString("id"));
			track.setName(item.optString("title"));
			track.setVideoId(item.optString("videoId"));
			track.setUrl(item.optString("url"));
		}
		return track;
	}

	private static Song song(JSONObject item) {
		Song song = new Song();
		song.setId(item.optString("id"));
		song.setTitle(item.optString("title"));
		song.setArtist(item.optString("artist"));
		song.setAlbum(item.optString("album"));
		song.setDuration(item.optInt("duration"));
		song.setUrl(item.optString("url"));
		song.setThumbnailUrl(item.optString("thumbnail"));
		song.setTrackId(item.optString("trackId"));
		song.setSourceId(item.optString("sourceId"));
		song.setSourceInfo(item.optString("sourceInfo"));
		return song;
	}

	private static String thumbnail(JSONObject snippet) {
		JSONObject thumbnails = snippet.optJSONObject("thumbnails");
		JSONObject size = thumbnails == null ? null : thumbnails.optJSONObject("default");
		return size == null ? "" : size.optString("url");
	}

	private static int seconds(String isoDuration) {
		Matcher m = ISO_DURATION.matcher(isoDuration);
		if (!m.matches()) {
			return 0;
		}
		int seconds = 0;
		for (int i = 1; i <= 3; i++) {
			seconds = seconds * 60 + (m.group(i) == null ? 0 : Integer.parseInt(m.group(i)));
		}
		return seconds;
	}

	private static long millis(String time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static JSONObject object(String body) {
		try {
			return new JSONObject(body);
		} catch (JSONException | NullPointerException e) {
			return null;
		}
	}

	private static JSONArray array(String body, String name) {
		JSONObject root = object(body);
		JSONArray array = root == null ? null : root.optJSONArray(name);
		return array == null ? new JSONArray() : array;
	}
}
