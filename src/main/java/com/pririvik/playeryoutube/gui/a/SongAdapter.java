package com.pririvik.playeryoutube.gui.a;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.pririvik.playeryoutube.model.Song;

import java.util.ArrayList;

/**
 * Rows of songs as ChartSongAdapter draws them, with the more button shown (tagged
 * "listType,position"), a marker on the selected row (play or pause as the player stands) and,
 * for the player's queue, 1-based numbers.
 */
public class SongAdapter extends ChartSongAdapter {
	private int selectedPosition = AbsListView.INVALID_POSITION;
	private boolean playing = false;
	private boolean showNumbers = false;

	public SongAdapter(Context context, ArrayList<Song> songs, OnClickListener clickListener,
			OnClickListener moreClickListener, int listType) {
		super(context, songs, clickListener, moreClickListener, listType);
	}

	/** The player's queue: list type 0, numbered rows when showNumbers is true. */
	public SongAdapter(Context context, ArrayList<Song> songs, OnClickListener clickListener,
			OnClickListener moreClickListener, boolean showNumbers) {
		this(context, songs, clickListener, moreClickListener, 0);
		this.showNumbers = showNumbers;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void setSelected(int position) {
		setSelectedPosition(position);
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ChartViewHolder holder = (ChartViewHolder) view.getTag();
		holder.moreLayout.setVisibility(View.VISIBLE);
		holder.orderLayout.setVisibility(showNumbers ? View.VISIBLE : View.GONE);
		if (showNumbers) {
			holder.orderView.setText(String.valueOf(position + 1));
			holder.orderView.setVisibility(View.VISIBLE);
		}
		if (position == selectedPosition) {
			holder.currentSongView.setImageResource(playing ? android.R.drawable.ic_media_play
					: android.R.drawable.ic_media_pause);
			holder.currentSongView.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
