/*
 * Maps a media key code from a broadcast's int extra to one call on the listener given at
 * construction. Codes other than the seven handled ones are ignored.
 */
package com.pririvik.playeryoutube.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns a media key code, put under "com.pririvik.playeryoutube.broadcast.VALUE_BLUETOOTH_CONTROL_JUKEBOX"
 * of the ACTION_BLUETOOTH_CONTROL_JUKEBOX broadcast, into a call on its listener.
 */
public class BluetoothControlReceiver extends BroadcastReceiver {
	private final JukeboxControlListener listener;

	public BluetoothControlReceiver(JukeboxControlListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra reads as KEYCODE_UNKNOWN, reaches the default branch and
		// calls nothing.
		switch (intent.getIntExtra("com.pririvik.playeryoutube.broadcast.VALUE_BLUETOOTH_CONTROL_JUKEBOX", KeyEvent.KEYCODE_UNKNOWN)) {
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			listener.onPlay();
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			listener.onPause();
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		// The combined play/pause key and a headset's single button both toggle rather than
		// choosing play or pause.
		case KeyEvent.KEYCODE_HEADSETHOOK:
			listener.onToggle();
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			listener.onStop();
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			listener.onPrevious();
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			listener.onNext();
			break;
		default:
			break;
		}
	}
}
