/*
 * Tests the list page fragments by attaching each to a bare host activity, waiting until its
 * ListView holds rows, then reading the row texts or clicking a row. A click on a page given a
 * UrlCallback must hand the row's value to it and start nothing; without one, it must start a
 * player or detail screen carrying the type, value and name extras. fill seeds the shared
 * SongDatabase with playlists, songs, a channel and searches. Genres serves the MediaStore genre
 * query with two fixed rows.
 */
package com.pririvik.playeryoutube.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.QueryProvider;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.activity.BaseActivity;
import com.pririvik.playeryoutube.activity.DetailActivity;
import com.pririvik.playeryoutube.activity.LibraryDetailActivity;
import com.pririvik.playeryoutube.activity.MusicPlayerActivity;
import com.pririvik.playeryoutube.activity.YoutubePActivity;
import com.pririvik.playeryoutube.callback.UrlCallback;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.fragment.LibraryFragment;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.SearchHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {
	private SherlockFragmentActivity host;
	private SongDatabase db;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		// setup drives the activity through its lifecycle so its fragment manager can commit
		// pages.
		host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		db = SongDatabase.getInstance(host);
	}

	/** Shows the page and waits until it lists something (or the time is up); answers its rows' texts. */
	private List<String> show(ListPageFragment<?> page) throws InterruptedException {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		// Running the transaction now makes page.getView() usable in listed.
		host.getSupportFragmentManager().executePendingTransactions();
		return listed(page);
	}

	private static List<String> listed(ListPageFragment<?> page) throws InterruptedException {
		ListView list = (ListView) page.getView().findViewById(android.R.id.list);
		// Pages may load their rows in the background, so this polls until the adapter has rows or
		// time runs out; a page that never fills still reaches the loop, which guards a null
		// adapter.
		StubServer.await(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Song rows are compared by title, any other row by its toString.
			texts.add(row instanceof Song ? ((Song) row).getTitle() : row.toString());
		}
		return texts;
	}

	private static Song song(String id, String title, String artist, String album) {
		Song song = new Song();
		song.setId(id);
		song.setTitle(title);
		song.setArtist(artist);
		song.setAlbum(album);
		song.setCategory("1");
		return song;
	}

	private void fill() {
		// Playlist "1" has type 5 and playlist "2" type 3; the playlist page for type 25 lists
		// only the type 5 one.
		db.insertHistory(new PlaybackHistory("1", "Road trip", 5, 0, 0, ""));
		db.insertHistory(new PlaybackHistory("2", "rock", 3, 0, 0, ""));
		db.saveSongs(new ArrayList<Song>(Arrays.asList(song("s1", "Paper Boats", "Hollis Fern", "Small Rooms"),
				song("s2", "Neon", "Harbor", "Lights"))));
		Track channel = new Track();
		channel.setChannelId("UCmeadowsound01");
		channel.setName("Meadow Sound");
		db.saveChannel(channel);
		db.saveSearch(new SearchHistory("jazz", "1", 0));
		db.saveSearch(new SearchHistory("folk", "2", 0));
	}

	@Test
	public void eachPageListsWhatItsSourceHoldsForItsType() throws Exception {
		fill();
		Robolectric.setupContentProvider(Genres.class, MediaStore.AUTHORITY);

		// Both history pages list the two playlists, "rock" before "Road trip".
		assertEquals(Arrays.asList("rock", "Road trip"), show(HistoryFragment.newInstance(2, null)));
		assertEquals(Arrays.asList("rock", "Road trip"), show(LibraryHistoryFragment.newInstance(27)));
		assertEquals(Arrays.asList("Road trip"), show(PlaylistFragment.newInstance(25)));
		assertEquals(Arrays.asList("Jazz", "Pop"), show(GenreFragment.newInstance(7)));
		// Artists and albums come from the two saved songs, each listed once in the order shown.
		assertEquals(Arrays.asList("Harbor", "Hollis Fern"), show(ArtistFragment.newInstance(11)));
		assertEquals(Arrays.asList("Lights", "Small Rooms"), show(AlbumFragment.newInstance(14)));
		assertEquals(Arrays.asList("Meadow Sound"), show(YoutubeFragment.newInstance(15, null)));
		assertEquals(Arrays.asList("folk", "jazz"), show(new SearchFragment()));
		SongFragment songs = SongFragment.newInstance(20);
		assertEquals(Arrays.asList("Paper Boats", "Neon"), show(songs));
		// The page keeps the library type it was created with.
		assertEquals(20, songs.libType);

		// a playlist change lists again
		db.insertHistory(new PlaybackHistory("3", "Top songs", 5, 0, 0, ""));
		PlaylistFragment playlists = PlaylistFragment.newInstance(25);
		show(playlists);
		BaseActivity.send(host, BaseActivity.ACTION_UPDATE_PLAYLIST, null);
		// Waits for the re-read rows, since the broadcast is handled asynchronously.
		StubServer.await(() -> playlists.rows.size() > 1);
		assertEquals(Arrays.asList("Road trip", "Top songs"), listed(playlists));
	}

	@Test
	public void aPickWithAUrlCallbackHandsTheRowValueToIt() throws Exception {
		fill();
		final List<String> picked = new ArrayList<String>();
		UrlCallback callback = new UrlCallback() {
			@Override
			public void onUrlSelected(String url) {
				picked.add(url);
			}
		};
		// Row 0 of each page is clicked, giving playlist id "2", playlist id "1", the channel id,
		// and "folk", the first listed search.
		for (ListPageFragment<?> page : Arrays.<ListPageFragment<?>>asList(HistoryFragment.newInstance(2, callback),
				PlaylistFragment.newInstance(25, callback), YoutubeFragment.newInstance(15, callback),
				SearchFragment.newInstance(callback))) {
			show(page);
			((ListView) page.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		}
		assertEquals(Arrays.asList("2", "1", "UCmeadowsound01", "folk"), picked);
		// A pick handled by the callback starts no activity.
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void withoutACallbackAPickPlaysOrOpensTheRow() throws Exception {
		fill();
		Robolectric.setupContentProvider(Genres.class, MediaStore.AUTHORITY);
		// Row 1 of the genre page is Pop, so the extras carry type 4 and its id "5".
		assertOpens(GenreFragment.newInstance(7), 1, MusicPlayerActivity.class, 4, "5", "Pop");
		assertOpens(ArtistFragment.newInstance(11), 1, MusicPlayerActivity.class, 3, "Hollis Fern", "Hollis Fern");
		// Row 0 of the library history page is the "rock" playlist, id "2".
		assertOpens(LibraryHistoryFragment.newInstance(27), 0, LibraryDetailActivity.class, 2, "2", "rock");
		assertOpens(new SearchFragment(), 1, DetailActivity.class, 33, "jazz", "jazz");

		SongFragment songs = SongFragment.newInstance(20);
		// Clicking the second song plays the whole list from index 1: the value is "0", the queue
		// is the page's own rows object, and order_song_playing carries the position.
		Intent played = assertOpens(songs, 1, YoutubePActivity.class, 20, "0", null);
		assertEquals(1, played.getIntExtra("order_song_playing", -1));
		assertSame(songs.rows, LibraryFragment.playingSongs);
	}

	/**
	 * Shows the page, clicks the given row, checks the started screen and extras, and answers the
	 * intent; a null name skips the name check.
	 */
	private Intent assertOpens(ListPageFragment<?> page, int row, Class<?> screen, int type, String value, String name)
			throws InterruptedException {
		show(page);
		((ListView) page.getView().findViewById(android.R.id.list)).performItemClick(null, row, 0);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra("type_lib", -1));
		assertEquals(value, intent.getStringExtra("value_lib_selected"));
		if (name != null) {
			assertEquals(name, intent.getStringExtra("value_name_lib"));
		}
		return intent;
	}

	@Test
	public void theSongsPageFetchesListsAndStoresTheTrendingSongsWhenNoneAreStored() throws Exception {
		// With nothing stored, the songs page fetches from the local StubServer, lists 16 songs
		// and stores all 16 ids.
		StubServer.start();
		List<String> listed = show(SongFragment.newInstance(20));
		assertEquals(16, listed.size());
		assertEquals("Afterglow Highway", listed.get(0));
		assertEquals(16, db.getSongIds().size());
	}

	/** MediaStore's genre table with two genres. */
	public static class Genres extends QueryProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, so each row's id and name fill its first
			// two columns; any other URI answers an empty cursor.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI)) {
				cursor.addRow(new Object[] { 4, "Jazz" });
				cursor.addRow(new Object[] { 5, "Pop" });
			}
			return cursor;
		}
	}
}
