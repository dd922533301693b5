/*
 * Lists saved search queries. A pick hands the query to the UrlCallback when there is one;
 * otherwise it opens DetailActivity with type 33, the query as name and as value.
 */
package com.pririvik.playeryoutube.f;

import com.pririvik.playeryoutube.activity.DetailActivity;
import com.pririvik.playeryoutube.callback.UrlCallback;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.SearchHistory;

import java.util.List;

/** The saved searches, latest first; a row's value is the query, listed as type 33. */
public class SearchFragment extends ListPageFragment<SearchHistory> {

	/**
	 * libType is set here because these pages are built directly rather than through with(), so
	 * they carry no "typeLibSelected" argument and onCreate leaves libType as set.
	 */
	public SearchFragment() {
		libType = 33;
	}

	public SearchFragment(UrlCallback callback) {
		this();
		urlCallback = callback;
	}

	public static SearchFragment newInstance(UrlCallback callback) {
		return new SearchFragment(callback);
	}

	@Override
	protected List<SearchHistory> load() {
		return SongDatabase.getInstance(activity).getSearches("");
	}

	@Override
	protected String label(SearchHistory row) {
		// value is not overridden, so the query is both the row's label and what a pick hands on.
		return row.getQuery();
	}

	@Override
	protected void open(SearchHistory row, int position) {
		openDetail(DetailActivity.class, libType, row);
	}
}
