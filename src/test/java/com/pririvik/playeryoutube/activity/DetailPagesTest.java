/*
 * Tests the detail pages that MainPagerAdapter swaps into a ViewPager, hosted in a bare
 * SherlockFragmentActivity, in place of a list page whose row was picked. show puts a new pager
 * into the host and waits for the page fragment, which page finds by the android:switcher tag
 * format that FragmentPagerAdapter uses. pick clicks the first row and waits until that tag names
 * a different fragment that reports a back action. Tests seed SongDatabase so the list page has
 * rows, read the detail list with DetailActivitiesTest.await, and check what a row click leaves in
 * static player state and in the started intent.
 */
package com.pririvik.playeryoutube.activity;

import static com.pririvik.playeryoutube.activity.DetailActivitiesTest.await;
import static com.pririvik.playeryoutube.activity.DetailActivitiesTest.titles;
import static com.pririvik.playeryoutube.activity.DetailActivitiesTest.titlesOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.fragment.LibraryFragment;
import com.pririvik.playeryoutube.fragment.MoreAppFragment;
import com.pririvik.playeryoutube.fragment.PlayerFragment;
import com.pririvik.playeryoutube.fragment.SongFragment;
import com.pririvik.playeryoutube.gui.MainPagerAdapter;
import com.pririvik.playeryoutube.gui.loadmore.LoadMoreListView;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.SearchHistory;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail pages as the main screen's pager swaps them in for a picked row, loading from
 * SongDatabase and the stub API server.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {
	private SherlockFragmentActivity host;
	private ViewPager pager;
	private SongDatabase db;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		StubServer.start();
		host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		db = SongDatabase.getInstance(host);
	}

	private Fragment show(int position) throws Exception {
		// A new pager on each call replaces the host's content; it needs the R.id.pager id because
		// that id is part of every page tag.
		pager = new ViewPager(host);
		pager.setId(R.id.pager);
		host.setContentView(pager);
		pager.setAdapter(new MainPagerAdapter(host.getSupportFragmentManager()));
		// false skips the smooth scroll, so the page is asked for at once.
		pager.setCurrentItem(position, false);
		StubServer.await(() -> page(position) != null && page(position).getView() != null);
		return page(position);
	}

	private Fragment page(int position) {
		// For example, position 6 gives android:switcher:<pager id>:6; the result is null until
		// the adapter has added that page.
		return host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** Picks the first row of the list page at the position; answers the detail page swapped in. */
	private Fragment pick(int position) throws Exception {
		ListView rows = (ListView) show(position).getView().findViewById(android.R.id.list);
		// The list page may fill its rows later, so the click waits for at least one.
		assertTrue("rows listed", StubServer.await(() -> rows.getCount() > 0));
		// The list fragment is kept so that the wait below can tell when the tag points to a
		// replacement.
		Fragment list = page(position);
		rows.performItemClick(null, 0, 0);
		StubServer.await(() -> page(position) != list && page(position).getView() != null);
		assertTrue(((BaseFragment) page(position)).hasBackAction());
		return page(position);
	}

	@Test
	public void aPickedSearchListsItsCollectionFromTheServerKeepsItAndARowPlaysIt() throws Exception {
		db.saveSearch(new SearchHistory("Evening Jazz", "1", 0));
		// Tab 6 with one saved search opens DetailActivity.LibraryFragment; its four songs come
		// from the server and are stored under collection 0 and the search text.
		Fragment detail = pick(6);
		assertTrue(detail instanceof DetailActivity.LibraryFragment);
		ListView list = (ListView) detail.getView().findViewById(R.id.songYoutubeTopListView);
		List<String> expected = List.of("Rain on Saint Mark", "Smoke Ring Blues", "Blue Hour Waltz", "Copper Street Shuffle");
		assertEquals(expected, await(list, 4));
		assertEquals(4, db.getCollectionSongs("0", "Evening Jazz").size());

		// Position 1 queues the list with the picked title as song 1, and starts
		// MusicPlayerActivity with order_song_playing 1.
		list.performItemClick(null, 1, 1);
		assertEquals(expected.get(1), PlayerFragment.songs.get(1).getTitle());
		Intent player = shadowOf(host).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(1, player.getIntExtra("order_song_playing", -1));
	}

	@Test
	public void aPickedPlaylistListsItsSongsFromTheServerAndARowPlaysThemOnline() throws Exception {
		db.insertPlaylist(new PlaybackHistory("pl-unplugged", "Unplugged", 5, 0, 0, ""));
		// Tab 4 with one playlist opens MusicDetailFragment; a row click hands the whole list to
		// LibraryFragment.playingSongs and starts YoutubePActivity.
		Fragment detail = pick(4);
		assertTrue(detail instanceof MusicDetailActivity.MusicDetailFragment);
		ListView list = (ListView) detail.getView().findViewById(R.id.songYoutubeTopListView);
		assertEquals(4, await(list, 4).size());
		assertEquals("Paper Boats", titles(list).get(0));

		// Position 2 is reported as order_song_playing 1, one below the list position.
		list.performItemClick(null, 2, 2);
		assertEquals(titles(list), titlesOf(LibraryFragment.playingSongs));
		Intent player = shadowOf(host).getNextStartedActivity();
		assertEquals(YoutubePActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(1, player.getIntExtra("order_song_playing", -1));
	}

	@Test
	public void aPickedChannelListsItsVideosAndARowGoesToTheMiniPlayer() throws Exception {
		Track channel = new Track();
		channel.setId("UCmeadowsound01");
		channel.setChannelId("UCmeadowsound01");
		channel.setName("Meadow Sound");
		db.saveChannel(channel);
		// Tab 5 with one saved channel opens LibrarySongsFragment; its first rows are the same
		// titles as YoutubePActivity.topSongs.
		Fragment detail = pick(5);
		assertTrue(detail instanceof MYoutubeDActivity.LibrarySongsFragment);
		ListView list = (ListView) detail.getView().findViewById(R.id.songYoutubeLoadMoreListView);
		List<String> first = await(list, 1);
		assertTrue(first.contains("Paper Boats - Live in the Barn"));
		assertEquals(first, titlesOfVideos(YoutubePActivity.topSongs));

		LoadMoreListView more = (LoadMoreListView) list;
		// A touch-scroll state followed by a scroll whose visible count equals the total count
		// puts the list at its end, which shows the load-more footer. Once the answer arrives, the
		// footer is gone and the titles are unchanged.
		more.onScrollStateChanged(more, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		more.onScroll(more, 0, more.getCount(), more.getCount());
		View footer = more.findViewById(R.id.loadMoreProgress);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertTrue(StubServer.await(() -> footer.getVisibility() == View.GONE));
		assertEquals(first, titles(list));

		// Here position 1 maps to the first title, which becomes SongFragment.currentSong.
		list.performItemClick(null, 1, 1);
		assertEquals(first.get(0), SongFragment.currentSong.getTitle());
	}

	private static List<String> titlesOfVideos(List<YoutubeVideo> videos) {
		return videos.stream().map(YoutubeVideo::getTitle).toList();
	}

	@Test
	public void aPickedHistoryListsItsVideosFromTheDatabase() throws Exception {
		PlaybackHistory playlist = new PlaybackHistory("7", "Saved", 5, 0, 0, "");
		db.insertPlaylist(playlist);
		ArrayList<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
		for (String title : new String[] { "One", "Two" }) {
			YoutubeVideo video = new YoutubeVideo();
			video.setVideoId("v" + title);
			video.setTitle(title);
			videos.add(video);
		}
		db.addSongsToPlaylist(videos, playlist);
		// Tab 0 with playlist 7 opens LibraryDetailFragment, which reads from the database. The
		// two videos keep insertion order, and position 2 makes Two the current song.
		Fragment detail = pick(0);
		assertTrue(detail instanceof LibraryDetailActivity.LibraryDetailFragment);
		ListView list = (ListView) detail.getView().findViewById(R.id.songYoutubeListView);
		assertEquals(List.of("One", "Two"), await(list, 2));

		list.performItemClick(null, 2, 2);
		assertEquals("Two", SongFragment.currentSong.getTitle());
	}

	@Test
	public void theMoreAppsPageListsTheConfigAppsAndARowOpensTheStoreForAMissingApp() throws Exception {
		// A one-element array lets the callback flag completion to the lambda below; onError
		// leaves it false, so a failed fetch fails the wait's assertion.
		final boolean[] done = { false };
		ApiClient.fetchData(host, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				// The parsed config becomes BaseActivity.moreApps, which the more-apps page at
				// position 8 then lists.
				BaseActivity.moreApps = SongParser.parse(response);
				done[0] = true;
			}

			@Override
			public void onError(int code) {
			}
		});
		assertTrue(StubServer.await(() -> done[0]));
		Fragment page = show(8);
		assertTrue(page instanceof MoreAppFragment);
		ListView list = (ListView) page.getView().findViewById(R.id.moreAppListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getCount());

		// Row 0 starts an intent whose data names the first app's package.
		list.performItemClick(null, 0, 0);
		Intent store = shadowOf(host).getNextStartedActivity();
		assertTrue(store.getDataString().contains("com.example.stubradio"));
	}
}
