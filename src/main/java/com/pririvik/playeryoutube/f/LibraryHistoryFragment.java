package com.pririvik.playeryoutube.f;

/** HistoryFragment on the library tabs, with no UrlCallback: a pick opens the history's screen. */
public class LibraryHistoryFragment extends HistoryFragment {

	public static LibraryHistoryFragment newInstance(int type) {
		return with(new LibraryHistoryFragment(), type, null);
	}
}
