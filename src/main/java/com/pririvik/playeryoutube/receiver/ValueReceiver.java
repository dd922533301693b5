package com.pririvik.playeryoutube.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands a broadcast's value to its callback. The sender puts the value under its action's name with
 * VALUE_ in place of ACTION_, e.g. "com.pririvik.playeryoutube.broadcast.VALUE_STATUS_SONG_PLAYING"
 * for "com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING".
 */
abstract class ValueReceiver extends BroadcastReceiver {
	private final ReceiverCallback callback;

	ValueReceiver(ReceiverCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		callback.onAction(valueOf(intent));
	}

	String valueOf(Intent intent) {
		return intent.getStringExtra(intent.getAction().replace(".ACTION_", ".VALUE_"));
	}
}
