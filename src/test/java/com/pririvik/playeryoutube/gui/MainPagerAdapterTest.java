/*
 * Shows MainPagerAdapter in a ViewPager that is a plain activity's content, with one
 * PlaybackHistory stored. Tapping the first row of tab 0's HistoryFragment must swap in a
 * LibraryDetailFragment at page 0. That fragment carries the history's id in its arguments, has a
 * back action and is held in the static MainPagerAdapter.historyFragment. replaceFragment then
 * puts a new HistoryFragment back in its place. The second test makes the same pick on a screen
 * opened after an earlier one was destroyed and expects the swap there too.
 */
package com.pririvik.playeryoutube.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.activity.LibraryDetailActivity.LibraryDetailFragment;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.f.HistoryFragment;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.model.PlaybackHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class MainPagerAdapterTest {

	private static Fragment page(SherlockFragmentActivity host, int position) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
		return host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	@Before
	public void setUp() throws Exception {
		AppState.reset();
	}

	@Test
	public void aPickedHistorySwapsInItsDetailPageAndReplaceFragmentPutsTheListBack() throws Exception {
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		// Stores the history with id "42", which the detail page must receive.
		SongDatabase.getInstance(host).insertHistory(new PlaybackHistory("42", "Road trip", 5, 0, 0, ""));
		ViewPager pager = new ViewPager(host);
		// The pager needs this id, since the page tags that page() looks up are built from it.
		pager.setId(R.id.pager);
		host.setContentView(pager);
		MainPagerAdapter adapter = new MainPagerAdapter(host.getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Runs the posted work so the pager creates its pages.
		shadowOf(Looper.getMainLooper()).idle();

		Fragment list = page(host, 0);
		assertTrue(list instanceof HistoryFragment);
		ListView rows = (ListView) list.getView().findViewById(android.R.id.list);
		StubServer.await(() -> rows.getCount() > 0);
		rows.performItemClick(null, 0, 0);
		// Lets the swap that the tap started take effect.
		shadowOf(Looper.getMainLooper()).idle();

		Fragment detail = page(host, 0);
		assertTrue(detail instanceof LibraryDetailFragment);
		assertSame(MainPagerAdapter.historyFragment, detail);
		assertEquals(2, detail.getArguments().getInt("typeLibSelected"));
		// The picked history's id becomes the detail page's "valueLibSelected" argument.
		assertEquals("42", detail.getArguments().getString("valueLibSelected"));
		assertTrue(((BaseFragment) detail).hasBackAction());

		ListView songs = (ListView) detail.getView().findViewById(R.id.songYoutubeListView);
		// Waits until the detail page has loaded its list before swapping back.
		StubServer.await(() -> songs.getAdapter() != null);
		adapter.replaceFragment((BaseFragment) detail, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(host, 0) instanceof HistoryFragment);
		// Not the first list fragment: a new instance.
		assertTrue(page(host, 0) != list);
	}

	@Test
	public void aHistoryPickedOnAScreenOpenedAfterAClosedOneSwapsInItsDetailPage() throws Exception {
		ActivityController<SherlockFragmentActivity> closed = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
		SongDatabase.getInstance(closed.get()).insertHistory(new PlaybackHistory("42", "Road trip", 5, 0, 0, ""));
		historyRows(closed.get());
		// Runs the first screen through its whole close before a new one opens.
		closed.pause().stop().destroy();

		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		historyRows(host).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page(host, 0) instanceof LibraryDetailFragment);
	}

	/** Shows the main pager on host and answers tab 0's list once its rows are in. */
	private static ListView historyRows(SherlockFragmentActivity host) throws Exception {
		ViewPager pager = new ViewPager(host);
		pager.setId(R.id.pager);
		host.setContentView(pager);
		pager.setAdapter(new MainPagerAdapter(host.getSupportFragmentManager()));
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) page(host, 0).getView().findViewById(android.R.id.list);
		StubServer.await(() -> rows.getCount() > 0);
		return rows;
	}
}
