package com.pririvik.playeryoutube;

import android.os.Handler;
import android.os.Looper;

/**
 * A main-thread Handler whose schedule runs a task after a delay.
 */
public class ProgressHandler extends Handler {
	public ProgressHandler() {
		super(Looper.getMainLooper());
	}

	public void schedule(Runnable task, long delayMillis) {
		postDelayed(task, delayMillis);
	}
}
