package com.pririvik.playeryoutube.helper;

import com.pririvik.playeryoutube.util.Logger;

/**
 * Writes debug messages to the log.
 */
public class DebugLog {
	public static void log(String message) {
		Logger.debug("DebugLog", message);
	}
}
