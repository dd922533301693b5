package com.pririvik.playeryoutube.i;

import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.task.ScanTask;

/** Loads the local songs in the background, then tells its listener on the main thread. */
public class SongLoadTask extends ScanTask {
	public interface SongLoadListener {
		void onSongsLoaded();
	}

	public SongLoadTask(final SongLoader loader, final SongLoadListener listener) {
		super(new LoadStateCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoad() {
				loader.load();
			}

			@Override
			public void onPostLoad() {
				listener.onSongsLoaded();
			}
		});
	}
}
