package com.pririvik.playeryoutube.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.gui.a.SongAdapter;
import com.pririvik.playeryoutube.gui.a.VideoAdapter;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * A dialog listing songs. With videos it loads the trending feed itself into the list it is
 * given, skipping untitled videos and those whose id is already in tagMap, and adds each id to
 * tagMap. With songs it shows the list as given. Rows' more buttons carry the mode as list type.
 */
public class SongListDialog extends Dialog {

	protected ListView listView;
	private View progress, emptyText;

	protected SongListDialog(Context context, String title, AdapterView.OnItemClickListener itemListener) {
		super(context);
		setContentView(R.layout.song_list_dialog);
		setTitle(title);
		progress = findViewById(R.id.songListProgress);
		emptyText = findViewById(R.id.songListEmptyTxt);
		listView = (ListView) findViewById(R.id.songListDialogListView);
		listView.setOnItemClickListener(itemListener);
	}

	public SongListDialog(Context context, final ArrayList<YoutubeVideo> items, final HashMap<String, String> tagMap,
			AdapterView.OnItemClickListener itemListener, View.OnClickListener moreListener, String title, int mode) {
		this(context, title, itemListener);
		ApiClient.getTrendingVideos(context, 0, "", videos(context, items, moreListener, mode, new Consumer<String>() {
			@Override
			public void accept(String response) {
				for (YoutubeVideo song : SongParser.parseTopVideos(response)) {
					if (!song.getTitle().trim().equals("") && !tagMap.containsKey(song.getVideoId())) {
						items.add(song);
						tagMap.put(song.getVideoId(), "");
					}
				}
			}
		}));
	}

	/** The last argument only tells this form from the one above (their lists erase alike). */
	public SongListDialog(Context context, ArrayList<Song> items, HashMap<String, String> tagMap,
			AdapterView.OnItemClickListener itemListener, View.OnClickListener moreListener, String title, int mode,
			int unused) {
		this(context, title, itemListener);
		listView.setAdapter(new SongAdapter(context, items, null, moreListener, mode));
		showLoaded(items.isEmpty());
	}

	/** Lists the videos; the callback returned has add put the answer's videos in, then redraws. */
	protected ResponseCallback videos(Context context, final ArrayList<YoutubeVideo> items, View.OnClickListener moreListener,
			int mode, final Consumer<String> add) {
		final VideoAdapter adapter = new VideoAdapter(context, items, null, moreListener, mode);
		listView.setAdapter(adapter);
		return new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				add.accept(response);
				adapter.notifyDataSetChanged();
				showLoaded(items.isEmpty());
			}

			@Override
			public void onError(int errorCode) {
				showLoaded(items.isEmpty());
			}
		};
	}

	protected void showLoaded(boolean empty) {
		progress.setVisibility(View.GONE);
		emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
