/*
 * Binds a list of YoutubeVideo to SongItemView rows. getView builds a row and a Holder of its
 * child views once, then rebinds the title, duration, tag, marker and thumbnail on every reuse.
 * The list, list type and selected position are changed only through setters, none of which
 * notifies, so the caller redraws with notifyDataSetChanged, as SongListDialog's callback does.
 */
package com.pririvik.playeryoutube.gui.a;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.gui.BaseListAdapter;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.util.FontLoader;
import com.pririvik.playeryoutube.util.FormatUtils;

import java.util.ArrayList;

/**
 * Rows of videos: thumbnail, title, duration. The more button, shown when a listener is given,
 * is tagged "listType,position"; the selected row carries a marker.
 */
public class VideoAdapter extends BaseListAdapter {
	private Context context;
	private ArrayList<YoutubeVideo> songs;
	private OnClickListener clickListener;
	private OnClickListener moreClickListener;
	private int listType;
	/**
	 * INVALID_POSITION matches no row index, so no marker shows until setSelectedPosition is
	 * called.
	 */
	private int selectedPosition = AbsListView.INVALID_POSITION;

	public VideoAdapter(Context context, ArrayList<YoutubeVideo> songs, OnClickListener clickListener,
			OnClickListener moreClickListener, int listType) {
		super(context);
		this.context = context;
		this.songs = songs;
		this.clickListener = clickListener;
		this.moreClickListener = moreClickListener;
		this.listType = listType;
	}

	public void setSongs(ArrayList<YoutubeVideo> songs) {
		this.songs = songs;
	}

	public void setItems(ArrayList<YoutubeVideo> songs) {
		setSongs(songs);
	}

	public void updateData(ArrayList<YoutubeVideo> songs) {
		setSongs(songs);
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows, so getView and getItem are not asked for any.
		return songs == null ? 0 : songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		// Listeners are wired only when a row is created; recycled rows keep what they were given
		// then.
		if (convertView == null) {
			view = new SongItemView(context, clickListener);
			holder = new Holder();
			holder.thumbnailView = (ImageView) view.findViewById(R.id.thumbnailImg);
			holder.titleView = (TextView) view.findViewById(R.id.titleYoutubeTxt);
			holder.durationView = (TextView) view.findViewById(R.id.durationYoutubeTxt);
			holder.currentSongView = (ImageView) view.findViewById(R.id.currentSongImage);
			holder.moreLayout = (RelativeLayout) view.findViewById(R.id.moreFunctionLayout);
			// Order and author views are hidden once per new row, as video rows never show them.
			view.findViewById(R.id.orderLayout).setVisibility(View.GONE);
			view.findViewById(R.id.authorYoutubeTxt).setVisibility(View.GONE);
			// Without a more listener the button is hidden, and it stays hidden on reuse because
			// nothing below resets its visibility.
			if (moreClickListener != null) {
				holder.moreLayout.setOnClickListener(moreClickListener);
			} else {
				holder.moreLayout.setVisibility(View.GONE);
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) convertView.getTag();
		}

		YoutubeVideo song = songs.get(position);
		FontLoader.applyFont(holder.titleView, getTypeface());
		holder.titleView.setText(song.getTitle());
		// The duration is scaled by 1000 in long arithmetic, so 215 is passed as 215000 with no
		// int overflow for large values.
		holder.durationView.setText(FormatUtils.formatDuration(song.getDuration() * 1000L));
		// With list type 5 and row 3 the tag is "5,3", from which the shared more listener learns
		// the list and the row tapped.
		holder.moreLayout.setTag(listType + "," + position);
		// Set both ways, because a recycled row may still carry the marker from the row it showed
		// before.
		holder.currentSongView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
		// Clears the previous image so a recycled row does not show another video's thumbnail
		// while the new one loads.
		holder.thumbnailView.setImageDrawable(null);
		// No load when thumbnails are off, when there is no loader (built without a context) or
		// when the url is empty.
		if (AppConfig.thumbnailsEnabled && imageLoader != null && !song.getThumbnail().equals("")) {
			imageLoader.loadThumbnail(song.getThumbnail(), holder.thumbnailView);
		}

		((SongItemView) view).setPosition(position);
		return view;
	}

	/**
	 * Caches the row's child views as the row's tag, so rebinding skips findViewById.
	 */
	static class Holder {
		ImageView thumbnailView;
		TextView titleView;
		TextView durationView;
		ImageView currentSongView;
		RelativeLayout moreLayout;
	}
}
