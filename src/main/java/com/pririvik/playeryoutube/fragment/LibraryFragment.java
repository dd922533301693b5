package com.pririvik.playeryoutube.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.model.Song;

import java.util.ArrayList;

/**
 * The main screen's panel below the mini player: PlayerTabsFragment's library tabs, in the
 * rootLayout the full-screen switch looks up. playingSongs is the online list a row tap plays.
 */
public class LibraryFragment extends PlayerTabsFragment {
	public static ArrayList<Song> playingSongs = new ArrayList<Song>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout rootLayout = new RelativeLayout(inflater.getContext());
		rootLayout.setId(R.id.rootLayout);
		rootLayout.addView(super.onCreateView(inflater, rootLayout, savedInstanceState));
		return rootLayout;
	}
}
