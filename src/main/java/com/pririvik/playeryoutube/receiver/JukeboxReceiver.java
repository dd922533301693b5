package com.pririvik.playeryoutube.receiver;

import android.content.Intent;

/** Its registrant compares the action itself, so the action is handed on. */
public class JukeboxReceiver extends ValueReceiver {
	public JukeboxReceiver(ReceiverCallback callback) {
		super(callback);
	}

	@Override
	String valueOf(Intent intent) {
		return intent.getAction();
	}
}
