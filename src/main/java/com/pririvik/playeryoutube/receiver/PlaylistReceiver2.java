package com.pririvik.playeryoutube.receiver;

public class PlaylistReceiver2 extends ValueReceiver {
	public PlaylistReceiver2(ReceiverCallback callback) {
		super(callback);
	}
}
