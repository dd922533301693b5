/*
 * An unchangeable video comment: the constructor sets the author name, time, text and avatar url
 * once. The time is kept as the text it was given, with no parsing.
 */
package com.pririvik.playeryoutube.model;

/** A video comment. */
public class Comment {
	private final String userName;
	private final String time;
	private final String content;
	private final String avatarUrl;

	public Comment(String userName, String time, String content, String avatarUrl) {
		this.userName = userName;
		this.time = time;
		this.content = content;
		this.avatarUrl = avatarUrl;
	}

	public String getUserName() { return userName; }
	public String getTime() { return time; }
	public String getContent() { return content; }
	public String getAvatarUrl() { return avatarUrl; }
}
