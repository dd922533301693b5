package com.pririvik.playeryoutube.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pririvik.playeryoutube.config.AppConfig;

/**
 * Keeps the playback session in the SharedPreferences: the auto-play flag, whether playback was
 * started, and the YouTube player's state.
 */
public class PrefsHelper {
	public static final String AUTO_PLAY = "auto_play";
	private static final String PLAYBACK = "playback_started";
	private static PrefsHelper instance;
	private SharedPreferences prefs;

	public static PrefsHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsHelper();
		}
		instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return instance;
	}

	/** Restores AppConfig.autoPlay as last saved. */
	public void loadConfig() {
		AppConfig.autoPlay = prefs.getBoolean(AUTO_PLAY, AppConfig.autoPlay);
	}

	public void setAutoPlay(boolean autoPlay) {
		AppConfig.autoPlay = autoPlay;
		prefs.edit().putBoolean(AUTO_PLAY, autoPlay).apply();
	}

	public void startPlayback() {
		prefs.edit().putBoolean(PLAYBACK, true).apply();
	}

	public void stopPlayback(boolean autoPlay) {
		prefs.edit().putBoolean(PLAYBACK, false).putBoolean(AUTO_PLAY, autoPlay).apply();
	}

	public void clearSession() {
		prefs.edit().remove(PLAYBACK).remove(AppConfig.YOUTUBE_STATE_KEY).apply();
	}

	/** Saves the YouTube player's state under AppConfig.YOUTUBE_STATE_KEY. */
	public void save(String state) {
		prefs.edit().putString(AppConfig.YOUTUBE_STATE_KEY, state).apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).apply();
	}
}
