package com.pririvik.playeryoutube.fragment;

import com.pririvik.playeryoutube.model.YoutubeVideo;

/**
 * The video the main screen's mini player (YoutubeFragment) plays, set by the video hand-offs, and
 * the count its ads reset. Not f.SongFragment, the songs tab page.
 */
public class SongFragment {
	public static YoutubeVideo currentSong = new YoutubeVideo();
	public static int adCount;
}
