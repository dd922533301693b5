/*
 * Drives LoadMoreListView's scroll callbacks by hand to check when it calls the load-more
 * listener. It asks only after a user scroll has reached the last row, asks once per load, shows
 * the progress view while loading, and asks again after either completion method.
 */
package com.pririvik.playeryoutube.gui.loadmore;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.pririvik.playeryoutube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

	@Test
	public void asksOnceAtTheEndAndAgainAfterCompletion() {
		LoadMoreListView list = new LoadMoreListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Collections.nCopies(30, "row")));
		// Counter held in an array so the anonymous listener can increment it.
		final int[] asked = { 0 };
		list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				asked[0]++;
			}
		});
		View progress = list.findViewById(R.id.loadMoreProgress);

		// A layout pass at the end, without the user scrolling, asks nothing.
		list.onScroll(list, 21, 10, 31);
		assertEquals(0, asked[0]);

		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// First visible 0 with 10 visible out of 31 is not the end, so nothing is asked.
		list.onScroll(list, 0, 10, 31);
		assertEquals(0, asked[0]);
		// 21 + 10 = 31 reaches the total. The second call at the end does not ask again while that
		// load is pending, so the count is 1.
		list.onScroll(list, 21, 10, 31);
		list.onScroll(list, 21, 10, 31);
		assertEquals(1, asked[0]);
		assertEquals(View.VISIBLE, progress.getVisibility());

		list.onLoadMoreComplete();
		assertEquals(View.GONE, progress.getVisibility());
		// The scroll state is still touch scroll, so reaching the end after completion asks again
		// without a new state change.
		list.onScroll(list, 21, 10, 31);
		assertEquals(2, asked[0]);

		// The other name ends the load the same way.
		list.onLoadComplete();
		list.onScroll(list, 21, 10, 31);
		assertEquals(3, asked[0]);
	}
}
