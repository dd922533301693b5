/*
 * A mutable holder that can be serialized. Text fields start as empty strings and number fields as
 * 0, except playMode.
 */
package com.pririvik.playeryoutube.model;

import java.io.Serializable;

/**
 * A history entry or playlist (type 5 is a playlist). The id is a creation time in milliseconds as
 * text; duration is the songs' total in seconds.
 */
public class PlaybackHistory implements Serializable {
	private String id = "";
	private String name = "";
	private String thumbnail = "";
	private int type;
	private int duration;
	private int songCount;
	/**
	 * playMode starts at 3 for both constructors, because the six-argument constructor does not
	 * set it.
	 */
	private int playMode = 3;

	public PlaybackHistory() {
	}

	/**
	 * Sets every field except playMode, which keeps its start value of 3.
	 */
	public PlaybackHistory(String id, String name, int type, int duration, int songCount, String thumbnail) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.duration = duration;
		this.songCount = songCount;
		this.thumbnail = thumbnail;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	/**
	 * Reads back the value stored by setDuration, although the getter and setter have different
	 * names.
	 */
	public int getTotalDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public int getSongCount() { return songCount; }
	public void setSongCount(int songCount) { this.songCount = songCount; }
	public int getPlayMode() { return playMode; }
	public void setPlayMode(int playMode) { this.playMode = playMode; }
}
