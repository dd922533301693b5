/*
 * A mutable song record that can be serialized, with getters and setters for each field. A few
 * aliases, such as getAuthor, getPath and getThumbnail, return the same value as another getter.
 * copy gives an independent copy of the song.
 */
package com.pririvik.playeryoutube.model;

import java.io.Serializable;

/**
 * An audio song: a local file (source type 1, url holds the file path) or an online track. The
 * adapters' SongItem, SongRowItem and ChartSongItem rows are this model. Duration is in seconds.
 */
public class Song implements Serializable, Cloneable {
	/**
	 * Text fields start as empty strings, so a song whose setters are never called returns ""
	 * rather than null.
	 */
	private String id = "";
	private String title = "";
	private String artist = "";
	private String album = "";
	private String url = "";
	private String alternateUrl = "";
	private String artworkUrl = "";
	private String thumbnailUrl = "";
	private String trackId = "";
	private String sourceId = "";
	private String sourceInfo = "";
	private String category = "";
	/**
	 * Number fields start at 0, so a new song has sourceType 0, cacheStatus 0 and favoriteTime 0
	 * until they are set.
	 */
	private int duration;
	private int sourceType;
	private int storageType;
	private int streamMode;
	private int cacheStatus;
	private long favoriteTime;

	/**
	 * Object.clone makes a shallow field copy. Changing a field on the copy leaves the original
	 * unchanged, and the two share only their String values, which cannot change.
	 */
	public Song copy() {
		try {
			return (Song) clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so clone does not throw here.
			throw new AssertionError(e);
		}
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getArtist() { return artist; }
	public void setArtist(String artist) { this.artist = artist; }
	/**
	 * Returns the same value as getArtist.
	 */
	public String getAuthor() { return getArtist(); }
	public String getAlbum() { return album; }
	public void setAlbum(String album) { this.album = album; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	/**
	 * Returns the url field; for a local file (source type 1) this holds the file path.
	 */
	public String getPath() { return getUrl(); }
	public String getAlternateUrl() { return alternateUrl; }
	public void setAlternateUrl(String alternateUrl) { this.alternateUrl = alternateUrl; }
	public String getArtworkUrl() { return artworkUrl; }
	public void setArtworkUrl(String artworkUrl) { this.artworkUrl = artworkUrl; }
	public String getThumbnailUrl() { return thumbnailUrl; }
	public void setThumbnailUrl(String thumbnailUrl) { this.thumbnailUrl = thumbnailUrl; }
	/**
	 * Returns the same value as getThumbnailUrl, not artworkUrl.
	 */
	public String getThumbnail() { return getThumbnailUrl(); }
	public String getTrackId() { return trackId; }
	public void setTrackId(String trackId) { this.trackId = trackId; }
	public String getSourceId() { return sourceId; }
	public void setSourceId(String sourceId) { this.sourceId = sourceId; }
	public String getSourceInfo() { return sourceInfo; }
	public void setSourceInfo(String sourceInfo) { this.sourceInfo = sourceInfo; }
	/** The chart, category or playlist key the song was fetched under (SongDatabase reads lists by it). */
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public int getSourceType() { return sourceType; }
	public void setSourceType(int sourceType) { this.sourceType = sourceType; }
	public int getStorageType() { return storageType; }
	public void setStorageType(int storageType) { this.storageType = storageType; }
	/** The stream mode the player sets after a failed stream (0 plain url, 2 alternate url). */
	public int getStreamFlag() { return streamMode; }
	/**
	 * Writes the value that getStreamFlag reads.
	 */
	public void setStreamMode(int streamMode) { this.streamMode = streamMode; }
	public int getCacheStatus() { return cacheStatus; }
	public void setCacheStatus(int cacheStatus) { this.cacheStatus = cacheStatus; }
	/**
	 * Only a cacheStatus of exactly 1 counts as cached, so 0, 2 or any other value gives false.
	 */
	public boolean isCached() { return cacheStatus == 1; }
	public long getFavoriteTime() { return favoriteTime; }
	public void setFavoriteTime(long favoriteTime) { this.favoriteTime = favoriteTime; }
}
