/*
 * Lists the channels that SongDatabase.getChannels returns, each as a Track labelled by its name.
 * A pick hands the channel id to the UrlCallback when there is one, otherwise it opens
 * MYoutubeDActivity with this page's libType.
 */
package com.pririvik.playeryoutube.f;

import com.pririvik.playeryoutube.activity.MYoutubeDActivity;
import com.pririvik.playeryoutube.callback.UrlCallback;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.Track;

import java.util.List;

/** The followed YouTube channels; a row's value is the channel id whose videos list type 15 pages. */
public class YoutubeFragment extends ListPageFragment<Track> {

	public static YoutubeFragment newInstance(int type, UrlCallback callback) {
		return with(new YoutubeFragment(), type, callback);
	}

	@Override
	protected List<Track> load() {
		return SongDatabase.getInstance(activity).getChannels();
	}

	@Override
	protected String label(Track row) {
		return row.getName();
	}

	@Override
	protected String value(Track row) {
		// The channel id, not the name, is what the detail page receives as its value.
		return row.getChannelId();
	}

	@Override
	protected void open(Track row, int position) {
		openDetail(MYoutubeDActivity.class, libType, row);
	}
}
