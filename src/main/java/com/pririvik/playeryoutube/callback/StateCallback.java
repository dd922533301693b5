package com.pririvik.playeryoutube.callback;

/**
 * Entries of the channel menu; an entry an implementer leaves out does nothing.
 */
public interface StateCallback {
	public default void onOpenChannel() {}
	
	public default void onShowDetails() {}
	
	public default void onUnfollow() {}
	
	public default void onFollow() {}
}
