/*
 * Checks that HistoryStore.needsSave turns false once a song is saved and true again when its URL
 * changes. Saving again leaves the new URL in the first song SongDatabase returns.
 */
package com.pririvik.playeryoutube.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {
	@Before
	public void setUp() throws Exception {
		AppState.reset();
	}

	@Test
	public void aPlayedSongIsSavedOnceForEachUrlItGets() throws Exception {
		HistoryStore store = HistoryStore.getInstance(RuntimeEnvironment.getApplication());
		Song song = new Song();
		song.setId("s1");
		song.setUrl("http://one");
		assertTrue(store.needsSave(song));
		store.save(song);
		assertFalse(store.needsSave(song));

		// With the same id and a new URL, the song needs saving again.
		song.setUrl("http://two");
		assertTrue(store.needsSave(song));
		store.save(song);
		assertEquals("http://two", SongDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllSongs().get(0).getUrl());
	}
}
