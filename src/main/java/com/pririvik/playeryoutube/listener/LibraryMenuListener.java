package com.pririvik.playeryoutube.listener;

/**
 * Entries of the player's library menu; an entry an implementer leaves out does nothing.
 */
public interface LibraryMenuListener {
	public default void onPlay() {}
	
	public default void onSelect() {}
	
	public default void onAddToPlaylist() {}
	
	public default void onFavorite() {}
	
	public default void onRemoveFavorite() {}
	
	public default void onMoreSongs() {}
	
	public default void onArtistSongs() {}
	
	public default void onAlbumSongs() {}
	
	public default void onRename() {}
	
	public default void onDelete() {}
	
	public default void onMenuClosed() {}
}
