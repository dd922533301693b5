package com.pririvik.playeryoutube.gui.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pririvik.playeryoutube.R;

/**
 * A ListView that asks its OnLoadMoreListener for more rows when the user scrolls to its end,
 * and shows a progress footer until onLoadMoreComplete. It asks once per load.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private View footer;
	private boolean loading = false;
	private int scrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View footerView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		footer = footerView.findViewById(R.id.loadMoreProgress);
		addFooterView(footerView, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user reaches for more, so a short list does not page by itself.
		if (onLoadMoreListener == null || loading || scrollState == SCROLL_STATE_IDLE) {
			return;
		}
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			footer.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		loading = false;
		footer.setVisibility(View.GONE);
	}

	public void onLoadComplete() {
		onLoadMoreComplete();
	}
}
