/*
 * Callback with 18 no-argument methods, each with an empty default body, so an implementer
 * overrides only what it handles. No method receives the song or menu, so an implementer must keep
 * those itself.
 */
package com.pririvik.playeryoutube.callback;

/**
 * Entries of a song menu; an entry an implementer leaves out does nothing.
 */
public interface MenuActionListener {
	public default void onPlay() {}
	
	public default void onAddFavorite() {}
	
	public default void onMark() {}
	
	public default void onFollowChannel() {}
	
	public default void onShowInfo() {}
	
	public default void onOpenDetails() {}
	
	public default void onAddToQueue() {}
	
	public default void onAddToPlaylist() {}
	
	public default void onShare() {}
	
	public default void onShareFacebook() {}
	
	public default void onShareOthers() {}
	
	public default void onRefresh() {}
	
	public default void onToggle() {}
	
	public default void onTimer() {}
	
	public default void onShowTime() {}
	
	public default void onMoreOptions() {}
	
	public default void onRemove() {}
	
	public default void onDelete() {}
}
