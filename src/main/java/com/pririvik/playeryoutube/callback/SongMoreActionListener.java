package com.pririvik.playeryoutube.callback;

/**
 * Entries of a playlist or song "more" menu; an entry an implementer leaves out does nothing.
 */
public interface SongMoreActionListener {
	public default void onShowSong() {}
	
	public default void onViewInfo() {}
	
	public default void onDetails() {}
	
	public default void onPlayVideo() {}
	
	public default void onPlayAll() {}
	
	public default void onShuffleAll() {}
	
	public default void onAddToQueue() {}
	
	public default void onAddToPlaylist() {}
	
	public default void onRename() {}
	
	public default void onEdit() {}
	
	public default void onSort() {}
	
	public default void onShare() {}
	
	public default void onPost() {}
	
	public default void onSend() {}
	
	public default void onDownload() {}
	
	public default void onDelete() {}
}
