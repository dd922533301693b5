/*
 * Holds music-stream audio focus for one callback and turns the AudioManager's focus codes into
 * gained or lost calls on it.
 */
package com.pririvik.playeryoutube.i;

import android.content.Context;
import android.media.AudioManager;

/** Asks the AudioManager for music focus and reports its changes to the callback. */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;
	private final AudioFocusCallback callback;

	public AudioFocusHelper(Context context, AudioFocusCallback callback) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.callback = callback;
	}

	/**
	 * Registers this object as the focus listener, and returns true only when the request is
	 * granted at once.
	 */
	public boolean requestAudioFocus() {
		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * Passes the same listener object that requested focus, so the AudioManager can match the
	 * request.
	 */
	public boolean abandonAudioFocus() {
		return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			callback.onAudioFocusGained();
			break;
		// A permanent loss and a transient loss both report canDuck false, so the callback cannot
		// tell them apart.
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			callback.onAudioFocusLost(false);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			callback.onAudioFocusLost(true);
			break;
		// Any other focus code is ignored, for example AUDIOFOCUS_GAIN_TRANSIENT.
		default:
			break;
		}
	}
}
