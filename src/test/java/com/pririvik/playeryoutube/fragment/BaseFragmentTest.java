/*
 * Tests BaseFragment's helpers with the fragment attached without a view to a BaseActivity. Play
 * and search hand-offs are checked through the next started activity and its extras, and broadcast
 * helpers through receivers that append "name value" to heard in delivery order. Favourite and
 * playlist actions are checked by reading SongDatabase back. The sleep timer is driven by idling
 * the main looper for set durations and checking the service intent it starts.
 */
package com.pririvik.playeryoutube.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.activity.BaseActivity;
import com.pririvik.playeryoutube.activity.MusicPlayerActivity;
import com.pririvik.playeryoutube.activity.YoutubePActivity;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.i.MusicPlayerService;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.receiver.CacheReceiver;
import com.pririvik.playeryoutube.receiver.FullScreenReceiver;
import com.pririvik.playeryoutube.receiver.PlaylistReceiver;
import com.pririvik.playeryoutube.receiver.YoutubeStatusReceiver;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.receiver.StatusReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
	/**
	 * Prefix shared by the app's own broadcast action names.
	 */
	private static final String P = "com.pririvik.playeryoutube.broadcast.";
	/**
	 * Used both as a broadcast action and as the value a playback notice carries.
	 */
	private static final String PLAY = "com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY";

	private BaseActivity activity;
	private BaseFragment fragment;
	/**
	 * Deliveries in arrival order, as "callback-name value".
	 */
	private final ArrayList<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		fragment = new BaseFragment();
		// Added by tag with no container, so the fragment has no view; these tests use only its
		// helper methods.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commit();
		activity.getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Pops the next started activity, fails unless it is the given screen, and answers its intent.
	 */
	private Intent started(Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Song song(String id, String title, int duration) {
		Song song = new Song();
		song.setId(id);
		song.setTitle(title);
		song.setDuration(duration);
		return song;
	}

	@Test
	public void playHandOffsOpenTheirPlayerWithTheExtrasItsReaderReads() {
		ArrayList<Song> list = new ArrayList<Song>(Arrays.asList(song("a", "A", 1), song("b", "B", 2)));
		// Plays the list from index 1 with library type 25, name "Top", value "v1" and shuffle on.
		fragment.playSongs(list, 1, 25, "Top", "v1", true);
		Bundle extras = started(MusicPlayerActivity.class).getExtras();
		// A handed queue is kept by the player (library type QUEUE), not loaded again by its type.
		assertEquals(BaseFragment.QUEUE, extras.getInt("type_lib"));
		assertEquals("Top", extras.getString("value_name_lib"));
		assertEquals("v1", extras.getString("value_lib_selected"));
		assertEquals(1, extras.getInt("order_song_playing"));
		// The queue is a copy of the list, and the shuffle asked for is kept.
		assertEquals(list, PlayerFragment.songs);
		assertNotSame(list, PlayerFragment.songs);
		assertTrue(PreferenceStore.getInstance(activity).getShuffle());

		// Online playback carries the starting index 3 and the playlist type 5 as extras.
		fragment.playOnlineSongs(15, "Channel", "c1", 3, 5);
		extras = started(YoutubePActivity.class).getExtras();
		assertEquals(3, extras.getInt("order_song_playing"));
		assertEquals(5, extras.getInt("type_playlist"));

		// A search is library type 5, and its query travels as value_query_search.
		fragment.search("rock");
		extras = started(MusicPlayerActivity.class).getExtras();
		assertEquals(5, extras.getInt("type_lib"));
		assertEquals("rock", extras.getString("value_query_search"));
		// A search also records its query, found again by the prefix "ro".
		assertEquals("rock", SongDatabase.getInstance(activity).getSearches("ro").get(0).getQuery());

		// A tapped video list plays in the mini player, a tapped song list in the music player.
		YoutubeVideo video = new YoutubeVideo();
		video.setId("v");
		// The first video is blank; savePlayInfo with index 1 must make the second the current
		// song.
		fragment.fillSongMap(new ArrayList<YoutubeVideo>(Arrays.asList(new YoutubeVideo(), video)), new HashMap<String, String>());
		fragment.savePlayInfo(15, "Videos", "0", 1, 5);
		assertEquals(video, SongFragment.currentSong);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Filling the map with songs instead of videos switches the tap to the music player,
		// starting at index 0.
		fragment.fillSongMap(list, new HashMap<String, String>());
		fragment.savePlayInfo(2, "Mine", "p", 0, 5);
		assertEquals(0, started(MusicPlayerActivity.class).getIntExtra("order_song_playing", -1));
	}

	@Test
	public void eachBroadcastHelperReachesTheReceiverRegisteredForIt() {
		// Each receiver listens on its own action, so a helper's message shows up under one name
		// only.
		register(new YoutubeStatusReceiver(callback("youtube")), "com.itub.musicyoutube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING");
		register(new StatusReceiver(callback("status")), P + "ACTION_STATUS_SONG_PLAYING");
		register(new FullScreenReceiver(callback("screen")), P + "ACTION_FULL_SCREEN");
		register(new PlaylistReceiver(callback("playlists")), P + "ACTION_UPDATE_PLAYLIST_SONG");
		register(new CacheReceiver(callback("cache")), P + "ACTION_UPDATE_CACHE");

		fragment.sendBroadcastAction(PLAY);
		fragment.notifyPlayerEvent("ended");
		fragment.notifyScreenMode(P + "DATA_FULL_SCREEN");
		// refreshTabs and refreshLibrary send no value, so their receivers hear null.
		fragment.refreshTabs();
		fragment.refreshLibrary();
		// Broadcasts are delivered on the main looper, so it must be idled before checking heard.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("youtube " + PLAY, "status ended", "screen " + P + "DATA_FULL_SCREEN",
				"playlists null", "cache null"), heard);

		// A video starting pauses the music player.
		fragment.notifyPlayback(PLAY);
		// Pausing goes through MusicPlayerService, started with its PAUSE action.
		Intent service = shadowOf((Application) activity.getApplicationContext()).getNextStartedService();
		assertEquals(MusicPlayerService.class.getName(), service.getComponent().getClassName());
		assertEquals("com.pririvik.playeryoutube.musicplayer.action.PAUSE", service.getAction());
	}

	private ReceiverCallback callback(final String name) {
		return new ReceiverCallback() {
			@Override
			public void onAction(String value) {
				heard.add(name + " " + value);
			}
		};
	}

	private void register(BroadcastReceiver receiver, String action) {
		activity.registerReceiver(receiver, new IntentFilter(action));
	}

	@Test
	public void favouritesAndPlaylistsLandInSongDatabase() {
		SongDatabase db = SongDatabase.getInstance(activity);
		Song song = song("s1", "Song", 100);
		db.insertSongs(new ArrayList<Song>(Arrays.asList(song)));
		fragment.addToFavorites(song);
		// Adding a favourite stamps a time above zero; toggling a favourite song sets it back to
		// 0.
		assertTrue(db.getAllSongs().get(0).getFavoriteTime() > 0);
		fragment.toggleFavorite(song);
		assertEquals(0L, db.getAllSongs().get(0).getFavoriteTime());

		YoutubeVideo video = new YoutubeVideo();
		video.setVideoId("v1");
		// The video to favourite is read from selectedVideo, so it is set directly here.
		fragment.selectedVideo = video;
		fragment.favoriteVideo();
		assertEquals("v1", db.getOnlineVideoSongs().get(0).getVideoId());

		// A song goes to the picked playlist; a video (dialog mode 2) to the picked video playlist.
		PlaybackHistory mine = new PlaybackHistory("p1", "Mine", 5, 0, 0, "");
		db.insertPlaylist(mine);
		// Adding to a playlist opens a picking dialog; pickFirst chooses "Mine", the only
		// playlist.
		fragment.addToPlaylist(song);
		pickFirst();
		assertEquals("s1", db.getHistorySongs("p1").get(0).getId());
		fragment.dialogMode = 2;
		fragment.showAddToPlaylistDialog();
		pickFirst();
		// The video lands at index 1 because the song s1 was added to the same playlist first.
		assertEquals("v1", db.getPlaylistSongs("p1").get(1).getVideoId());
	}

	private static void pickFirst() {
		// The latest alert dialog's view is its playlist ListView.
		ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		list.performItemClick(null, 0, 0);
	}

	@Test
	public void sortKeepsTheOrderOrSortsByTitleOrDuration() {
		// Titles b, C, a with durations 5, 1, 3. Mode 0 keeps this order; mode 1 puts "a" (id 3)
		// first, which needs a case-insensitive title order, since by raw character codes "C"
		// would sort before "a"; mode 2 puts the 1-long song (id 2) first.
		ArrayList<Song> songs = new ArrayList<Song>(Arrays.asList(song("1", "b", 5), song("2", "C", 1), song("3", "a", 3)));
		assertEquals(songs, fragment.sortSongs(songs, 0));
		assertEquals("3", fragment.sortSongs(songs, 1).get(0).getId());
		assertEquals("2", fragment.sortSongs(songs, 2).get(0).getId());
	}

	@Test
	public void sleepTimerStopsPlaybackWhenItRunsOut() {
		register(new YoutubeStatusReceiver(callback("youtube")), "com.itub.musicyoutube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING");
		Application app = (Application) activity.getApplicationContext();
		// A timer turned off before it runs out stops nothing.
		BaseFragment.startSleepTimer(app, 60000);
		// A zero duration turns the pending 60 second timer off, so two idle minutes start no
		// service.
		BaseFragment.startSleepTimer(app, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertNull(shadowOf(app).getNextStartedService());

		BaseFragment.startSleepTimer(app, 60000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The remaining time is read in seconds, within one second of 30 after half the minute.
		assertEquals(30, BaseFragment.sleepTimer.getRemainingTime(), 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Intent stop = shadowOf(app).getNextStartedService();
		// When the timer runs out it starts the service with STOP, tells the YouTube player to
		// stop, and clears sleepTimer to null.
		assertEquals("com.pririvik.playeryoutube.musicplayer.action.STOP", stop.getAction());
		assertEquals(Arrays.asList("youtube " + P + "DATA_YOUTUBE_STOP"), heard);
		assertNull(BaseFragment.sleepTimer);
	}
}
