package com.pririvik.playeryoutube.i;

import android.os.AsyncTask;

/** Loads the local songs in the background, then tells its listener on the main thread. */
public class SongLoadTask extends AsyncTask<Void, Void, Void> {
	public interface SongLoadListener {
		void onPlaybackInterrupted();
	}

	private final SongLoader loader;
	private final SongLoadListener listener;

	public SongLoadTask(SongLoader loader, SongLoadListener listener) {
		this.loader = loader;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		loader.load();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		listener.onPlaybackInterrupted();
	}
}
