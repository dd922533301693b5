package com.pririvik.playeryoutube.fragment;

/**
 * Set when a song menu's "play all" hands the whole list to the player.
 */
public class NowPlayingFragment {
	public static boolean playAllRequested;
}
