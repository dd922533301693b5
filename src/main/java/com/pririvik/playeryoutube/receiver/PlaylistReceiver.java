/*
 * No changes to ValueReceiver: the callback gets the VALUE_ extra of the action.
 */
package com.pririvik.playeryoutube.receiver;

public class PlaylistReceiver extends ValueReceiver {
	public PlaylistReceiver(ReceiverCallback callback) {
		super(callback);
	}
}
