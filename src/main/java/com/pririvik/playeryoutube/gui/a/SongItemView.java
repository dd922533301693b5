package com.pririvik.playeryoutube.gui.a;

import android.content.Context;
import android.view.View;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.gui.InflatingLayout;

/**
 * A song row. The click listener given serves the thumbnail, whose tag is the row's position.
 */
public class SongItemView extends InflatingLayout {

	private final View thumbnail;

	public SongItemView(Context context, View.OnClickListener clickListener) {
		super(context);
		inflateLayout(context, R.layout.song_item_row);
		thumbnail = findViewById(R.id.thumbnailImg);
		if (clickListener != null) {
			thumbnail.setOnClickListener(clickListener);
		}
	}

	public void setPosition(int position) {
		thumbnail.setTag(position);
	}
}
