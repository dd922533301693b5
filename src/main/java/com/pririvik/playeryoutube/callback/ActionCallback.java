/*
 * Callback with no arguments, invoked when an action occurs.
 */
package com.pririvik.playeryoutube.callback;

public interface ActionCallback {
	public void onAction();
}
