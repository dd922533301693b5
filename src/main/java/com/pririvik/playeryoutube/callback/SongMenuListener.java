/*
 * Callback of 38 no-argument methods, all with empty default bodies; an implementer overrides only
 * the entries it handles and must itself keep which song the menu belongs to. Names such as onPlay
 * and onShare also exist in MenuActionListener, so a class implementing both must override each
 * shared name once, for both.
 */
package com.pririvik.playeryoutube.callback;

/**
 * Entries of a song menu; an entry an implementer leaves out does nothing.
 */
public interface SongMenuListener {
	public default void onPlay() {}
	
	public default void onPlayNow() {}
	
	public default void onPlayNext() {}
	
	public default void onPlayAll() {}
	
	public default void onPlayVideo() {}
	
	public default void onSelectYoutube() {}
	
	public default void onOpen() {}
	
	public default void onOpenPage() {}
	
	public default void onQueue() {}
	
	public default void onAddToQueue() {}
	
	public default void onAddToPlaylist() {}
	
	public default void onFavorite() {}
	
	public default void onAddToFavorites() {}
	
	public default void onMark() {}
	
	public default void onSave() {}
	
	public default void onShare() {}
	
	public default void onShareFacebook() {}
	
	public default void onShareOthers() {}
	
	public default void onPost() {}
	
	public default void onSend() {}
	
	public default void onDownload() {}
	
	public default void onDownloadVideo() {}
	
	public default void onSetRingtone() {}
	
	/**
	 * onShowInfo, onInfo, onSongInfo and onDetails are separate methods with no default linking
	 * them, so a menu calling one never reaches an override of another; the same holds for
	 * onFavorite and onAddToFavorites.
	 */
	public default void onShowInfo() {}
	
	public default void onInfo() {}
	
	public default void onSongInfo() {}
	
	public default void onDetails() {}
	
	public default void onArtistSongs() {}
	
	public default void onAlbumSongs() {}
	
	public default void onMoreSongs() {}
	
	public default void onEdit() {}
	
	public default void onSort() {}
	
	public default void onToggle() {}
	
	public default void onRemoveFromQueue() {}
	
	public default void onRemove() {}
	
	public default void onDelete() {}
	
	public default void onDismiss() {}
	
	public default void onMenuClosed() {}
}
