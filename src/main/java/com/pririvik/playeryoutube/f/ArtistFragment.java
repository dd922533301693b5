package com.pririvik.playeryoutube.f;

import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.Artist;

import java.util.List;

/** The artists of the songs in SongDatabase; a pick plays the artist (the player's library type 3). */
public class ArtistFragment extends ListPageFragment<Artist> {

	public static ArtistFragment newInstance(int type) {
		return with(new ArtistFragment(), type, null);
	}

	@Override
	protected List<Artist> load() {
		return SongDatabase.getInstance(activity).getArtists();
	}

	@Override
	protected String label(Artist row) {
		return row.getName();
	}

	@Override
	protected void open(Artist row, int position) {
		play(3, row);
	}
}
