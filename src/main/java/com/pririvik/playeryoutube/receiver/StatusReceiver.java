/*
 * Hands the action's VALUE_ extra to the callback, exactly as ValueReceiver does.
 */
package com.pririvik.playeryoutube.receiver;

public class StatusReceiver extends ValueReceiver {
	public StatusReceiver(ReceiverCallback callback) {
		super(callback);
	}
}
