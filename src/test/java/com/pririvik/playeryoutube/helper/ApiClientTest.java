/*
 * Sends each ApiClient request to the stub server and parses the reply with SongParser. `Result`
 * is the callback: it stores the body or the error code and whether it ran on the main looper.
 * `get` runs one request through a `Call` lambda and fails unless it succeeds on the main thread.
 * setUp keeps the server's base URL so that absolute audio, image and track URLs can be compared
 * exactly.
 */
package com.pririvik.playeryoutube.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.config.ApiConfig;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.model.AppItem;
import com.pririvik.playeryoutube.model.Comment;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Each call of ApiClient through the stub server and its parse. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	/**
	 * Base URL answered by StubServer.start. The parsed URLs must begin with it.
	 */
	private String baseUrl;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		baseUrl = StubServer.start();
	}

	/** Waits for the callback, running the main looper; the callback must come on the main thread. */
	private static final class Result implements ResponseCallback {
		/**
		 * Volatile so that the await condition sees the write even when the callback ran on
		 * another thread. `await` then fails on the main-thread check instead of hanging.
		 */
		volatile boolean done;
		String body;
		/**
		 * Stays 0 unless onError runs, and `ok` treats 0 as success.
		 */
		int error;
		boolean onMain;

		@Override
		public void onSuccess(String response) {
			body = response;
			finish();
		}

		@Override
		public void onError(int errorCode) {
			error = errorCode;
			finish();
		}

		private void finish() {
			// onMain is written before the volatile `done`, so anyone who sees `done` true also
			// sees onMain.
			onMain = Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}

		Result await() throws InterruptedException {
			// StubServer.await answers whether the condition came true, and that answer is
			// asserted here.
			assertTrue("callback called", StubServer.await(() -> done));
			assertTrue("callback on the main thread", onMain);
			return this;
		}

		String ok() throws InterruptedException {
			await();
			assertEquals("error code", 0, error);
			return body;
		}
	}

	/**
	 * Lets each test pass a lambda or method reference taking the context and the callback.
	 */
	private interface Call {
		void run(Context context, Result result);
	}

	private static String get(Call call) throws InterruptedException {
		Result result = new Result();
		call.run(RuntimeEnvironment.getApplication(), result);
		return result.ok();
	}

	private static List<String> videoIds(List<YoutubeVideo> videos) {
		return videos.stream().map(YoutubeVideo::getVideoId).toList();
	}

	private static List<String> songIds(List<Song> songs) {
		return songs.stream().map(Song::getId).toList();
	}

	@Test
	public void searchPagesThroughResultsWithTheNextPageToken() throws Exception {
		// Search for "paper boats" must return exactly these two ids, in this order, with channel,
		// duration and link filled in.
		ArrayList<YoutubeVideo> found = SongParser.parseVideos(get((c, r) -> ApiClient.searchVideos(c, 0, "", "", r, "paper boats", 0)));
		assertEquals(List.of("vMdw0000001", "vMdw0000002"), videoIds(found));
		assertEquals("Paper Boats - Live in the Barn", found.get(0).getTitle());
		assertEquals("UCmeadowsound01", found.get(0).getChannelId());
		assertEquals(214, found.get(0).getDuration());
		// The video URL is the link prefix followed by the video id.
		assertEquals(AppConfig.YOUTUBE_LINK_PREFIX + "vMdw0000001", found.get(0).getUrl());

		// An empty query finds every video: a page, then the next through the token.
		String first = get((c, r) -> ApiClient.searchVideos(c, 5, "", "", r, "", 0));
		// The token parsed from the first page is passed as the third argument to fetch the page
		// after it.
		String token = SongParser.parseNextPageToken(first);
		assertFalse(token.isEmpty());
		String second = get((c, r) -> ApiClient.searchVideos(c, 5, token, "", r, "", 0));
		List<String> page1 = videoIds(SongParser.parseVideos(first));
		List<String> page2 = videoIds(SongParser.parseVideos(second));
		// The second page starts with a video that the first page did not contain.
		assertFalse(page1.contains(page2.get(0)));
		// Without a token the offset picks the page.
		assertEquals(page2, videoIds(SongParser.parseSongs(get((c, r) -> ApiClient.fetchSongs(c, 5, "", "", r, "", page1.size())))));
	}

	@Test
	public void relatedAndChannelLists() throws Exception {
		// The related-video search must leave out the video it is based on.
		List<YoutubeVideo> related = SongParser.parseVideos(get((c, r) -> ApiClient.searchVideos(c, 20, "", "vNeo0000001", r, "vNeo0000001", 0)));
		assertFalse(related.isEmpty());
		assertFalse(videoIds(related).contains("vNeo0000001"));

		// Every video in a channel listing carries that channel's id.
		List<YoutubeVideo> channel = SongParser.parseSongs(get((c, r) -> ApiClient.fetchSongs(c, 3, "", "UCbluecellar003", r, "UCbluecellar003", 0)));
		assertFalse(channel.isEmpty());
		for (YoutubeVideo video : channel) {
			assertEquals("UCbluecellar003", video.getChannelId());
		}
	}

	@Test
	public void popularAndTrendingVideos() throws Exception {
		List<String> popular = videoIds(SongParser.parseTopVideos(get((c, r) -> ApiClient.getTopVideos(c, 0, "", r))));
		// The offset is passed on: one further, the list starts one further.
		assertEquals(popular.subList(1, 4), videoIds(SongParser.parseTopVideos(get((c, r) -> ApiClient.getTopVideos(c, 1, "", r)))).subList(0, 3));
		List<String> trending = videoIds(SongParser.parseTopVideos(get((c, r) -> ApiClient.getTrendingVideos(c, 0, "", r))));
		assertFalse(trending.isEmpty());
		// The popular and trending requests must return different lists.
		assertNotEquals(popular, trending);
	}

	@Test
	public void channelAndCommentPages() throws Exception {
		Track channel = SongParser.parseChannel(get((c, r) -> ApiClient.getChannelInfo(c, r, "UCbluecellar003")));
		assertEquals("UCbluecellar003", channel.getChannelId());
		assertEquals("Blue Cellar", channel.getName());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		// The formatter is set to UTC so the expected millisecond value does not depend on the
		// machine's time zone.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals(format.parse("2010-01-05 21:00").getTime(), channel.getCreatedTime());

		String first = get((c, r) -> ApiClient.loadComments(c, "", r, "vMdw0000001", 0));
		Comment comment = SongParser.parseComments(first).get(0);
		assertFalse(comment.getUserName().isEmpty());
		assertFalse(comment.getContent().isEmpty());
		assertFalse(comment.getTime().isEmpty());
		assertFalse(comment.getAvatarUrl().isEmpty());
		// The comment token pages forward the same way as search, and the second body must differ
		// from the first.
		String token = SongParser.parseNextPageToken(first);
		String second = get((c, r) -> ApiClient.loadComments(c, token, r, "vMdw0000001", 0));
		assertFalse(SongParser.parseComments(second).isEmpty());
		assertNotEquals(first, second);
	}

	@Test
	public void songSearchGivesSongsWithTheirAudioUrl() throws Exception {
		ArrayList<Song> found = SongParser.parseSongs(get((c, r) -> ApiClient.search(c, "gravel road Stone Lanterns", r)), 1);
		Song song = found.get(0);
		assertEquals("Gravel Road", song.getTitle());
		assertEquals("s10", song.getSourceId());
		assertFalse(song.getSourceInfo().isEmpty());
		assertEquals(0, song.getSourceType());
		// Song URLs point to the stub server's /audio/ path under the base URL.
		assertTrue(song.getUrl().startsWith(baseUrl + "/audio/"));
	}

	@Test
	public void songListsAreStampedWithTheirListKey() throws Exception {
		assertFalse(SongParser.parseCollection(get(ApiClient::requestTopSongs), 1, "top").isEmpty());
		assertFalse(SongParser.parseSongs(get((c, r) -> ApiClient.request(c, 1, "", r)), 1).isEmpty());
		assertFalse(SongParser.parseSongs(get(ApiClient::getTrendingSongs), 1).isEmpty());
		// Comma-separated video ids map to songs s10 and s13, in the order given.
		assertEquals(List.of("s10", "s13"), songIds(SongParser.parseSongs(get((c, r) -> ApiClient.requestVideos(c, "vStn0000002,vStn0000005", false, r)), 1)));
		// The parse stamps the source type (31) and category passed to it onto the songs.
		Song chart = SongParser.parseChartSongs(get((c, r) -> ApiClient.getChartSongs(c, "rock", r)), "rock", 31, true).get(0);
		assertEquals(31, chart.getSourceType());
		assertEquals("rock", chart.getCategory());
		// Category songs take source type 0 and the category key "jazz".
		Song category = SongParser.parseCategorySongs(get((c, r) -> ApiClient.getCategorySongs(c, "jazz", r)), 1, "jazz").get(0);
		assertEquals(0, category.getSourceType());
		assertEquals("jazz", category.getCategory());
		List<Song> gb = SongParser.parsePlaylist(get((c, r) -> ApiClient.getPlaylist(c, "Top Hits", "gb", r)), "Top Hits");
		assertEquals("s06", gb.get(0).getId());
		assertEquals("Afterglow Highway", gb.get(0).getTitle());
		assertEquals("Vela Nova", gb.get(0).getArtist());
		assertEquals(219, gb.get(0).getDuration());
		assertEquals("t06", gb.get(0).getTrackId());
		// The playlist thumbnail is made absolute under the base URL, and the songs are stamped
		// with source type 2 and the playlist name.
		assertEquals(baseUrl + "/img/s06.png", gb.get(0).getThumbnail());
		assertEquals(2, gb.get(0).getSourceType());
		assertEquals("Top Hits", gb.get(0).getCategory());
		assertFalse(SongParser.parsePlaylist(get((c, r) -> ApiClient.requestPlaylist(c, "unplugged", r)), "unplugged", 6, false).isEmpty());
		assertFalse(SongParser.parseCollection(get((c, r) -> ApiClient.requestCollection(c, "pl-evening", r)), 1, "pl-evening").isEmpty());
	}

	@Test
	public void trackByTrackUrlSongUrlOrVideoLink() throws Exception {
		Track track = SongParser.parseTrack(get((c, r) -> ApiClient.fetch(c, r, AppConfig.TRACK_URL + "t11")));
		assertEquals("vStn0000003", track.getVideoId());
		assertEquals(baseUrl + "/audio/s11.wav", track.getUrl());
		assertEquals("Iron Kite", track.getName());
		// A video link and the track's own audio URL resolve to the same track id as the track
		// URL.
		assertEquals("t11", SongParser.parseTrack(get((c, r) -> ApiClient.downloadTrack(c, r, AppConfig.YOUTUBE_LINK_PREFIX + "vStn0000003"))).getId());
		assertEquals("t11", SongParser.parseTrack(get((c, r) -> ApiClient.fetchTrack(c, r, track.getUrl()))).getId());
	}

	@Test
	public void configSetsTheFlagsAndGivesTheMoreAppsList() throws Exception {
		// The flags are set to the values opposite those expected, so the assertions show that
		// fetchData overwrote them.
		AppConfig.showHelp = false;
		AppConfig.rememberPlayback = false;
		AppConfig.adInterval = 1;
		ArrayList<AppItem> apps = SongParser.parse(get(ApiClient::fetchData));
		assertTrue(AppConfig.showHelp);
		assertTrue(AppConfig.rememberPlayback);
		assertEquals(5, AppConfig.adInterval);
		assertEquals(2, apps.size());
		assertEquals("com.example.stubradio", apps.get(0).getPackageName());
		assertEquals(1, apps.get(1).getType());
	}

	@Test
	public void playReportAndErrorCodes() throws Exception {
		get((c, r) -> ApiClient.sendSongAction(c, "vMdw0000002", r));

		// Started from a worker thread, the callback must still arrive on the main thread, which
		// `await` checks.
		final Result missing = new Result();
		// Called from a worker thread, as the load-more tasks do.
		Thread worker = new Thread(() -> ApiClient.sendSongAction(RuntimeEnvironment.getApplication(), "no-such-video", missing));
		worker.start();
		// Joining first ensures the request was issued before waiting on its callback.
		worker.join();
		// An unknown video id is answered with error 404.
		assertEquals(404, missing.await().error);

		Result bad = new Result();
		// An empty video id makes the comment request fail with 400.
		ApiClient.loadComments(RuntimeEnvironment.getApplication(), "", bad, "", 0);
		assertEquals(400, bad.await().error);

		// With the base URL property pointing at AppState.offline(), the client reports error -1.
		System.setProperty(ApiConfig.BASE_URL_PROPERTY, AppState.offline());
		Result offline = new Result();
		ApiClient.fetchData(RuntimeEnvironment.getApplication(), offline);
		assertEquals(-1, offline.await().error);
	}
}
