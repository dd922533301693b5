package com.pririvik.playeryoutube.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {

	@Test
	public void aPlayedSongIsSavedOnceForEachUrlItGets() throws Exception {
		for (Class<?> type : new Class<?>[] { SongDatabase.class, HistoryStore.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		HistoryStore store = HistoryStore.getInstance(RuntimeEnvironment.getApplication());
		Song song = new Song();
		song.setId("s1");
		song.setUrl("http://one");
		assertTrue(store.needsSave(song));
		store.save(song);
		assertFalse(store.needsSave(song));

		song.setUrl("http://two");
		assertTrue(store.needsSave(song));
		store.save(song);
		assertEquals("http://two", SongDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllSongs().get(0).getUrl());
	}
}
