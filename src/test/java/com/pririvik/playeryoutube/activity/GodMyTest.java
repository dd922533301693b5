/*
 * Tests GodMy, the main screen, against the stub API server: its tabs and detail swaps, config,
 * search, country pick, menus, mini player, back handling and ServicesPlay link. setUp resets
 * AppState, starts the server and takes a ServicesPlay from StartScreen.asOnDevice; tearDown winds
 * down any activity a test built and destroys that service. open builds GodMy and waits until
 * BaseActivity.moreApps holds two entries, meaning the config fetch is done. page resolves the
 * current pager page by its android:switcher tag, and many checks read static state such as
 * GodMy.maximized, YoutubeFragment.playerState and AppConfig flags.
 */
package com.pririvik.playeryoutube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.StartScreen;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.activity.LibraryDetailActivity.LibraryDetailFragment;
import com.pririvik.playeryoutube.activity.MusicDetailActivity.MusicDetailFragment;
import com.pririvik.playeryoutube.activity.MYoutubeDActivity.LibrarySongsFragment;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.f.HistoryFragment;
import com.pririvik.playeryoutube.f.PlaylistFragment;
import com.pririvik.playeryoutube.f.SearchFragment;
import com.pririvik.playeryoutube.fragment.YoutubeFragment;
import com.pririvik.playeryoutube.gui.gadget.DraggablePanel;
import com.pririvik.playeryoutube.gui.loadmore.LoadMoreListView;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.PrefsHelper;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.SearchHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;
import com.pririvik.playeryoutube.services.ServicesPlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main screen's jobs, with the stub API server behind it. */
@RunWith(RobolectricTestRunner.class)
public class GodMyTest {
	/**
	 * Data value sent with BaseActivity.ACTION_YOUTUBE to bring the player up maximized in the
	 * back-button test.
	 */
	private static final String PLAY = "com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY";

