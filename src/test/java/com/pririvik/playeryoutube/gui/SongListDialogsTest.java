/*
 * Checks that the song list dialogs fill the list the caller hands them, reading from the stub
 * server started in setUp. The trending form of SongListDialog adds fetched videos to the caller's
 * list and tag map, skipping ids already in the map. BottomDialog fetches results for its query.
 * The Song form of SongListDialog shows the list it was given. HistoryDialog reads the song
 * database on a background task and delivers the rows on the main thread.
 */
package com.pririvik.playeryoutube.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The dialogs that load their own lists, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SongListDialogsTest {
	/**
	 * Activity built fresh for each test and passed to each dialog as its context.
	 */
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		// The dialogs start loading as soon as they are constructed, so the server must already be
		// running.
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void trendingFillsTheListAndTagMapSkippingKnownIds() throws Exception {
		ArrayList<YoutubeVideo> items = new ArrayList<YoutubeVideo>();
		HashMap<String, String> tagMap = new HashMap<String, String>();
		// Pre-seeding this id in the tag map tells the dialog to treat it as already known and
		// leave it out of the list.
		tagMap.put("vMdw0000001", "");
		SongListDialog dialog = new SongListDialog(activity, items, tagMap, null, null, "trend", 13);
		// Loading is asynchronous, so the test waits until the caller's list has rows before
		// checking them.
		StubServer.await(() -> !items.isEmpty());

		assertFalse(items.isEmpty());
		for (YoutubeVideo song : items) {
			assertFalse(song.getVideoId().equals("vMdw0000001"));
			assertFalse(song.getTitle().trim().isEmpty());
			assertTrue(tagMap.containsKey(song.getVideoId()));
		}
		// Each loaded video adds one map entry, and the seeded id is the extra one. For example, 2
		// loaded videos give 3 entries, which also shows that no id was added twice.
		assertEquals(items.size() + 1, tagMap.size());
		assertEquals(items.size(), ((ListView) dialog.findViewById(R.id.songListDialogListView)).getAdapter().getCount());
	}

	@Test
	public void bottomSheetSearchesItsQueryAndTheSongFormShowsItsList() throws Exception {
		ArrayList<YoutubeVideo> items = new ArrayList<YoutubeVideo>();
		new BottomDialog(activity, "Paper Boats", items, null, null);
		StubServer.await(() -> !items.isEmpty());
		assertTrue(items.get(0).getTitle().startsWith("Paper Boats"));

		ArrayList<Song> songs = new ArrayList<Song>();
		songs.add(new Song());
		// This constructor, with its trailing 0, takes a ready list of Song. The count is checked
		// at once, without waiting on the server.
		SongListDialog dialog = new SongListDialog(activity, songs, new HashMap<String, String>(), null, null, "top", 11, 0);
		assertEquals(1, ((ListView) dialog.findViewById(R.id.songListDialogListView)).getAdapter().getCount());
	}

	@Test
	public void historyDialogFillsTheCallersListOnTheMainThread() throws Exception {
		YoutubeVideo video = new YoutubeVideo();
		video.setVideoId("vHist01");
		video.setTitle("Paper Boats");
		SongDatabase.getInstance(activity).saveSong(video);
		ExecutorService background = Executors.newSingleThreadExecutor();
		// Running AsyncTask work on an executor the test owns lets the test tell when the
		// background step has finished.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ArrayList<YoutubeVideo> items = new ArrayList<YoutubeVideo>();
		HistoryDialog dialog = new HistoryDialog(activity, "history", 14, items, null, null, null);
		// the load's background step is over; the main thread has not taken its answer yet
		background.submit(() -> { }).get();
		// The result is added to the caller's list only on the main thread, so it is still empty
		// here.
		assertTrue(items.isEmpty());
		// Idling the main looper runs the posted step that fills the list and the adapter.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, items.size());
		assertEquals(1, ((ListView) dialog.findViewById(R.id.songOnlineVideoListView)).getAdapter().getCount());
		background.shutdown();
	}
}
