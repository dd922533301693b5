package com.google.android.youtube.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YouTubePlayerSupportFragmentTest {
	private final List<String> events = new ArrayList<String>();
	private YouTubePlayer player;

	@Test
	public void reportsPlayingPausedAndEndedForTheVideoLoaded() {
		new YouTubePlayerSupportFragment().initialize("key", new YouTubePlayer.OnInitializedListener() {
			public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer p, boolean restored) {
				player = p;
			}

			public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
				fail(result.name());
			}
		});
		shadowOf(getMainLooper()).idle();
		player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
			public void onPlaying() { events.add("playing"); }
			public void onPaused() { events.add("paused"); }
			public void onStopped() { events.add("stopped"); }
			public void onBuffering(boolean isBuffering) { }
			public void onSeekTo(int millis) { events.add("seek " + millis); }
		});
		player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
			public void onLoading() { events.add("loading"); }
			public void onLoaded(String videoId) { events.add("loaded " + videoId); }
			public void onAdStarted() { }
			public void onVideoStarted() { events.add("started"); }
			public void onVideoEnded() { events.add("ended"); }
			public void onError(YouTubePlayer.ErrorReason reason) { events.add("error " + reason); }
		});

		player.loadVideo("first");
		player.loadVideo("abc");
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
		player.pause();
		shadowOf(getMainLooper()).idleFor(Duration.ofHours(1));
		player.play();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(YouTubePlayerSupportFragment.VIDEO_MILLIS - 60000 - 1));
		assertEquals("[loading, loaded abc, started, playing, paused, playing]", events.toString());

		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("[loading, loaded abc, started, playing, paused, playing, stopped, ended]", events.toString());
		assertFalse(player.isPlaying());

		player.loadVideo("");
		shadowOf(getMainLooper()).idle();
		assertEquals("error NOT_PLAYABLE", events.get(events.size() - 1));
	}
}
