package com.pririvik.playeryoutube.task;

import android.os.AsyncTask;

/**
 * Runs a LoadStateCallback: its first phase before, its second in the background and its third
 * after, on the main thread.
 */
public class ScanTask extends AsyncTask<String, Void, Void> {
	private final LoadStateCallback callback;

	public ScanTask(LoadStateCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		callback.onStart();
	}

	@Override
	protected Void doInBackground(String... params) {
		callback.onLoad();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		callback.onPostLoad();
	}
}
