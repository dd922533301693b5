/*
 * Callback of 17 no-argument methods, all with empty default bodies, so an implementer overrides
 * only what it handles and keeps its collection itself. onDismiss and onCancel are separate
 * methods: overriding one does nothing for the other.
 */
package com.pririvik.playeryoutube.callback;

/**
 * Entries of a collection menu; an entry an implementer leaves out does nothing.
 */
public interface MoreMenuListener {
	public default void onPlayAll() {}
	
	public default void onPlayNext() {}
	
	public default void onOpen() {}
	
	public default void onOpenItem() {}
	
	public default void onAddToQueue() {}
	
	public default void onAddAllToQueue() {}
	
	public default void onAddToPlaylist() {}
	
	public default void onShowInfo() {}
	
	public default void onShare() {}
	
	public default void onRename() {}
	
	public default void onEdit() {}
	
	public default void onSort() {}
	
	public default void onDownloadAudio() {}
	
	public default void onDownloadVideo() {}
	
	public default void onDelete() {}
	
	public default void onDismiss() {}
	
	public default void onCancel() {}
}
