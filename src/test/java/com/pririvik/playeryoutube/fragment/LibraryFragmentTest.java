/*
 * Checks under Robolectric that a LibraryFragment added to a plain host activity inflates a
 * RelativeLayout root and a four-page pager. It also checks that the pager's first page, a
 * LibraryHistoryFragment, comes to list the seeded playlist's name once the main looper has run.
 * AppState.reset before each test clears state the tests would otherwise share.
 */
package com.pririvik.playeryoutube.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.f.LibraryHistoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

	@Before
	public void setUp() throws Exception {
		AppState.reset();
	}

	@Test
	public void thePanelHoldsTheLibraryTabsInItsRootLayoutAndTheHistoryTabShowsTheSeededPlaylist() throws Exception {
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		LibraryFragment panel = new LibraryFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commit();
		// Makes the commit take effect now, so getView on the next line is not null.
		host.getSupportFragmentManager().executePendingTransactions();

		View root = panel.getView();
		assertTrue(root.findViewById(R.id.rootLayout) instanceof RelativeLayout);
		// Runs the work posted to the main looper, so the pager has its adapter before the count
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, ((ViewPager) root.findViewById(R.id.pager)).getAdapter().getCount());
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
		// position 0 finds the first tab's fragment.
		LibraryHistoryFragment history = (LibraryHistoryFragment) panel.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		ListView rows = (ListView) history.getView().findViewById(android.R.id.list);
		// the failed top-songs request still stores the playlist and refreshes the tabs
		StubServer.await(() -> rows.getCount() > 0);
		// Row 0 must be the playlist name from the string resource, the same name
		// TabsFragmentsTest finds stored in the database.
		assertEquals(host.getString(R.string.md2e9s8sdj8cuarab5ld0110346ah711g65z_5cf5), rows.getItemAtPosition(0));
	}
}
