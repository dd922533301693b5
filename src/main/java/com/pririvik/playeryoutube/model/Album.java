/*
 * Holds one album name, fixed when the object is built.
 */
package com.pririvik.playeryoutube.model;

public class Album {
	private final String name;

	public Album(String name) {
		this.name = name;
	}

	public String getName() { return name; }
}
