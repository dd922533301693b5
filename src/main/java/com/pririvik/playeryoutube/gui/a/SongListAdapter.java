/*
 * Binds local songs to recycled SongItemView rows with a 1-based number, title, formatted artist
 * and duration, and the artwork read from each file's own tags. Child views are looked up once and
 * kept in a holder on the view's tag. The more button's shared listener is attached at creation
 * and learns the row through an Integer position tag set on each bind.
 */
package com.pririvik.playeryoutube.gui.a;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.gui.BaseListAdapter;
import com.pririvik.playeryoutube.util.FontLoader;
import com.pririvik.playeryoutube.util.FormatUtils;

import java.util.List;

public class SongListAdapter extends BaseListAdapter {
	private Context context;
	private List<Song> songs;
	private boolean showNumbers = true;
	private OnClickListener moreClickListener;
	private OnClickListener clickListener;
	private OnClickListener orderClickListener;

	public SongListAdapter(Context context, List<Song> songs,
			OnClickListener clickListener, OnClickListener moreClickListener,
			OnClickListener orderClickListener, boolean showNumbers) {
		super(context);
		this.context = context;
		this.songs = songs;
		this.clickListener = clickListener;
		this.orderClickListener = orderClickListener;
		this.moreClickListener = moreClickListener;
		this.showNumbers = showNumbers;
	}

	@Override
	public int getCount() {
		// Null and empty lists both yield zero rows.
		return songs == null || songs.isEmpty() ? 0 : songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		SongViewHolder holder;

		if (convertView == null) {
			view = new SongItemView(context, clickListener);
			holder = new SongViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.titleYoutubeTxt);
			holder.authorView = (TextView) view
					.findViewById(R.id.authorYoutubeTxt);
			holder.durationView = (TextView) view
					.findViewById(R.id.durationYoutubeTxt);
			holder.thumbnailView = (ImageView) view
					.findViewById(R.id.thumbnailImg);
			holder.orderView = (TextView) view.findViewById(R.id.orderTopSongTxt);
			holder.moreLayout = (RelativeLayout) view.findViewById(R.id.moreFunctionLayout);
			holder.orderLayout = (RelativeLayout) view.findViewById(R.id.orderLayout);
			// Wired once per created row; the tag set later in getView identifies the row at click
			// time.
			holder.moreLayout.setOnClickListener(moreClickListener);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SongViewHolder) convertView.getTag();
		}

		FontLoader.applyFont(holder.titleView, getTypeface());

		Song media = songs.get(position);
		// Numbers start at one: position 0 shows "1".
		holder.orderView.setText(String.valueOf(position + 1));
		holder.titleView.setText(media.getTitle());
		holder.authorView.setText(FormatUtils.formatArtist(media.getArtist()));
		// The song's duration is multiplied by 1000 before formatting, so a value of 215 is passed
		// as 215000.
		holder.durationView.setText(FormatUtils.formatDuration(media.getDuration() * 1000));
		// An Integer position here, not the "listType,position" string that ChartSongAdapter uses.
		holder.moreLayout.setTag(position);

		// Show the artwork embedded in the audio file, if any
		try {
			// This runs synchronously on every bind. When the file has no artwork, art is null and
			// art.length throws. The image view is then cleared, so no other song's art stays.
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			// Any exception from opening this path lands in the catch below and clears the
			// thumbnail.
			mmr.setDataSource(media.getPath());
			byte[] art = mmr.getEmbeddedPicture();
			mmr.release();
			holder.thumbnailView.setImageBitmap(BitmapFactory.decodeByteArray(art, 0, art.length));
		}catch (Exception e){
			holder.thumbnailView.setImageDrawable(null);
		}

		((SongItemView) view).setPosition(position);
		return view;
	}

	/**
	 * Child views found once per created row, so binds skip findViewById.
	 */
	static class SongViewHolder {
		TextView titleView;
		TextView authorView;
		TextView durationView;
		ImageView thumbnailView;
		TextView orderView;
		RelativeLayout moreLayout;
		RelativeLayout orderLayout;
	}
}
