/*
 * Adds each tab host fragment to a plain host activity and checks its pager adapter and the
 * now-playing bar. The first PlayerTabsFragment seeds one playlist of three songs, named by a
 * string resource, into the database; a second instance adds none. A song-stop broadcast hides the
 * bar, and after detach and attach the count of receivers for the song-status action must stay the
 * same while the new view's bar still reacts. The mini player test hands commands straight to
 * YoutubeFragment's registered receivers before its posted setup runs, and passes if none of them
 * throws.
 */
package com.pririvik.playeryoutube.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.activity.BaseActivity;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.gui.LibraryPagerAdapter;
import com.pririvik.playeryoutube.gui.MainPagerAdapter;
import com.pririvik.playeryoutube.model.PlaybackHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The tab hosts: the library tabs below the mini player and the main screen's nine tabs; the mini player's host. */
@RunWith(RobolectricTestRunner.class)
public class TabsFragmentsTest {
	private SherlockFragmentActivity host;
	private SongDatabase db;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		// The stub server answers the app's requests while the tabs load.
		StubServer.start();
		host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		db = SongDatabase.getInstance(host);
	}

	private View show(Fragment tabs) throws Exception {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Runs the main looper until the fragment has a view.
		StubServer.await(() -> tabs.getView() != null);
		return tabs.getView();
	}

	private void stopBroadcastHidesTheNowPlayingBar(View view) throws Exception {
		View bar = view.findViewById(R.id.nowplaying);
		// Made visible first, so a GONE state can only come from the broadcast.
		bar.setVisibility(View.VISIBLE);
		// Sends the song-status action carrying the stop value.
		BaseActivity.send(host, "com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING",
				"com.pririvik.playeryoutube.broadcast.DATA_SONG_STOP");
		assertTrue(StubServer.await(() -> bar.getVisibility() == View.GONE));
	}

	/** The view goes and comes back with the fragment kept: one receiver stays, and it serves the new bar. */
	private void viewComesBackWithOneReceiver(Fragment tabs) throws Exception {
		Intent song = new Intent("com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING");
		// Counted before the view goes, as the baseline for after it comes back.
		int receivers = shadowOf(host.getApplication()).getReceiversForIntent(song).size();
		host.getSupportFragmentManager().beginTransaction().detach(tabs).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// Detach destroys the fragment's view and attach builds a new one, while the fragment
		// itself stays.
		host.getSupportFragmentManager().beginTransaction().attach(tabs).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// A higher count would mean the new view registered a second receiver.
		assertEquals(receivers, shadowOf(host.getApplication()).getReceiversForIntent(song).size());
		stopBroadcastHidesTheNowPlayingBar(tabs.getView());
	}

	@Test
	public void theLibraryTabsSeedTheTopSongsOnceAndHideTheBarOnStop() throws Exception {
		PlayerTabsFragment tabs = new PlayerTabsFragment();
		View view = show(tabs);
		assertTrue(((ViewPager) view.findViewById(R.id.pager)).getAdapter() instanceof LibraryPagerAdapter);
		String name = host.getString(R.string.md2e9s8sdj8cuarab5ld0110346ah711g65z_5cf5);
		// Seeding runs in the background, so the test waits for the first playlist to appear.
		assertTrue(StubServer.await(() -> !db.getHistories().isEmpty()));
		PlaybackHistory seeded = db.getHistories().get(0);
		assertEquals(name, seeded.getName());
		assertEquals(3, db.getHistorySongs(seeded.getId()).size());
		stopBroadcastHidesTheNowPlayingBar(view);
		viewComesBackWithOneReceiver(tabs);

		show(new PlayerTabsFragment());
		// Lets the second instance's work finish, so a duplicate seed would show in the count.
		StubServer.settle();
		assertEquals(1, db.getHistories().size());
	}

	@Test
	public void theMainTabsShowTheNinePagesAndHideTheBarOnStop() throws Exception {
		SearchTabsFragment tabs = new SearchTabsFragment();
		View view = show(tabs);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		assertTrue(pager.getAdapter() instanceof MainPagerAdapter);
		// The main adapter has nine pages.
		assertEquals(9, pager.getAdapter().getCount());
		stopBroadcastHidesTheNowPlayingBar(view);
		viewComesBackWithOneReceiver(tabs);
	}

	@Test
	public void theMiniPlayerTakesCommandsThatComeBeforeItsPlayer() throws Exception {
		// The fragment is committed but its posted setup has not run, so no player is there yet.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new YoutubeFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		String[][] commands = { { "ACTION_STATUS_YOUTUBE_PLAYING", "DATA_YOUTUBE_RESUME" },
				{ "ACTION_STATUS_YOUTUBE_PLAYING", "DATA_YOUTUBE_PAUSE" }, { "ACTION_VIEW_DRAG", "DATA_VIEW_MAXIMIZE" },
				{ "ACTION_VIEW_DRAG", "DATA_VIEW_MINIMIZE" } };
		// delivered at once, before the posted initialization hands the player over
		for (String[] command : commands) {
			Intent intent = new Intent("com.itub.musicyoutube.broadcast." + command[0])
					.putExtra("com.itub.musicyoutube.broadcast." + command[0].replace("ACTION_", "VALUE_"),
							"com.itub.musicyoutube.broadcast." + command[1]);
			// onReceive is called directly and synchronously, so every command lands before the
			// looper runs the setup.
			for (BroadcastReceiver receiver : shadowOf(host.getApplication()).getReceiversForIntent(intent)) {
				receiver.onReceive(host, intent);
			}
		}
	}
}
