/*
 * Same as ValueReceiver: forwards the action's VALUE_ string extra to its callback.
 */
package com.pririvik.playeryoutube.receiver;

public class CacheReceiver extends ValueReceiver {
	public CacheReceiver(ReceiverCallback callback) {
		super(callback);
	}
}
