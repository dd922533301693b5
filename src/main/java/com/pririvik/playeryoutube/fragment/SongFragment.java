package com.pririvik.playeryoutube.fragment;

import com.pririvik.playeryoutube.model.Song2;

/**
 * The video the main screen's mini player (YoutubeFragment) plays, set by the video hand-offs, and
 * the count its ads reset. Not f.SongFragment, the songs tab page.
 */
public class SongFragment {
	public static Song2 currentSong = new Song2();
	public static int adCount;
}
