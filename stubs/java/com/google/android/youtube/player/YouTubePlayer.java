/*
 * Stand-in for the YouTube Android Player API (not available here): the player's interface, with
 * the listeners, flags and enums the app uses. YouTubePlayerSupportFragment holds the player.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
	int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;
	int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;
	int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;
	int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

	/**
	 * The public API also has MINIMAL; this stub does not.
	 */
	enum PlayerStyle {
		DEFAULT, CHROMELESS
	}

	/**
	 * The public enum has more reasons, such as NETWORK_ERROR; this stub has only these two.
	 */
	enum ErrorReason {
		NOT_PLAYABLE, UNAUTHORIZED_OVERLAY
	}

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface PlaylistEventListener {
		void onPrevious();

		void onNext();

		void onPlaylistEnded();
	}

	void loadVideo(String videoId);

	void play();

	void pause();

	boolean isPlaying();

	void seekToMillis(int millis);

	int getDurationMillis();

	void setFullscreen(boolean fullscreen);

	void addFullscreenControlFlag(int flags);

	void setPlayerStyle(PlayerStyle style);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);
}