	private Application app;
	private ServicesPlay service;
	private ActivityController<GodMy> controller;
	private GodMy godMy;
	private ViewPager pager;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		service = StartScreen.asOnDevice();
	}

	@After
	public void tearDown() {
		// controller stays null when a test never built GodMy.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// The service from setUp is destroyed after every test, whether or not a screen was
		// opened.
		service.onDestroy();
	}

	private void open() throws Exception {
		controller = Robolectric.buildActivity(GodMy.class).setup();
		godMy = controller.get();
		pager = (ViewPager) godMy.findViewById(R.id.pager);
		// Both more-apps entries being present means the config fetch has finished, so tests can
		// rely on the applied config.
		assertTrue(StubServer.await(() -> BaseActivity.moreApps.size() == 2));
	}

	private Fragment page() {
		// Tag of the page the pager currently shows; the result is null until that page exists.
		return godMy.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
	}

	private ListView list(Fragment page) throws Exception {
		ListView list = (ListView) page.getView().findViewById(android.R.id.list);
		// Waits for at least one row, but returns the list even if the wait gives up.
		StubServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Joins each adapter item's toString, each followed by a bar; used both as a failure message
	 * and for substring checks.
	 */
	private String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.append(list.getAdapter().getItem(i)).append('|');
		}
		return rows.toString();
	}

	/**
	 * Returns the first YoutubeFragment the fragment manager holds, or null when none is attached.
	 */
	private YoutubeFragment player() {
		for (Fragment f : godMy.getSupportFragmentManager().getFragments()) {
			if (f instanceof YoutubeFragment) {
				return (YoutubeFragment) f;
			}
		}
		return null;
	}

	/**
	 * Depth-first search, root first; returns null when the tree has no ListView.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/**
	 * A TextView gives its text, a group gives its children's texts each followed by a space, and
	 * any other view gives an empty string.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
		}
		return texts.toString();
	}

	/**
	 * Items are compared with String.equals, so the row must hold a String equal to the label; the
	 * loop has no bound, so the label must be present.
	 */
	private static void pick(ListView list, String label) {
		int row = 0;
		while (!label.equals(list.getAdapter().getItem(row))) {
			row++;
		}
		list.performItemClick(null, row, row);
	}

	private Intent nextActivity() {
		return shadowOf(godMy).getNextStartedActivity();
	}

	/**
	 * Expects nine pages and nine tab-strip children, the last an ImageButton; the first page must
	 * list the seeded top-songs playlist.
	 */
	@Test
	public void opensNineIconTabsWithTheFirstPageFromTheServer() throws Exception {
		open();
		assertEquals(9, pager.getAdapter().getCount());
		ViewGroup strip = (ViewGroup) ((ViewGroup) godMy.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(9, strip.getChildCount());
		assertTrue(strip.getChildAt(8) instanceof ImageButton);
		// The top songs playlist that the panel's library seeds from the server's top songs
		String top = godMy.getString(R.string.md2e9s8sdj8cuarab5ld0110346ah711g65z_5cf5);
		ListView first = list(page());
		assertTrue(rows(first), StubServer.await(() -> rows(first).contains(top)));
		// Among type-5 playlists, only the seeded top list has songs, three of them; every other
		// one has zero.
		for (PlaybackHistory list : SongDatabase.getInstance(app).getPlaylists(5)) {
			assertEquals(list.getName().equals(top) ? 3 : 0, list.getSongCount());
		}
	}

	/**
	 * A saved channel and a saved search give tabs 5 and 6 a row to pick. On tabs 0, 4, 5 and 6, a
	 * row click swaps the list page for its detail page, and back restores the list page.
	 */
	@Test
	public void pickOnTabsZeroFourFiveSixShowsDetailAndBackTheList() throws Exception {
		Track channel = new Track();
		channel.setId("UCmeadowsound01");
		channel.setChannelId("UCmeadowsound01");
		channel.setName("Meadow Sound");
		SongDatabase.getInstance(app).saveChannel(channel);
		SongDatabase.getInstance(app).saveSearch(new SearchHistory("paper boats", "1", 0));
		open();
		// Indexed by tab, each entry holds the list class and then the detail class; tabs 1 to 3
		// are never visited, so their entries stay null.
		Class<?>[][] swaps = { { HistoryFragment.class, LibraryDetailFragment.class }, null, null, null,
				{ PlaylistFragment.class, MusicDetailFragment.class },
				{ com.pririvik.playeryoutube.f.YoutubeFragment.class, LibrarySongsFragment.class },
				{ SearchFragment.class, DetailActivity.LibraryFragment.class } };
		for (int tab : new int[] { 0, 4, 5, 6 }) {
			pager.setCurrentItem(tab);
			StubServer.await(() -> page() != null && page().getView() != null);
			assertEquals(swaps[tab][0], page().getClass());
			ListView list = list(page());
			list.performItemClick(list.getChildAt(0), 0, 0);
			// The detail page counts as shown once its first ListView has an adapter.
			assertTrue(StubServer.await(() -> page() != null && page().getClass() == swaps[tab][1] && page().getView() != null
					&& listIn(page().getView()).getAdapter() != null));
			View footer = null;
			if (tab == 5) {
				// The channel's list asks for more at its end, and back is pressed before the answer.
				LoadMoreListView songs = (LoadMoreListView) listIn(page().getView());
				assertTrue(StubServer.await(() -> songs.getAdapter().getCount() > 1));
				songs.onScrollStateChanged(songs, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				songs.onScroll(songs, 0, songs.getCount(), songs.getCount());
				footer = songs.findViewById(R.id.loadMoreProgress);
				assertEquals(View.VISIBLE, footer.getVisibility());
			}
			godMy.onBackPressed();
			assertTrue(StubServer.await(() -> page() != null && page().getClass() == swaps[tab][0]));
			// After back, the late load-more answer still hides the footer, and the list page must
			// stay in place rather than be swapped again.
			if (footer != null) {
				// An effectively final copy so that the lambda can read it.
				View loading = footer;
				assertTrue(StubServer.await(() -> loading.getVisibility() == View.GONE));
				assertEquals(swaps[tab][0], page().getClass());
			}
		}
	}

	/**
	 * A playlist saved with addSongsToHistory is picked by name on tab 4; it opens
	 * MusicDetailFragment listing its songs in saved order.
	 */
	@Test
	public void aPlaylistMadeInTheAppOpensOnTabFourWithItsSongs() throws Exception {
		PlaybackHistory garden = new PlaybackHistory("1722", "Garden Party list", 5, 0, 0, "");
		SongDatabase.getInstance(app).insertPlaylist(garden);
		ArrayList<Song> songs = new ArrayList<Song>();
		for (String title : new String[] { "Paper Boats", "Copper Kettle" }) {
			Song song = new Song();
			song.setId(title);
			song.setTitle(title);
			songs.add(song);
		}
		SongDatabase.getInstance(app).addSongsToHistory(songs, garden);
		open();
		pager.setCurrentItem(4);
		StubServer.await(() -> page() != null && page().getView() != null);
		pick(list(page()), "Garden Party list");
		assertTrue(StubServer.await(() -> page() instanceof MusicDetailFragment && page().getView() != null));
		ListView list = (ListView) page().getView().findViewById(R.id.songYoutubeTopListView);
		assertEquals(List.of("Paper Boats", "Copper Kettle"), DetailActivitiesTest.await(list, 2));
	}

	/**
	 * Online, the fetched config sets moreApps, rememberPlayback and the stored config string.
	 * Offline with cleared preferences, nothing is fetched or stored, and the default playlists
	 * still exist.
	 */
	@Test
	public void appliesTheFetchedConfigAndOfflineTheDefaults() throws Exception {
		open();
		assertEquals("com.example.stubradio", BaseActivity.moreApps.get(0).getPackageName());
		assertTrue(AppConfig.rememberPlayback);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("config", "").contains("moreApps"));
		controller.pause().stop().destroy();

		// With no active network and cleared preferences, the second GodMy has neither a
		// connection nor a saved config.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		controller = Robolectric.buildActivity(GodMy.class).setup();
		// A condition that never holds makes this wait run to its limit, so any pending start-up
		// work has run before the checks.
		StubServer.await(() -> false);
		assertTrue(BaseActivity.moreApps.isEmpty());
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("config", ""));
		// Offline, type 5 starts with Favorites and type 3 with History.
		assertEquals("Favorites", SongDatabase.getInstance(app).getPlaylists(5).get(0).getName());
		assertEquals("History", SongDatabase.getInstance(app).getPlaylists(3).get(0).getName());
	}

	/**
	 * Submitting a query saves it, sets playback_started and clears the box. Typing the prefix of
	 * a saved query offers one suggestion, and clicking that suggestion does the same.
	 */
	@Test
	public void searchSavesTheQueryAndSuggestsSavedOnes() throws Exception {
		open();
		assertNotNull(godMy.searchView);
		godMy.searchView.setQuery("paper boats", true);
		assertEquals("paper boats", SongDatabase.getInstance(app).getSearches("").get(0).getQuery());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("playback_started", false));
		assertEquals("", godMy.searchView.getQuery().toString());

		godMy.searchView.setQuery("pap", false);
		assertEquals(1, godMy.suggestionAdapter.getCount());
		// playback_started is reset first so that the suggestion click setting it can be seen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("playback_started", false).commit();
		assertTrue(godMy.suggestionListener.onSuggestionClick(0));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("playback_started", false));
		assertEquals("", godMy.searchView.getQuery().toString());
	}

	/**
	 * Two picks in order. us is checked in the dialog both times, first as the starting country
	 * and then as the first pick. Picking us sets remote_flag, and picking fr clears it and saves
	 * fr.
	 */
	@Test
	public void countryPickOfTheSavedOneSetsTheRemoteFlagAndOfAnotherClearsIt() throws Exception {
		open();
		String[] picks = { "us", "fr" };
		int[] toasts = { R.string.soukmem2o32tmq_3azboh1dx3tnczw8ulc7cpelbg, R.string.l00xm9q6o_hvm8r2xr4e21wg7yfiedc05798dk4eb };
		for (int p = 0; p < picks.length; p++) {
			shadowOf(godMy).clickMenuItem(R.id.actionSelectNationTop);
			ListView countries = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			assertEquals("us", godMy.items.get(countries.getCheckedItemPosition()).getId());
			int row = -1;
			for (int i = 0; i < godMy.items.size(); i++) {
				// Keeps the last index whose id matches, or -1 when none does.
				row = godMy.items.get(i).getId().equals(picks[p]) ? i : row;
			}
			countries.performItemClick(countries.getAdapter().getView(row, null, countries), row, row);
			assertTrue(ShadowToast.showedToast(godMy.getString(toasts[p])));
			// The default passed to getBoolean is the opposite of the expected value, so an unset
			// flag fails: true is expected after us, false after fr.
			assertEquals(p == 0, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("remote_flag", p != 0));
		}
		assertEquals("fr", PreferenceStore.getInstance(app).getCountry().getId());
		assertEquals(godMy.getString(R.string.a3c08ihsjeks9pypk8hvprutyob1lgbmygfh1wbw9), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each menu item starts its own intent or dialog: settings, a feedback chooser with
	 * ACTION_SENDTO, this app's store page, a share chooser, the sleep-timer dialog, and the
	 * other-apps list whose second entry is Stub Notes.
	 */
	@Test
	public void optionsMenuEntries() throws Exception {
		open();
		shadowOf(godMy).clickMenuItem(R.id.actionSettings);
		assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
		shadowOf(godMy).clickMenuItem(R.id.actionFeedBack);
		assertEquals(Intent.ACTION_SENDTO, ((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(godMy).clickMenuItem(R.id.actionRate);
		assertEquals("market://details?id=com.pririvik.playeryoutube", nextActivity().getDataString());
		shadowOf(godMy).clickMenuItem(R.id.actionShare);
		assertEquals(godMy.getString(R.string.fmek34pnv064cj4excortm95euwy2ghpwfzngcjx3),
				((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(godMy).clickMenuItem(R.id.actionSleepTime);
		assertEquals(godMy.getString(R.string.base_sleep_timer), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		shadowOf(godMy).clickMenuItem(R.id.actionOtherApp);
		assertEquals("Stub Notes", listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter().getItem(1));

		// The auto-cache item flips AppConfig.autoCache from whatever value it had.
		boolean cache = AppConfig.autoCache;
		shadowOf(godMy).clickMenuItem(R.id.actionAutoCachePlaying);
		assertEquals(!cache, AppConfig.autoCache);
		shadowOf(godMy).clickMenuItem(android.R.id.home);
	}

	/**
	 * Picking a saved video plays it in the mini player, maximized. Collapsing hides the video id
	 * and expanding shows it again. Fullscreen sets the drag view to the screen height and back to
	 * 200 dp, and closing pauses playback and clears playback_started.
	 */
	@Test
	public void miniPlayerPlaysAVideoPickedFromASavedListAndFollowsThePanel() throws Exception {
		PlaybackHistory saved = new PlaybackHistory("7", "Saved", 5, 0, 0, "");
		SongDatabase.getInstance(app).insertPlaylist(saved);
		YoutubeVideo video = new YoutubeVideo();
		video.setVideoId("vMdw0000001");
		video.setTitle("Paper Boats - Live in the Barn");
		SongDatabase.getInstance(app).addSongsToPlaylist(new ArrayList<YoutubeVideo>(Collections.singletonList(video)), saved);
		open();
		pick(list(page()), "Saved");
		assertTrue(StubServer.await(() -> page() instanceof LibraryDetailFragment && page().getView() != null));
		ListView videos = (ListView) page().getView().findViewById(R.id.songYoutubeListView);
		// More than one row is awaited because the video's row is at position 1.
		assertTrue(StubServer.await(() -> videos.getAdapter() != null && videos.getAdapter().getCount() > 1));
		DraggablePanel panel = (DraggablePanel) godMy.findViewById(R.id.draggable_panel);
		videos.performItemClick(null, 1, 1);
		assertTrue(StubServer.await(() -> player().getView() != null && text(player().getView()).contains("vMdw0000001")));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(GodMy.maximized);
		assertTrue(StubServer.await(() -> YoutubeFragment.playerState == com.pririvik.playeryoutube.helper.PlayOrder.PLAYING));

		panel.collapse();
		assertFalse(GodMy.maximized);
		assertTrue(StubServer.await(() -> !text(player().getView()).contains("vMdw0000001")));
		panel.expand();
		assertTrue(StubServer.await(() -> text(player().getView()).contains("vMdw0000001")));

		player().onFullscreen(true);
		shadowOf(Looper.getMainLooper()).idle();
		View top = panel.findViewById(com.github.pedrovgs.R.id.drag_view);
		assertEquals(godMy.getResources().getDisplayMetrics().heightPixels, top.getLayoutParams().height);
		player().onFullscreen(false);
		shadowOf(Looper.getMainLooper()).idle();
		// 200 dp converted with the display density; for example, density 1.5 gives 300 px.
		assertEquals((int) (200 * godMy.getResources().getDisplayMetrics().density), top.getLayoutParams().height);

		panel.collapse();
		panel.closeToLeft();
		assertTrue(StubServer.await(() -> YoutubeFragment.playerState == com.pririvik.playeryoutube.helper.PlayOrder.PAUSED));
		// true as the default makes a missing key fail as well.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("playback_started", true));
	}

	/**
	 * A row at position 1 on tab 2 starts YoutubePActivity with order_song_playing 1, and leaves
	 * the panel gone and not maximized.
	 */
	@Test
	public void songsTabRowPlaysInTheYoutubeScreenAndLeavesTheMiniPlayerClosed() throws Exception {
		open();
		pager.setCurrentItem(2);
		StubServer.await(() -> page() != null && page().getView() != null);
		ListView songs = list(page());
		songs.performItemClick(null, 1, 1);
		Intent youtube = nextActivity();
		assertEquals(YoutubePActivity.class.getName(), youtube.getComponent().getClassName());
		assertEquals(1, youtube.getIntExtra("order_song_playing", -1));
		// settle lets anything the click posted run, so the panel check sees the final state.
		StubServer.settle();
		assertEquals(View.GONE, godMy.findViewById(R.id.draggable_panel).getVisibility());
		assertFalse(GodMy.maximized);
	}

	/**
	 * Back with the player maximized only collapses it, and back again shows the exit dialog. Its
	 * negative button keeps the screen, its neutral button opens the store search for the radio
	 * app, and its positive button finishes the screen.
	 */
	@Test
	public void backCollapsesThePlayerElseAsksToExit() throws Exception {
		open();
		BaseActivity.send(godMy, BaseActivity.ACTION_YOUTUBE, PLAY);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GodMy.maximized);
		godMy.onBackPressed();
		assertFalse(GodMy.maximized);
		assertNull(ShadowDialog.getLatestDialog());

		godMy.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(godMy.getString(R.string.eam8lj0empmm6wpxpw7q83hq64omgwkm4722lo6p_), shadowOf(exit).getTitle());
		assertEquals("Thanks for listening! Try our radio app too.", shadowOf(exit).getMessage());
		assertEquals("Open", exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(godMy.isFinishing());

		godMy.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://search?q=com.example.stubradio", nextActivity().getDataString());
		godMy.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(godMy.isFinishing());
	}

	@Test
	public void servicesPlayTicksSaveAutoPlayWhileOnlyTheMiniPlayerIsUpAndANegativeTickStopsIt() throws Exception {
		open();
		// open started ServicesPlay and bound it with godMy as the connection.
		Intent started = shadowOf(godMy).getNextStartedService();
		assertEquals(ServicesPlay.class.getName(), started.getComponent().getClassName());
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(godMy));
		// autoPlay is cleared so that one ad interval of main-looper time can be seen setting it
		// and saving AUTO_PLAY.
		AppConfig.autoPlay = false;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AppConfig.adInterval));
		assertTrue(AppConfig.autoPlay);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(PrefsHelper.AUTO_PLAY, false));

		// With serviceMode 1, one more second of looper time stops and unbinds the service;
		// serviceMode is static, so it is set back to 0 for later tests.
		ServicesPlay.serviceMode = 1;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ServicesPlay.class.getName(), shadowOf(godMy).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(godMy));
		ServicesPlay.serviceMode = 0;
	}

	/**
	 * Tab 8 lists the two config apps, and row 0 opens the store page for the first one.
	 */
	@Test
	public void moreAppsTabListsTheConfigAppsAndOpensOne() throws Exception {
		open();
		pager.setCurrentItem(8);
		StubServer.await(() -> page() != null && page().getView() != null);
		ListView apps = (ListView) page().getView().findViewById(R.id.moreAppListView);
		assertEquals(2, apps.getAdapter().getCount());
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		assertEquals("market://details?id=com.example.stubradio", nextActivity().getDataString());
	}

	/**
	 * open() is not used because it waits for two more-apps entries, which never arrive offline;
	 * tab 8 shows its no-apps text instead.
	 */
	@Test
	public void moreAppsTabWithTheServerDownSaysItHasNoApps() throws Exception {
		System.setProperty("playeryoutube.api", AppState.offline());
		controller = Robolectric.buildActivity(GodMy.class).setup();
		godMy = controller.get();
		pager = (ViewPager) godMy.findViewById(R.id.pager);
		pager.setCurrentItem(8);
		StubServer.await(() -> page() != null && page().getView() != null);
		TextView noApps = (TextView) page().getView().findViewById(R.id.noAppTxt);
		assertEquals(View.VISIBLE, noApps.getVisibility());
		assertEquals(godMy.getString(R.string.pages_empty), noApps.getText().toString());
	}
}
