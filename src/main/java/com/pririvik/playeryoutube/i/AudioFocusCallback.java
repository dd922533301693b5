/*
 * Receives audio focus changes; canDuck is true only when playback may go on quietly.
 */
package com.pririvik.playeryoutube.i;

public interface AudioFocusCallback {
	void onAudioFocusGained();

	void onAudioFocusLost(boolean canDuck);
}
