package com.pririvik.playeryoutube.model;

/** A MediaStore genre; the id is the genre row id as text. */
public class Genre {
	private final String id;
	private final String name;

	public Genre(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() { return id; }
	public String getName() { return name; }
}
