package com.pririvik.playeryoutube.model;

/** A saved search query; time is milliseconds as text. */
public class SearchHistory {
	private final String query;
	private final String time;
	private final int type;

	public SearchHistory(String query, String time, int type) {
		this.query = query;
		this.time = time;
		this.type = type;
	}

	public String getQuery() { return query; }
	public String getTime() { return time; }
	public int getType() { return type; }
}
