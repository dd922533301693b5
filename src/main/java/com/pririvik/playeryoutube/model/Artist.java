/*
 * Holds one artist name, fixed when the object is built.
 */
package com.pririvik.playeryoutube.model;

public class Artist {
	private final String name;

	public Artist(String name) {
		this.name = name;
	}

	public String getName() { return name; }
}
