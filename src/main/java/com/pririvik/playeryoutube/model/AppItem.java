/*
 * An item holds a type set once at construction, plus a name and package name that a caller may
 * set later.
 */
package com.pririvik.playeryoutube.model;

/** An app offered on the more-apps page. */
public class AppItem {
	private final int type;
	/**
	 * Both strings start empty, so an item whose setters are never called returns "" rather than
	 * null.
	 */
	private String name = "";
	private String packageName = "";

	public AppItem(int type) {
		this.type = type;
	}

	public int getType() { return type; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
}
