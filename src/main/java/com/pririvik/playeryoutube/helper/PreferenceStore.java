package com.pririvik.playeryoutube.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.model.PlaybackHistory;

/**
 * The user's settings in the SharedPreferences: shuffle and repeat, the sort of the song lists,
 * the chosen country, the account, the favourites and history names, the seeding and list flags
 * and the fetched config. Names the screens use for the same setting share one key.
 */
public class PreferenceStore {
	public static final String SHUFFLE = "shuffle", AUTO_CACHE = "auto_cache", RESUME_AUDIO = "resume_audio";
	private static final String REPEAT = "repeat";
	private static final String SORT = "sort";
	private static final String TOP_SONGS_SAVED = "top_songs_saved";
	private static final String ITEM_ID = "selected_item_id";
	private static final String ITEM_NAME = "selected_item_name";

	public static PreferenceStore instance;
	private SharedPreferences prefs;

	public static PreferenceStore getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceStore();
		}
		instance.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return instance;
	}

	public boolean getShuffle() {
		return prefs.getBoolean(SHUFFLE, PlayOrder.SHUFFLE_OFF);
	}

	public void setShuffle(boolean shuffle) {
		prefs.edit().putBoolean(SHUFFLE, shuffle).apply();
	}

	public boolean getShuffleMode() { return getShuffle(); }

	public void setShuffleMode(boolean shuffle) { setShuffle(shuffle); }

	/** PlayOrder.RANDOM while shuffle is on. */
	public boolean getOrder() { return getShuffle(); }

	public int getRepeatMode() {
		return prefs.getInt(REPEAT, PlayOrder.REPEAT_OFF);
	}

	public void setRepeatMode(int mode) {
		prefs.edit().putInt(REPEAT, mode).apply();
	}

	public int getRepeat() { return getRepeatMode(); }

	/** Whether the audio queue goes on when the player screen closes in video mode. */
	public boolean shouldResumeAudio() {
		return prefs.getBoolean(RESUME_AUDIO, false);
	}

	/** The position picked in the sort spinner of the song lists. */
	public int getSortIndex() {
		return prefs.getInt(SORT, 0);
	}

	public void setSortIndex(int index) {
		prefs.edit().putInt(SORT, index).apply();
	}

	public int getSortType() { return getSortIndex(); }

	public void setSortType(int index) { setSortIndex(index); }

	public int getSortOrder() { return getSortIndex(); }

	public void setSortOrder(int index) { setSortIndex(index); }

	/** Whether the default "top songs" playlist was seeded. */
	public boolean isTopSongsSaved() {
		return prefs.getBoolean(TOP_SONGS_SAVED, false);
	}

	public void setTopSongsSaved(boolean saved) {
		prefs.edit().putBoolean(TOP_SONGS_SAVED, saved).apply();
	}

	public boolean isDefaultPlaylistCreated() { return isTopSongsSaved(); }

	public void setDefaultPlaylistCreated(boolean created) { setTopSongsSaved(created); }

	public boolean loadAutoCache() {
		return prefs.getBoolean(AUTO_CACHE, AppConfig.autoCache);
	}

	public void setConfigKey(String key) {
		prefs.edit().putString("config_key", key).apply();
	}

	public void saveConfig(String config) {
		prefs.edit().putString("config", config).apply();
	}

	public void setPlaylistFlag(boolean flag) {
		prefs.edit().putBoolean("playlist_flag", flag).apply();
	}

	public void setHistoryFlag(boolean flag) {
		prefs.edit().putBoolean("history_flag", flag).apply();
	}

	public void setRemoteFlag(boolean flag) {
		prefs.edit().putBoolean("remote_flag", flag).apply();
	}

	public PlaybackHistory getFavorites() {
		return list("favorites_name", "Favorites");
	}

	public PlaybackHistory getHistory() {
		return list("history_name", "History");
	}

	private PlaybackHistory list(String key, String name) {
		PlaybackHistory list = new PlaybackHistory();
		list.setName(prefs.getString(key, name));
		return list;
	}

	/** Saves the picked country, which getCountry, getRegion and getTopCategory answer. */
	public void saveSelectedItem(Item item) {
		prefs.edit().putString(ITEM_ID, item.getId()).putString(ITEM_NAME, item.getName()).apply();
	}

	/** Forgets the saved country if it is this one. */
	public void removeItem(Item item) {
		if (item.getId().equals(prefs.getString(ITEM_ID, null))) {
			prefs.edit().remove(ITEM_ID).remove(ITEM_NAME).apply();
		}
	}

	public Item getCountry() {
		return new Item(prefs.getString(ITEM_ID, "us"), prefs.getString(ITEM_NAME, "United States"));
	}

	public Item getRegion() { return getCountry(); }

	public Item getTopCategory() { return getCountry(); }

	/** The user whose top songs and collections are stored. */
	public Item getAccount() {
		return new Item(prefs.getString("account_id", "0"), prefs.getString("account_name", ""));
	}

	/** A pickable entry, such as a country: its id (the country code), name and selection mark. */
	public static class Item {
		private final String id;
		private final String name;
		private boolean selected;

		public Item(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() { return id; }

		public String getCode() { return getId(); }

		public String getName() { return name; }

		public boolean isSelected() { return selected; }

		public void setSelected(boolean selected) { this.selected = selected; }
	}
}
