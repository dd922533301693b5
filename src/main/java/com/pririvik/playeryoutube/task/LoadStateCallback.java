package com.pririvik.playeryoutube.task;

/**
 * The three phases of a ScanTask: onStart before the work and onPostLoad after it run on the
 * main thread, onLoad runs in the background.
 */
public interface LoadStateCallback {
	public void onStart();

	public void onLoad();

	public void onPostLoad();
}
