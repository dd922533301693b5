/*
 * Uses ValueReceiver's lookup as is: the VALUE_ extra goes to the callback.
 */
package com.pririvik.playeryoutube.receiver;

public class DragReceiver extends ValueReceiver {
	public DragReceiver(ReceiverCallback callback) {
		super(callback);
	}
}
