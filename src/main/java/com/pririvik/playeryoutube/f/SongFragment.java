/*
 * Loads the stored top songs in the background through ListPageFragment.reload. show then displays
 * them, or, when none are stored, fetches the trending songs, filters and stores them, and
 * displays them. SongAdapter draws the rows, and a pick hands the whole shown list to the online
 * player.
 */
package com.pririvik.playeryoutube.f;

import android.widget.ListAdapter;

import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.fragment.LibraryFragment;
import com.pririvik.playeryoutube.gui.a.SongAdapter;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.model.Song;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The top songs (list type 20) as MusicDetailActivity loads them: the stored ones, else the
 * trending songs fetched, stored and shown. A pick plays the list online from that row.
 */
public class SongFragment extends ListPageFragment<Song> {

	public static SongFragment newInstance(int type) {
		return with(new SongFragment(), type, null);
	}

	@Override
	protected List<Song> load() {
		return SongDatabase.getInstance(activity).getTopSongs(1);
	}

	@Override
	protected void show(final List<Song> stored) {
		// Stored songs are shown as they are and nothing is fetched.
		if (!stored.isEmpty()) {
			super.show(stored);
			return;
		}
		// Runs only when nothing is stored, so the network is asked once, until the saved songs
		// make later loads non-empty.
		ApiClient.getTrendingSongs(activity, new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				ArrayList<Song> songs = new ArrayList<Song>();
				HashMap<String, String> addedIds = new HashMap<String, String>();
				for (Song song : SongParser.parseSongs(response, 1)) {
					// Blank titles are dropped. put returns null only for an id's first time, so
					// later duplicates are skipped: for ids a, b, a, only the first a and b are
					// kept.
					if (!song.getTitle().trim().equals("") && addedIds.put(song.getId(), "") == null) {
						songs.add(song);
					}
				}
				// Stored before showing, so the next load finds these songs and skips the fetch.
				SongDatabase.getInstance(activity).saveSongs(songs);
				SongFragment.super.show(songs);
			}

			@Override
			public void onError(int errorCode) {
				// On error the stored list, which is empty here, is shown, so the list's empty
				// view appears.
				SongFragment.super.show(stored);
			}
		});
	}

	@Override
	protected ListAdapter adapter(List<Song> songs) {
		return new SongAdapter(activity, (ArrayList<Song>) songs, null, null, libType);
	}

	@Override
	protected String label(Song row) {
		return row.getTitle();
	}

	@Override
	protected String value(Song row) {
		return row.getId();
	}

	@Override
	protected void open(Song row, int position) {
		// The shown rows become the online list that playOnlineSongs passes to YoutubePActivity,
		// started at the picked position.
		LibraryFragment.playingSongs = (ArrayList<Song>) rows;
		playOnlineSongs(libType, AppConfig.DEFAULT_LIBRARY_NAME, "0", position, playlistType);
		// This value equals BaseFragment's DATA_YOUTUBE_PLAY, so the music player is paused as the
		// video starts.
		sendServiceAction("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY");
	}
}
