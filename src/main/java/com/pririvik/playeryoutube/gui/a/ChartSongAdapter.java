/*
 * Binds a list of songs to recycled chart rows. getView builds a SongItemView with the row click
 * listener and caches its child views in a holder stored on the view's tag, or reuses both from
 * convertView. It then fills title, author, cached marker and thumbnail from the song at that
 * position. Every row hides duration, order number, more button and current-song mark, yet the
 * more button still gets its position tag.
 */
package com.pririvik.playeryoutube.gui.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.gui.BaseListAdapter;
import com.pririvik.playeryoutube.util.FontLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for chart entries with thumbnails loaded from URLs. Each row's more button is tagged
 * "listType,position" so one listener can serve every row.
 */
@SuppressLint("NewApi")
public class ChartSongAdapter extends BaseListAdapter {
	private Context context;
	private List<Song> songs;
	private int selectedIndex = -1;
	private boolean showThumbnail = true;
	private OnClickListener clickListener;
	private OnClickListener moreClickListener;
	private boolean showCurrent = false;
	private int listType;

	public ChartSongAdapter(Context context, List<Song> songs,
			OnClickListener clickListener, OnClickListener moreClickListener,
			int listType) {
		super(context);
		this.context = context;
		this.songs = songs;
		this.clickListener = clickListener;
		this.moreClickListener = moreClickListener;
		this.listType = listType;
	}

	@Override
	public int getCount() {
		// A null or empty list both give zero rows, so getView is not asked for a position in
		// them.
		return songs == null || songs.isEmpty() ? 0 : songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	/**
	 * Swaps the backing list reference; it does not call notifyDataSetChanged itself.
	 */
	public void setSongs(ArrayList<Song> songs){
        this.songs = songs;
    }

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ChartViewHolder holder;

		if (convertView == null) {
			view = new SongItemView(context, clickListener);
			holder = new ChartViewHolder();
			holder.thumbnailView = (ImageView) view
					.findViewById(R.id.thumbnailImg);
			holder.voteView = (ImageView) view
					.findViewById(R.id.voteYoutubeImg);
			holder.titleView = (TextView) view
					.findViewById(R.id.titleYoutubeTxt);
			holder.durationView = (TextView) view
					.findViewById(R.id.durationYoutubeTxt);
			holder.authorView = (TextView) view
					.findViewById(R.id.authorYoutubeTxt);
			holder.currentSongView = (ImageView) view
					.findViewById(R.id.currentSongImage);
			holder.orderView = (TextView) view.findViewById(R.id.orderTopSongTxt);
			holder.moreLayout = (RelativeLayout) view.findViewById(R.id.moreFunctionLayout);
			holder.orderLayout = (RelativeLayout) view.findViewById(R.id.orderLayout);
			holder.cachedView = (TextView) view.findViewById(R.id.cachedTextView);
			// Attached once when the row is built; the tag written on each bind is what tells the
			// shared listener which row was tapped.
			holder.moreLayout.setOnClickListener(moreClickListener);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ChartViewHolder) convertView.getTag();
		}

		FontLoader.applyFont(holder.titleView, getTypeface());

		// Highlight the current song
		if (showCurrent) {
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.bg_white_light));
			holder.thumbnailView
					.setImageResource(R.drawable.l1dkn070de2frsfmt62zy8clt578sy5foieg2x9nf);
		}

		// Set data
		Song media = songs.get(position);

		// Both branches set visibility and color, so a recycled row never keeps the previous
		// song's cached look.
		if(media.isCached()){
			holder.cachedView.setVisibility(View.VISIBLE);
			holder.orderView.setTextColor(context.getResources().getColor(R.color.text_green_high_light));
		}else {
			holder.cachedView.setVisibility(View.GONE);
			holder.orderView.setTextColor(context.getResources().getColor(R.color.text_gray));
		}


		// Load thumbnail
		if (AppConfig.thumbnailsEnabled && imageLoader != null) {
			// Reached only when thumbnails are enabled in AppConfig and the base class has an
			// image loader; otherwise the view keeps whatever image it already had.
			String thumbnailUrl = media.getThumbnailUrl();
			// load current song image
			if (!showCurrent) {
				imageLoader.loadThumbnail(thumbnailUrl, holder.thumbnailView);
			} else {
				imageLoader.loadCurrentThumbnail(thumbnailUrl, holder.thumbnailView);
			}
		}

		// Load text
		holder.titleView.setText(media.getTitle());
		holder.authorView.setText(media.getAuthor());
		holder.durationView.setVisibility(View.GONE);
		holder.orderView.setVisibility(View.GONE);
		holder.moreLayout.setVisibility(View.GONE);
		// Example: listType 3 at position 5 gives the tag "3,5".
		holder.moreLayout.setTag(String.valueOf(listType) + "," + String.valueOf(position));
		holder.currentSongView.setVisibility(View.GONE);

		((SongItemView) view).setPosition(position);
		return view;
	}

	/**
	 * Holds the child views found once per created row, so rebinding skips findViewById.
	 */
	static class ChartViewHolder {
		ImageView thumbnailView;
		ImageView voteView;
		TextView titleView;
		TextView durationView;
		TextView authorView;
		ImageView currentSongView;
		RelativeLayout moreLayout;
		RelativeLayout orderLayout;
		TextView orderView;
		TextView cachedView;
	}
}
