/*
 * Same lookup as ValueReceiver: the VALUE_ string extra goes to the callback.
 */
package com.pririvik.playeryoutube.receiver;

public class YoutubeStatusReceiver extends ValueReceiver {
	public YoutubeStatusReceiver(ReceiverCallback callback) {
		super(callback);
	}
}
