/*
 * A plain ValueReceiver: hands the broadcast's VALUE_ string on to the callback.
 */
package com.pririvik.playeryoutube.receiver;

public class HelpUsReceiver extends ValueReceiver {
	public HelpUsReceiver(ReceiverCallback callback) {
		super(callback);
	}
}
