/*
 * Covers PlayOrder and PreferenceStore. Changing shuffle through either store setter switches the
 * shared play order to RANDOM and back. MediaStore cursors are turned into local songs by a fake
 * provider registered under the MediaStore authority. The file-delete calls are checked through
 * their return codes.
 */
package com.pririvik.playeryoutube.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.QueryProvider;
import com.pririvik.playeryoutube.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayOrderTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppState.reset();
	}

	@Test
	public void theServiceShufflesExactlyWhileTheScreensHaveShuffleOn() {
		// A reset store starts with shuffle and repeat off and an order other than RANDOM.
		PreferenceStore store = PreferenceStore.getInstance(context);
		assertEquals(PlayOrder.SHUFFLE_OFF, store.getShuffle());
		assertEquals(PlayOrder.REPEAT_OFF, store.getRepeatMode());
		assertNotEquals(PlayOrder.RANDOM, PreferenceStore.instance.getOrder());

		// setShuffleMode and setShuffle both update the order seen through
		// PreferenceStore.instance, turning it on and then off again.
		store.setShuffleMode(Boolean.valueOf(PlayOrder.SHUFFLE_ON));
		assertEquals(PlayOrder.RANDOM, PreferenceStore.instance.getOrder());
		store.setShuffle(Boolean.valueOf(PlayOrder.SHUFFLE_OFF));
		assertNotEquals(PlayOrder.RANDOM, PreferenceStore.instance.getOrder());
	}

	@Test
	public void mediaStoreRowsBecomeLocalSongs() {
		// Registering the fake under MediaStore.AUTHORITY routes the context's media queries to
		// it.
		FakeMediaProvider provider = Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);

		ArrayList<Song> recent = PlayOrder.getRecentSongs(context, 1700000000L);
		// The timestamp reaches the query as the first selection argument, in string form.
		assertEquals("1700000000", provider.args[0]);
		Song song = recent.get(0);
		assertEquals("7", song.getId());
		assertEquals("Title", song.getTitle());
		assertEquals("/music/a.mp3", song.getPath());
		// The cursor gives 185400 milliseconds, and the song's duration is 185: 185400 / 1000,
		// truncated.
		assertEquals(185, song.getDuration());
		// Songs read from MediaStore carry source type 1.
		assertEquals(1, song.getSourceType());

		assertEquals("7", PlayOrder.getGenreSongs(context, 3).get(0).getId());
		// A genre query goes to the members URI of the external volume for that genre id.
		assertEquals(MediaStore.Audio.Genres.Members.getContentUri("external", 3), provider.uri);
	}

	@Test
	public void deletingASongFileAnswersMinusOneWhenTheFileStays() throws Exception {
		File file = File.createTempFile("song", ".mp3");
		Song song = new Song();
		song.setUrl(file.getPath());
		// The temp file is deleted and the call answers 1. A later deleteCache on the same song
		// answers -1.
		assertEquals(1, PlayOrder.deleteSongFile(context, song));
		assertFalse(file.exists());
		assertEquals(-1, PlayOrder.deleteCache(context, song));
	}

	public static class FakeMediaProvider extends QueryProvider {
		/**
		 * The last URI and selection arguments are kept for the tests to assert on.
		 */
		Uri uri;
		String[] args;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			this.uri = uri;
			this.args = args;
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only a six-column projection receives a row, with values in the order id, title,
			// artist, album, path and duration in milliseconds. Any other projection gets an empty
			// cursor.
			if (projection.length == 6) {
				cursor.addRow(new Object[] { 7, "Title", "Artist", "Album", "/music/a.mp3", 185400L });
			}
			return cursor;
		}
	}
}
