/*
 * Lists the PlaybackHistory rows that SongDatabase.getHistories returns. With a UrlCallback, a
 * pick hands on the row's id. Without one, it opens LibraryDetailActivity with list type 2, the
 * row's name and its id.
 */
package com.pririvik.playeryoutube.f;

import com.pririvik.playeryoutube.activity.LibraryDetailActivity;
import com.pririvik.playeryoutube.callback.UrlCallback;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.PlaybackHistory;

import java.util.List;

/** The histories and playlists kept in SongDatabase; a row's songs are the list type 2 ones. */
public class HistoryFragment extends ListPageFragment<PlaybackHistory> {

	public static HistoryFragment newInstance(int type, UrlCallback callback) {
		return with(new HistoryFragment(), type, callback);
	}

	@Override
	protected List<PlaybackHistory> load() {
		return SongDatabase.getInstance(activity).getHistories();
	}

	@Override
	protected String label(PlaybackHistory row) {
		return row.getName();
	}

	@Override
	protected String value(PlaybackHistory row) {
		// The id is handed on instead of the default label, so two histories with the same name
		// still open their own songs.
		return row.getId();
	}

	@Override
	protected void open(PlaybackHistory row, int position) {
		openDetail(LibraryDetailActivity.class, 2, row);
	}
}
