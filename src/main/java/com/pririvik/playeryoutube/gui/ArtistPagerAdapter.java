package com.pririvik.playeryoutube.gui;

import android.support.v4.app.FragmentManager;

/**
 * The artist screen's pager: the same four library pages as LibraryPagerAdapter.
 */
public class ArtistPagerAdapter extends LibraryPagerAdapter {

	public ArtistPagerAdapter(FragmentManager fm, String name, int libType) {
		super(fm);
	}
}
