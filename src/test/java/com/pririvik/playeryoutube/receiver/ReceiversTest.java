/*
 * Calls each broadcast receiver's onReceive directly with a hand-built intent and checks what
 * reaches its callback or listener. Most receivers are expected to pass on their string extra
 * unchanged. JukeboxReceiver is expected to pass on the intent's action instead, ignoring the
 * extra. BluetoothControlReceiver turns media key codes into calls on a JukeboxControlListener.
 */
package com.pririvik.playeryoutube.receiver;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private static final String P = "com.pririvik.playeryoutube.broadcast.";
	private static final String I = "com.itub.musicyoutube.broadcast.";

	/**
	 * Holds the last value given to the callback. It is reset to null before each case, so a
	 * receiver that never calls back fails its row.
	 */
	private String got;
	private final ReceiverCallback callback = new ReceiverCallback() {
		@Override
		public void onAction(String value) {
			got = value;
		}
	};

	@Test
	public void eachReceiverHandsOnTheValueItsRegistrantCompares() {
		// receiver, action it is registered on, extra key, value put, value expected
		Object[][] cases = {
				{ new StatusReceiver(callback), P + "ACTION_STATUS_SONG_PLAYING", P + "VALUE_STATUS_SONG_PLAYING", P + "DATA_SONG_STOP", P + "DATA_SONG_STOP" },
				{ new YoutubeStatusReceiver(callback), I + "ACTION_STATUS_YOUTUBE_PLAYING", I + "VALUE_STATUS_YOUTUBE_PLAYING", I + "DATA_YOUTUBE_PLAY", I + "DATA_YOUTUBE_PLAY" },
				{ new DragReceiver(callback), I + "ACTION_VIEW_DRAG", I + "VALUE_VIEW_DRAG", I + "DATA_VIEW_MINIMIZE", I + "DATA_VIEW_MINIMIZE" },
				{ new FullScreenReceiver(callback), P + "ACTION_FULL_SCREEN", P + "VALUE_FULL_SCREEN", P + "DATA_FULL_SCREEN", P + "DATA_FULL_SCREEN" },
				{ new AdsReceiver(callback), P + "ACTION_DISPLAY_ADS", P + "VALUE_DISPLAY_ADS", "ads", "ads" },
				{ new HelpUsReceiver(callback), P + "ACTION_DISPLAY_HELP_US", P + "VALUE_DISPLAY_HELP_US", "help", "help" },
				{ new CacheReceiver(callback), P + "ACTION_UPDATE_CACHE", P + "VALUE_UPDATE_CACHE", "song", "song" },
				{ new PlaylistReceiver(callback), P + "ACTION_UPDATE_PLAYLIST_SONG", P + "VALUE_UPDATE_PLAYLIST_SONG", "list", "list" },
				{ new JukeboxReceiver(callback), P + "DATA_YOUTUBE_STOP", "any", "other", P + "DATA_YOUTUBE_STOP" },
		};
		// Each row gives its receiver an intent with the row's action and one string extra. The
		// assertion message is the receiver's class name, so a failing row names its receiver. In
		// the JukeboxReceiver row, the expected value equals the action, not the extra "other".
		for (Object[] c : cases) {
			got = null;
			((BroadcastReceiver) c[0]).onReceive(RuntimeEnvironment.getApplication(),
					new Intent((String) c[1]).putExtra((String) c[2], (String) c[3]));
			assertEquals(c[0].getClass().getSimpleName(), c[4], got);
		}
	}

	@Test
	public void bluetoothControlTurnsMediaKeysIntoListenerCalls() {
		final StringBuilder calls = new StringBuilder();
		BluetoothControlReceiver receiver = new BluetoothControlReceiver(new JukeboxControlListener() {
			public void onPlay() { calls.append("play "); }
			public void onPause() { calls.append("pause "); }
			public void onToggle() { calls.append("toggle "); }
			public void onStop() { calls.append("stop "); }
			public void onPrevious() { calls.append("previous "); }
			public void onNext() { calls.append("next "); }
		});
		// There are eight key codes. PLAY_PAUSE and HEADSETHOOK both map to toggle, and VOLUME_UP
		// is expected to call nothing, which is why the expected text ends at next.
		int[] keys = { KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
				KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
				KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_VOLUME_UP };
		for (int key : keys) {
			// The key code goes in as an int extra, not a string.
			receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(P + "ACTION_BLUETOOTH_CONTROL_JUKEBOX")
					.putExtra(P + "VALUE_BLUETOOTH_CONTROL_JUKEBOX", key));
		}
		assertEquals("play pause toggle toggle stop previous next ", calls.toString());
	}
}
