package com.pririvik.playeryoutube.model;

import java.io.Serializable;

/**
 * A channel or a downloadable track fetched from the API. Link and url are one value, and so are
 * the completed tag and the status. createdTime is in milliseconds.
 */
public class Track implements Serializable {
	private String id = "";
	private String name = "";
	private String channelId = "";
	private String videoId = "";
	private String url = "";
	private long createdTime;
	private int type;
	private int status;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getChannelId() { return channelId; }
	public void setChannelId(String channelId) { this.channelId = channelId; }
	public String getVideoId() { return videoId; }
	public void setVideoId(String videoId) { this.videoId = videoId; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getLink() { return getUrl(); }
	public long getCreatedTime() { return createdTime; }
	public void setCreatedTime(long createdTime) { this.createdTime = createdTime; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public void setCompletedTag(int completedTag) { setStatus(completedTag); }
}
