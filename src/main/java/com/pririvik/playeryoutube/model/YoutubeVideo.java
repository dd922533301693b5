/*
 * Holds one video's fields as plain get/set pairs, with empty-string and zero defaults, and as a
 * Serializable it can be put into an Intent or Bundle whole.
 */
package com.pririvik.playeryoutube.model;

import java.io.Serializable;

/**
 * A YouTube video. Source type 10 marks an entry that still needs a search. Duration is in seconds;
 * playedTime is milliseconds as text.
 */
public class YoutubeVideo implements Serializable {
	/**
	 * Each text field starts as an empty string, so a getter returns null only after a setter has
	 * stored null.
	 */
	private String id = "";
	private String title = "";
	private String videoId = "";
	private String channelId = "";
	private String url = "";
	private String thumbnail = "";
	/**
	 * Kept as text, so any arithmetic on it must parse it first.
	 */
	private String playedTime = "";
	private int duration;
	private int sourceType;
	private int listType;
	private int type;
	private int status;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getVideoId() { return videoId; }
	public void setVideoId(String videoId) { this.videoId = videoId; }
	public String getChannelId() { return channelId; }
	public void setChannelId(String channelId) { this.channelId = channelId; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
	public String getPlayedTime() { return playedTime; }
	public void setPlayedTime(String playedTime) { this.playedTime = playedTime; }
	/**
	 * A second name for setPlayedTime: there is no separate updated-time field, so whichever of
	 * the two setters runs last decides the value.
	 */
	public void setUpdatedTime(String updatedTime) { setPlayedTime(updatedTime); }
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public int getSourceType() { return sourceType; }
	public void setSourceType(int sourceType) { this.sourceType = sourceType; }
	public int getListType() { return listType; }
	public void setListType(int listType) { this.listType = listType; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}
