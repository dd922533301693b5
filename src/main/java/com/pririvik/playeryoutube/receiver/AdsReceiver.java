/*
 * Adds nothing to ValueReceiver: hands on the action's VALUE_ extra unchanged.
 */
package com.pririvik.playeryoutube.receiver;

public class AdsReceiver extends ValueReceiver {
	public AdsReceiver(ReceiverCallback callback) {
		super(callback);
	}
}
