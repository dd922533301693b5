/*
 * Robolectric tests that open each detail activity from an intent, wait for its song list to fill
 * from the stub API server or SongDatabase, and drive its menus through the dialogs they show.
 * Every test starts after AppState.reset with a fresh StubServer. Pointing the playeryoutube.api
 * property at AppState.offline() then proves that a second screen reads what the first one stored.
 * Menu work goes through menu, then choose, which finds the latest dialog's list, clicks the entry
 * matching a string resource and calls settle. Results are read from SongDatabase and from static
 * player state such as PlayerFragment.songs; titles, await and titlesOf also serve DetailPagesTest
 * and GodMyTest.
 */
package com.pririvik.playeryoutube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pririvik.playeryoutube.StubServer.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.fragment.PlayerFragment;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The detail screens opened from an intent, as the list pages and menus open them. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivitiesTest {
	/**
	 * Address of this test's stub server, kept so that a test which switched the API property to
	 * offline can point it back.
	 */
	private String server;
	private SongDatabase db;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		server = StubServer.start();
		// Database singleton for the application; tests seed it before opening a screen and read
		// it afterwards to see what the screen stored or deleted.
		db = SongDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * setup() takes the activity through create, start and resume, so the screen's list work has
	 * begun when this returns; await then waits for the rows.
	 */
	private static BaseActivity open(Class<? extends BaseActivity> screen, int type, String name, String value) {
		return Robolectric.buildActivity(screen, intent(screen, type, name, value)).setup().get();
	}

	/**
	 * type, name and value become the screen's extras through createBundle, whose last argument is
	 * always 0 here; the intents the screens start later carry them back as type_lib,
	 * value_name_lib and value_lib_selected.
	 */
	private static Intent intent(Class<? extends BaseActivity> screen, int type, String name, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(BaseActivity.createBundle(type, name, value, 0));
	}

	private static ListView list(BaseActivity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/** The titles of the list's song rows (headers and footers left out); DetailPagesTest reads them too. */
	static List<String> titles(ListView list) {
		// Rows are read from the adapter, not from child views, so rows off screen count too; a
		// list with no adapter yet gives an empty list.
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The index starts past the headers and stops before the footers: with one header, one
		// footer and an adapter count of 6, rows 1 to 4 give four titles.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			Object row = adapter.getItem(i);
			// Any row that is not a Song is cast to YoutubeVideo, so a list holding some other
			// item type throws ClassCastException here.
			titles.add(row instanceof Song ? ((Song) row).getTitle() : ((YoutubeVideo) row).getTitle());
		}
		return titles;
	}

	/**
	 * Returns whatever is shown once at least size titles appear, which may be more than size. The
	 * wait's result is ignored, so a list that stays short comes back short and the caller's
	 * equality check reports it.
	 */
	static List<String> await(ListView list, int size) throws Exception {
		StubServer.await(() -> titles(list).size() >= size);
		return titles(list);
	}

	/** Opens the song menu of the row (0-based, below the header) and picks the entry. */
	private static void menu(ListView list, int row, int entry) throws Exception {
		// row counts song rows only, so the header count is added: row 2 under one header is
		// adapter position 3.
		int position = row + list.getHeaderViewsCount();
		// A new row view is built with getView rather than taken from the list's children, so the
		// row need not be laid out on screen; clicking its more button opens the dialog that
		// choose reads.
		list.getAdapter().getView(position, null, list).findViewById(R.id.moreFunctionLayout).performClick();
		choose(entry);
	}

	/**
	 * Picks from whichever dialog was shown last, so it must be called straight after the click
	 * that opened that dialog.
	 */
	private static void choose(int entry) throws Exception {
		ListView entries = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		String label = RuntimeEnvironment.getApplication().getString(entry);
		for (int i = 0; i < entries.getCount(); i++) {
			// Entries are compared with String.equals against the resolved label, so they must be
			// String items; position i is passed as both position and id, with a null view.
			if (label.equals(entries.getItemAtPosition(i))) {
				entries.performItemClick(null, i, i);
				// settle lets the work the entry started run before the caller asserts on its
				// result.
				settle();
				return;
			}
		}
		// Reaching here means the dialog has no entry with that text, and the test fails with the
		// label named.
		throw new AssertionError("no menu entry " + label);
	}

	/**
	 * Searches depth-first, children in order, checking the root itself first; returns the first
	 * view of the type, or null when the tree has none.
	 */
	private static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				V found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Presses the positive button of the latest dialog, which must be an AlertDialog, then settles
	 * so that the confirmed delete or remove is done before the list is read.
	 */
	private static void confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static Song song(String id, String title, String artist, int duration) {
		Song song = new Song();
		song.setId(id);
		song.setTitle(title);
		song.setArtist(artist);
		song.setDuration(duration);
		return song;
	}

	/**
	 * Type 31 opens DetailActivity on a playlist. The first open fetches four songs from the
	 * server and db.getSongs(6, "Unplugged") then returns all four; the second open, with the
	 * server unreachable, must list the same four in the same order.
	 */
	@Test
	public void aPlaylistPageIsFetchedOnceAndThenReadFromTheDatabase() throws Exception {
		BaseActivity first = open(DetailActivity.class, 31, "Unplugged", "Unplugged");
		List<String> fetched = await(list(first, R.id.songYoutubeTopListView), 4);
		assertEquals("Paper Boats", fetched.get(0));
		assertEquals(4, db.getSongs(6, "Unplugged").size());

		// From here the API address leads nowhere, so any rows the second screen shows can only
		// come from SongDatabase.
		System.setProperty("playeryoutube.api", AppState.offline());
		BaseActivity again = open(DetailActivity.class, 31, "Unplugged", "Unplugged");
		assertEquals(fetched, await(list(again, R.id.songYoutubeTopListView), 4));
	}

	/**
	 * Type 33 lists six rows from the server; the row menu's add-to-queue and play-next entries
	 * must put their rows at different places in PlayerFragment.songs.
	 */
	@Test
	public void theSongMenuQueuesTheRowAndPlaysItNext() throws Exception {
		BaseActivity screen = open(DetailActivity.class, 33, "Top Hits", "pl-hits-us");
		ListView list = list(screen, R.id.songYoutubeTopListView);
		List<String> shown = await(list, 6);
		// Seeding one queue entry makes the two actions distinguishable. Add-to-queue appends row
		// 2 after it, and play-next then puts row 3 right after the first entry, ahead of row 2;
		// for shown titles A to F the queue becomes Playing, D, C.
		PlayerFragment.songs.add(song("x", "Playing", "", 1));
		menu(list, 2, R.string.dialogs_add_to_queue);
		menu(list, 3, R.string.dialogs_play_next);
		assertEquals(List.of("Playing", shown.get(3), shown.get(2)), titlesOf(PlayerFragment.songs));
	}

	static List<String> titlesOf(List<Song> songs) {
		return songs.stream().map(Song::getTitle).toList();
	}

	/**
	 * Type 34 opens MusicDetailActivity on a chart category; its songs are stored under the value
	 * jazz, not the name Jazz, and a second open offline shows the same list.
	 */
	@Test
	public void aChartCategoryIsKeptUnderItsNameAndShownOffline() throws Exception {
		BaseActivity first = open(MusicDetailActivity.class, 34, "Jazz", "jazz");
		List<String> fetched = await(list(first, R.id.songYoutubeTopListView), 4);
		assertEquals(4, db.getCategorySongs("jazz").size());
		menu(list(first, R.id.songYoutubeTopListView), 0, R.string.dialogs_download_video);
		// The wait is for more than one toast in total, and only the latest toast's text is then
		// checked against the expected resource.
		StubServer.await(() -> ShadowToast.shownToastCount() > 1);
		assertEquals(first.getString(R.string.otn2h1yv_te20hp1f4wrajjmd55thf8qyu724eujo), ShadowToast.getTextOfLatestToast());

		System.setProperty("playeryoutube.api", AppState.offline());
		BaseActivity again = open(MusicDetailActivity.class, 34, "Jazz", "jazz");
		assertEquals(fetched, await(list(again, R.id.songYoutubeTopListView), 4));
	}

	/**
	 * Types 20 and 25 run the same online-then-offline check, with value 0 and a playlist id
	 * respectively, both under the name Top.
	 */
	@Test
	public void theTrendingSongsAndANamedPlaylistAreKeptOnlineAndShownOffline() throws Exception {
		for (String[] page : new String[][] { { "20", "0" }, { "25", "pl-unplugged" } }) {
			// The previous pass left the property offline, so each pass points it back at the stub
			// server before fetching.
			System.setProperty("playeryoutube.api", server);
			int type = Integer.parseInt(page[0]);
			List<String> fetched = await(list(open(MusicDetailActivity.class, type, "Top", page[1]), R.id.songYoutubeTopListView), 4);
			// The first stored top song has source type 0 on both passes.
			assertEquals(0, db.getTopSongs(1).get(0).getSourceType());

			System.setProperty("playeryoutube.api", AppState.offline());
			BaseActivity again = open(MusicDetailActivity.class, type, "Top", page[1]);
			// Waiting for fetched.size() rather than a fixed count fits whatever number each page
			// type returned online.
			assertEquals(fetched, await(list(again, R.id.songYoutubeTopListView), fetched.size()));
		}
	}

	/**
	 * Type 1 with an artist name shows only that artist's local songs: Bob's song is inserted too,
	 * but it is never listed or deleted.
	 */
	@Test
	public void anArtistsLocalSongsAreSortedAndOneIsDeleted() throws Exception {
		ArrayList<Song> songs = new ArrayList<Song>();
		songs.add(song("a1", "Zebra", "Ann", 30));
		songs.add(song("a2", "Apple", "Ann", 90));
		songs.add(song("b1", "Other", "Bob", 10));
		db.insertSongs(songs);
		// With sort order 0, Apple is listed before Zebra, although Zebra was inserted first.
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setSortOrder(0);
		BaseActivity screen = open(MusicDetailActivity.class, 1, "Ann", "Ann");
		ListView list = list(screen, R.id.songYoutubeListView);
		assertEquals(List.of("Apple", "Zebra"), await(list, 2));

		// The fragment in android.R.id.content is the screen's MusicDetailFragment. Its more item
		// is driven with a hand-built ActionMenuItem carrying actionMoreMenu, and add-all-to-queue
		// queues the rows in listed order.
		Fragment page = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		((MusicDetailActivity.MusicDetailFragment) page).onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.actionMoreMenu, 0, 0, ""));
		choose(R.string.dialogs_add_all_to_queue);
		assertEquals(List.of("Apple", "Zebra"), titlesOf(PlayerFragment.songs));

		// Setting the flag first shows that a row click clears it and starts MusicPlayerActivity,
		// while the play-video menu entry sets it again.
		PlayerFragment.isYoutubeMode = true;
		list.performItemClick(null, 2, 2);
		assertFalse(PlayerFragment.isYoutubeMode);
		assertEquals(MusicPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		menu(list, 0, R.string.dialogs_play_video);
		assertTrue(PlayerFragment.isYoutubeMode);

		// Delete asks for confirmation. After confirming, row 0 (Apple, id a2) is gone from the
		// list and the database, while a1 and Bob's b1 stay.
		menu(list, 0, R.string.dialogs_delete);
		confirm();
		assertEquals(List.of("Zebra"), titles(list));
		// The ids are sorted before comparing, so the check does not depend on the key order of
		// the map that getSongIds returns.
		assertEquals(List.of("a1", "b1"), new ArrayList<String>(db.getSongIds().keySet()).stream().sorted().toList());

		// The now-playing bar is forced visible so that hiding it on the stop broadcast can be
		// seen; send delivers the action with the stop value, and settle lets the receiver run.
		View bar = screen.findViewById(R.id.nowplaying);
		bar.setVisibility(View.VISIBLE);
		BaseActivity.send(screen, "com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING",
				"com.pririvik.playeryoutube.broadcast.DATA_SONG_STOP");
		settle();
		assertEquals(View.GONE, bar.getVisibility());
	}

	/**
	 * A second detail screen (type 3, Blue) is opened after the first. The first screen's more
	 * menu must still open ArtistDetailActivity with its own type 1 and Ann extras.
	 */
	@Test
	public void theMoreMenuOpensTheArtistScreenOnTheListShown() throws Exception {
		BaseActivity screen = open(MusicDetailActivity.class, 1, "Ann", "Ann");
		open(MusicDetailActivity.class, 3, "Blue", "Blue");
		RoboMenu menu = new RoboMenu(screen);
		// The options menu is built into a RoboMenu through onCreatePanelMenu so that the real
		// actionMoreMenu item can be found and selected.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.actionMoreMenu));
		choose(R.string.dialogs_open_item);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ArtistDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(List.of(1, "Ann", "Ann"), List.of(opened.getIntExtra("type_lib", 0),
				opened.getStringExtra("value_name_lib"), opened.getStringExtra("value_lib_selected")));
	}

	/**
	 * Builds one video per id, using each id as both id and video id. Titles count down, so ids
	 * (vMdw0000002, vMdw0000001) give Video 2 with duration 0, then Video 1 with duration 1.
	 */
	private static ArrayList<YoutubeVideo> videos(String... ids) {
		ArrayList<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
		for (int i = 0; i < ids.length; i++) {
			YoutubeVideo video = new YoutubeVideo();
			video.setId(ids[i]);
			video.setVideoId(ids[i]);
			video.setTitle("Video " + (ids.length - i));
			video.setDuration(i);
			videos.add(video);
		}
		return videos;
	}

	/**
	 * Playlist 9 holds the two videos in insertion order, Video 2 then Video 1. With sort type 1
	 * the screen lists Video 1 first, so row 0 is vMdw0000001 for every menu action below.
	 */
	@Test
	public void aPlaylistsVideosAreSortedRemovedAndAddedAsTracks() throws Exception {
		PlaybackHistory playlist = new PlaybackHistory("9", "Mine", 5, 0, 0, "");
		db.insertPlaylist(playlist);
		db.addSongsToPlaylist(videos("vMdw0000002", "vMdw0000001"), playlist);
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setSortType(1);
		BaseActivity screen = open(LibraryDetailActivity.class, 2, "Mine", "9");
		ListView list = list(screen, R.id.songYoutubeListView);
		assertEquals(List.of("Video 1", "Video 2"), await(list, 2));

		menu(list, 0, R.string.dialogs_add_to_playlist);
		StubServer.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(screen.getString(R.string.otn2h1yv_te20hp1f4wrajjmd55thf8qyu724eujo), ShadowToast.getTextOfLatestToast());

		// More options opens a second dialog; its share entry starts a chooser whose wrapped
		// intent carries the YouTube link prefix plus the row's video id.
		menu(list, 0, R.string.dialogs_more_options);
		choose(R.string.dialogs_share);
		Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(AppConfig.YOUTUBE_LINK_PREFIX + "vMdw0000001", shared.getStringExtra(Intent.EXTRA_TEXT));

		// Remove, once confirmed, drops the row from the list and from playlist 9 in the database,
		// leaving Video 2 alone.
		menu(list, 0, R.string.dialogs_remove);
		confirm();
		assertEquals(List.of("Video 2"), titles(list));
		assertEquals(1, db.getPlaylistSongs("9").size());
	}

	/**
	 * With no sort type set, the list follows insertion order, Video 2 then Video 1. The sort
	 * spinner found within the list's view tree switches to Video 1 first at selection 1 and back
	 * at selection 0.
	 */
	@Test
	public void sortingAsAddedBringsBackThePlaylistsOrder() throws Exception {
		PlaybackHistory playlist = new PlaybackHistory("9", "Mine", 5, 0, 0, "");
		db.insertPlaylist(playlist);
		db.addSongsToPlaylist(videos("vMdw0000002", "vMdw0000001"), playlist);
		BaseActivity screen = open(LibraryDetailActivity.class, 2, "Mine", "9");
		ListView list = list(screen, R.id.songYoutubeListView);
		assertEquals(List.of("Video 2", "Video 1"), await(list, 2));
		Spinner sort = find(list, Spinner.class);
		sort.setSelection(1);
		// settle after each selection lets the reordering run before the titles are read.
		settle();
		assertEquals(List.of("Video 1", "Video 2"), titles(list));
		sort.setSelection(0);
		settle();
		assertEquals(List.of("Video 2", "Video 1"), titles(list));
	}

	/**
	 * Type 15 opens MYoutubeDActivity on a channel id. The stub server answers with five videos,
	 * and the download entry on the row titled Paper Boats - Live in the Barn ends in the expected
	 * toast.
	 */
	@Test
	public void aChannelsVideoIsDownloadedAsATrack() throws Exception {
		BaseActivity screen = open(MYoutubeDActivity.class, 15, "Meadow Sound", "UCmeadowsound01");
		ListView list = list(screen, R.id.songYoutubeLoadMoreListView);
		List<String> shown = await(list, 5);
		assertEquals(5, shown.size());
		menu(list, shown.indexOf("Paper Boats - Live in the Barn"), R.string.dialogs_download);
		StubServer.await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(screen.getString(R.string.otn2h1yv_te20hp1f4wrajjmd55thf8qyu724eujo), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The artist screen's pager has four pages. Opening the screen twice must leave one type-5
	 * playlist named by the resource and filled with three songs.
	 */
	@Test
	public void theArtistScreenSeedsTheDefaultPlaylistOnceAndQueuesTheArtist() throws Exception {
		ArrayList<Song> songs = new ArrayList<Song>();
		songs.add(song("a1", "One", "Ann", 30));
		songs.add(song("a2", "Two", "Ann", 30));
		db.insertSongs(songs);
		BaseActivity screen = open(ArtistDetailActivity.class, 11, "Ann", "Ann");
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		String name = screen.getString(R.string.md2e9s8sdj8cuarab5ld0110346ah711g65z_5cf5);
		assertTrue(StubServer.await(() -> !db.getPlaylists(5).isEmpty()));
		PlaybackHistory seeded = db.getPlaylists(5).get(0);
		assertEquals(name, seeded.getName());
		assertEquals(3, db.getPlaylistSongs(seeded.getId()).size());
		// The second open of the same artist must not seed the playlist again, so the type-5 count
		// stays at 1.
		open(ArtistDetailActivity.class, 11, "Ann", "Ann");
		settle();
		assertEquals(1, db.getPlaylists(5).size());

		// The more menu of ArtistPagesFragment is driven three times. Add-to-queue queues Ann's
		// two songs, share sends the artist name without finishing the screen, and play-all queues
		// them and starts MusicPlayerActivity.
		Fragment pages = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		((ArtistDetailActivity.ArtistPagesFragment) pages).onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.actionMoreMenu, 0, 0, ""));
		choose(R.string.dialogs_add_to_queue);
		assertEquals(List.of("One", "Two"), titlesOf(PlayerFragment.songs));
		((ArtistDetailActivity.ArtistPagesFragment) pages).onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.actionMoreMenu, 0, 0, ""));
		choose(R.string.dialogs_share);
		Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Ann", shared.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(screen.isFinishing());

		// The queue is emptied so that play-all's result is not mixed with the earlier
		// add-to-queue.
		PlayerFragment.songs.clear();
		((ArtistDetailActivity.ArtistPagesFragment) pages).onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.actionMoreMenu, 0, 0, ""));
		choose(R.string.dialogs_play_all);
		assertEquals(List.of("One", "Two"), titlesOf(PlayerFragment.songs));
		assertEquals(MusicPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * After recreate, the new instance must still know its artist, so share sends Ann.
	 */
	@Test
	public void theArtistScreenSharesItsArtistAfterRecreation() throws Exception {
		ActivityController<ArtistDetailActivity> controller = Robolectric.buildActivity(ArtistDetailActivity.class,
				intent(ArtistDetailActivity.class, 11, "Ann", "Ann")).setup();
		BaseActivity screen = controller.recreate().get();
		Fragment pages = screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		((ArtistDetailActivity.ArtistPagesFragment) pages).onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.actionMoreMenu, 0, 0, ""));
		choose(R.string.dialogs_share);
		Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Ann", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Only create runs before destroy, so the playlist and channel screens must reach the
	 * destroyed state without ever starting; both get the same type-2 intent.
	 */
	@Test
	public void thePlaylistAndChannelScreensCloseBeforeTheyShow() throws Exception {
		for (Class<? extends BaseActivity> screen : List.of(LibraryDetailActivity.class, MYoutubeDActivity.class)) {
			assertTrue(Robolectric.buildActivity(screen, intent(screen, 2, "Mine", "9")).create().destroy().get().isDestroyed());
		}
	}

	@Test
	public void thePlaylistAndChannelScreensSetUpTheirListsBeforeTheBackgroundStep() throws Exception {
		// Background tasks are queued into a list that is never run. The header count therefore
		// shows what each screen set up in its foreground steps alone: one header on each list.
		ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		assertEquals(1, list(open(LibraryDetailActivity.class, 2, "Mine", "9"), R.id.songYoutubeListView).getHeaderViewsCount());
		assertEquals(1, list(open(MYoutubeDActivity.class, 15, "Meadow Sound", "UCmeadowsound01"), R.id.songYoutubeLoadMoreListView).getHeaderViewsCount());
	}

	/**
	 * Opening a second DetailActivity must not change what the first one plays: a row click on the
	 * first still starts the player with type 31 and Unplugged.
	 */
	@Test
	public void aDetailScreenPlaysItsOwnLibraryAfterASecondOneOpened() throws Exception {
		BaseActivity first = open(DetailActivity.class, 31, "Unplugged", "Unplugged");
		ListView list = list(first, R.id.songYoutubeTopListView);
		await(list, 4);
		open(DetailActivity.class, 33, "Top Hits", "pl-hits-us");
		list.performItemClick(null, 1, 1);
		Intent player = shadowOf(first).getNextStartedActivity();
		assertEquals(List.of(31, "Unplugged"), List.of(player.getIntExtra("type_lib", 0), player.getStringExtra("value_name_lib")));
	}
}
