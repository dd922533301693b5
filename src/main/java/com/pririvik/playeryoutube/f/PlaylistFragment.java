/*
 * Lists the type 5 playlists from SongDatabase. A pick hands the playlist's id to the UrlCallback
 * when there is one. Otherwise it opens MusicDetailActivity with this page's own libType, the name
 * and the id.
 */
package com.pririvik.playeryoutube.f;

import com.pririvik.playeryoutube.activity.MusicDetailActivity;
import com.pririvik.playeryoutube.callback.UrlCallback;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.PlaybackHistory;

import java.util.List;

/** The playlists (history type 5) kept in SongDatabase, opened as list type 25. */
public class PlaylistFragment extends ListPageFragment<PlaybackHistory> {

	public static PlaylistFragment newInstance(int type, UrlCallback callback) {
		return with(new PlaylistFragment(), type, callback);
	}

	/**
	 * Without a callback, onItemClick always falls through to open, so the page opens
	 * MusicDetailActivity itself.
	 */
	public static PlaylistFragment newInstance(int type) {
		return newInstance(type, null);
	}

	@Override
	protected List<PlaybackHistory> load() {
		// Type 5 is also the playlist type BaseFragment adds videos to, so videos saved from the
		// menus appear here.
		return SongDatabase.getInstance(activity).getPlaylists(5);
	}

	@Override
	protected String label(PlaybackHistory row) {
		return row.getName();
	}

	@Override
	protected String value(PlaybackHistory row) {
		return row.getId();
	}

	@Override
	protected void open(PlaybackHistory row, int position) {
		openDetail(MusicDetailActivity.class, libType, row);
	}
}
