/*
 * Lists the six playback commands that BluetoothControlReceiver turns media key codes into.
 */
package com.pririvik.playeryoutube.receiver;

public interface JukeboxControlListener {
	void onPlay();

	void onPause();

	void onToggle();

	void onStop();

	void onPrevious();

	void onNext();
}
