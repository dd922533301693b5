/*
 * Stand-in for the YouTube Android Player API (not available here): the outcome of a failed
 * YouTubePlayer.Provider.initialize.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	DEVELOPER_KEY_INVALID
}
