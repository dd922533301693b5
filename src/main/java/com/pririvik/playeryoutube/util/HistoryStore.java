package com.pririvik.playeryoutube.util;

import android.content.Context;

import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.Song;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Keeps the songs the player has resolved and played in the library's song table, with the stream
 * url the search found, so the stored copy of a song always has its latest url.
 */
public class HistoryStore {
	private static HistoryStore instance;
	private final SongDatabase database;

	private HistoryStore(Context context) {
		database = SongDatabase.getInstance(context);
	}

	public static synchronized HistoryStore getInstance(Context context) {
		if (instance == null) {
			instance = new HistoryStore(context);
		}
		return instance;
	}

	/** True when the song is not stored yet, or is stored with another url. */
	public boolean needsSave(Song song) {
		return !song.getUrl().equals(database.getSongIds().get(song.getId()));
	}

	public void save(Song song) {
		database.saveSongs(new ArrayList<Song>(Collections.singletonList(song)));
	}
}
