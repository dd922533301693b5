/*
 * Puts the app's static state back to a fresh start between Robolectric tests. It closes and drops
 * the singletons, replaces or empties the shared lists and maps, sets the flags and player states
 * to stopped, and points the API at a dead local port. Tests call reset before building an
 * activity, as BaseActivityTest's setUp does.
 */
package com.pririvik.playeryoutube;

import com.pririvik.playeryoutube.activity.BaseActivity;
import com.pririvik.playeryoutube.activity.GodMy;
import com.pririvik.playeryoutube.activity.YoutubePActivity;
import com.pririvik.playeryoutube.config.ApiConfig;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.fragment.PlayerFragment;
import com.pririvik.playeryoutube.fragment.YoutubeFragment;
import com.pririvik.playeryoutube.gui.MainPagerAdapter;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.i.MusicPlayerService;
import com.pririvik.playeryoutube.model.AppItem;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.util.HistoryStore;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Test helper: the app's shared state as a fresh start has it, whatever an earlier test left. */
public final class AppState {
	private AppState() {
	}

	/** Drops the singletons and lists tests share and points the app at a closed port (no server). */
	public static void reset() throws Exception {
		// The database is closed before its reference is cleared, since once the field is null
		// nothing here can reach it to close it.
		SongDatabase db = (SongDatabase) field(SongDatabase.class, "instance").get(null);
		if (db != null) {
			db.close();
		}
		field(SongDatabase.class, "instance").set(null, null);
		// HistoryStore keeps its own SongDatabase reference from construction, so it must be
		// dropped as well, or it would keep the database just closed.
		field(HistoryStore.class, "instance").set(null, null);
		PreferenceStore.instance = null;
		Arrays.fill((Object[]) field(DialogHelper.class, "dialogs").get(null), null);
		MainPagerAdapter.historyFragment = MainPagerAdapter.genreFragment = MainPagerAdapter.albumFragment = null;
		MainPagerAdapter.artistFragment = MainPagerAdapter.songFragment = MainPagerAdapter.playlistFragment = null;
		MainPagerAdapter.youtubeFragment = MainPagerAdapter.searchFragment = MainPagerAdapter.moreAppFragment = null;
		GodMy.maximized = false;
		BaseActivity.moreApps = new ArrayList<AppItem>();
		YoutubeFragment.playerState = PlayOrder.STOPPED;
		YoutubePActivity.playerState = PlayOrder.STATE_STOPPED;
		YoutubePActivity.isVisible = false;
		YoutubePActivity.onlineSongs = new ArrayList<Song>();
		YoutubePActivity.favoriteSongs.clear();
		YoutubePActivity.pendingSongs.clear();
		YoutubePActivity.topSongs.clear();
		YoutubePActivity.addedSongIds = new HashMap<String, String>();
		PlayerFragment.songs = new ArrayList<Song>();
		PlayerFragment.playingIndex = 0;
		PlayerFragment.isYoutubeMode = false;
		PlayerFragment.youtubeState = PlayOrder.STATE_STOPPED;
		MusicPlayerService.instance = null;
		MusicPlayerService.mediaPlayer = null;
		MusicPlayerService.currentSong = null;
		MusicPlayerService.state = MusicPlayerService.PlaybackState.Stopped;
		// Requests made during a test then get a refused connection rather than a response, unless
		// the test points the app at the stub server itself.
		System.setProperty(ApiConfig.BASE_URL_PROPERTY, offline());
	}

	/** A URL on this machine where nothing listens. */
	public static String offline() throws Exception {
		// Port 0 makes the system pick a free port. The socket closes when the try block ends, so
		// the returned port has no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	/**
	 * With setAccessible, private static fields can be read and written, and null works as the
	 * target because every field passed here is static.
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
