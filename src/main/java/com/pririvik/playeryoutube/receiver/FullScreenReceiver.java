/*
 * Inherits everything from ValueReceiver and forwards the VALUE_ extra to the callback.
 */
package com.pririvik.playeryoutube.receiver;

public class FullScreenReceiver extends ValueReceiver {
	public FullScreenReceiver(ReceiverCallback callback) {
		super(callback);
	}
}
