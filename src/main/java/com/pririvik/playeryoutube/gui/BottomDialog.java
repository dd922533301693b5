package com.pririvik.playeryoutube.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.model.YoutubeVideo;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * A sheet at the bottom of the screen with the videos found for the query it is titled with,
 * searched by itself into the list it is given. Rows' more buttons carry list type 5 (search).
 */
public class BottomDialog extends SongListDialog {

	public BottomDialog(Context context, String query, final ArrayList<YoutubeVideo> items,
			AdapterView.OnItemClickListener itemListener, View.OnClickListener moreListener) {
		super(context, query, itemListener);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ApiClient.searchVideos(context, 5, "", "",
				videos(context, items, moreListener, 5, new Consumer<String>() {
					@Override
					public void accept(String response) {
						items.addAll(SongParser.parseVideos(response));
					}
				}), query, 0);
	}
}
