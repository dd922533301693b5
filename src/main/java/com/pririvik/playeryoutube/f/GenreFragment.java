package com.pririvik.playeryoutube.f;

import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.model.Genre;

import java.util.List;

/** The device's genres from MediaStore; a pick plays the genre (the player's library type 4). */
public class GenreFragment extends ListPageFragment<Genre> {

	public static GenreFragment newInstance(int type) {
		return with(new GenreFragment(), type, null);
	}

	@Override
	protected List<Genre> load() {
		return PlayOrder.getGenres(activity);
	}

	@Override
	protected String label(Genre row) {
		return row.getName();
	}

	@Override
	protected String value(Genre row) {
		return row.getId();
	}

	@Override
	protected void open(Genre row, int position) {
		play(4, row);
	}
}
