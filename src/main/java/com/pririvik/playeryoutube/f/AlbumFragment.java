package com.pririvik.playeryoutube.f;

import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.Album;

import java.util.List;

/** The albums of the songs in SongDatabase; a pick plays the album (the player's library type 1). */
public class AlbumFragment extends ListPageFragment<Album> {

	public static AlbumFragment newInstance(int type) {
		return with(new AlbumFragment(), type, null);
	}

	@Override
	protected List<Album> load() {
		return SongDatabase.getInstance(activity).getAlbums();
	}

	@Override
	protected String label(Album row) {
		return row.getName();
	}

	@Override
	protected void open(Album row, int position) {
		play(1, row);
	}
}
