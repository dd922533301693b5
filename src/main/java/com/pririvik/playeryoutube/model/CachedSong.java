package com.pririvik.playeryoutube.model;

/**
 * A song's position in a cached list. The list is named by a key (account or country code) and a
 * group (collection or category); top songs have an empty group.
 */
public class CachedSong {
	private final String songId;
	private final int position;
	private final String key;
	private final String group;

	public CachedSong(String songId, int position, String key, String group) {
		this.songId = songId;
		this.position = position;
		this.key = key;
		this.group = group;
	}

	public CachedSong(String songId, int position, String key) {
		this(songId, position, key, "");
	}

	public String getSongId() { return songId; }
	public int getPosition() { return position; }
	public String getKey() { return key; }
	public String getGroup() { return group; }
}
