/*
 * Passes one debug line, naming the resumed fragment's simple class name, to Logger.debug under
 * the tag FragmentLifecycle.
 */
package com.pririvik.playeryoutube.lifecycle;

import android.support.v4.app.Fragment;

import com.pririvik.playeryoutube.util.Logger;

/**
 * Logs the lifecycle steps fragments report.
 */
public class FragmentLifecycle {
	public static void onResume(Fragment fragment) {
		Logger.debug("FragmentLifecycle", "onResume " + fragment.getClass().getSimpleName());
	}
}
