package com.pririvik.playeryoutube.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.config.ApiConfig;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.Song2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/** The dialogs that load their own lists, against the stub server started here on a free port. */
@RunWith(RobolectricTestRunner.class)
public class SongListDialogsTest {
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ApiServer.java", "0")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty(ApiConfig.BASE_URL_PROPERTY, "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1));
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
		System.clearProperty(ApiConfig.BASE_URL_PROPERTY);
	}

	private static void waitFor(ArrayList<?> items) throws InterruptedException {
		for (int i = 0; i < 250 && items.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void trendingFillsTheListAndTagMapSkippingKnownIds() throws Exception {
		ArrayList<Song2> items = new ArrayList<Song2>();
		HashMap<String, String> tagMap = new HashMap<String, String>();
		tagMap.put("vMdw0000001", "");
		SongListDialog dialog = new SongListDialog(activity, items, tagMap, null, null, "trend", 13);
		waitFor(items);

		assertFalse(items.isEmpty());
		for (Song2 song : items) {
			assertFalse(song.getVideoId().equals("vMdw0000001"));
			assertFalse(song.getTitle().trim().isEmpty());
			assertTrue(tagMap.containsKey(song.getVideoId()));
		}
		assertEquals(items.size() + 1, tagMap.size());
		assertEquals(items.size(), ((ListView) dialog.findViewById(R.id.songListDialogListView)).getAdapter().getCount());
	}

	@Test
	public void bottomSheetSearchesItsQueryAndTheSongFormShowsItsList() throws Exception {
		ArrayList<Song2> items = new ArrayList<Song2>();
		new BottomDialog(activity, "Paper Boats", items, null, null);
		waitFor(items);
		assertTrue(items.get(0).getTitle().startsWith("Paper Boats"));

		ArrayList<Song> songs = new ArrayList<Song>();
		songs.add(new Song());
		SongListDialog dialog = new SongListDialog(activity, songs, new HashMap<String, String>(), null, null, "top", 11, 0);
		assertEquals(1, ((ListView) dialog.findViewById(R.id.songListDialogListView)).getAdapter().getCount());
	}
}
