package com.pririvik.playeryoutube.receiver;

/**
 * Receives the value a broadcast receiver hands on.
 */
public interface ReceiverCallback {
	public void onAction(String value);
}
