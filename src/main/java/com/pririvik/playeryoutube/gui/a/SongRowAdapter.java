/*
 * Binds local songs to recycled SongItemView rows, showing a 1-based number, title, formatted
 * artist, formatted duration and artwork embedded in each audio file. Child views are found once
 * per created row and kept in a holder on the view's tag. Both the row layout and the more button
 * are tagged with the Integer position on every bind. The more button gets moreClickListener once,
 * at creation.
 */
package com.pririvik.playeryoutube.gui.a;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.gui.BaseListAdapter;
import com.pririvik.playeryoutube.util.FontLoader;
import com.pririvik.playeryoutube.util.FormatUtils;

import java.util.List;

public class SongRowAdapter extends BaseListAdapter {
	private Context context;
	private List<Song> songs;
	private boolean showNumbers = true;

	private OnClickListener moreClickListener;
	private OnClickListener clickListener;
	private OnClickListener orderClickListener;

	public SongRowAdapter(Context context, List<Song> songs, OnClickListener clickListener, OnClickListener moreClickListener, OnClickListener orderClickListener, boolean showNumbers) {
		super(context);
		this.context = context;
		this.songs = songs;
		this.clickListener = clickListener;
		this.moreClickListener = moreClickListener;
		this.orderClickListener = orderClickListener;
		this.showNumbers = showNumbers;
	}

	@Override
	public int getCount() {
		// Null and empty lists both give zero rows.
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
		SongRowHolder holder;

		if (convertView == null) {
			view = new SongItemView(context, clickListener);

			holder = new SongRowHolder();
			holder.titleView = (TextView) view.findViewById(R.id.titleYoutubeTxt);
			holder.authorView = (TextView) view.findViewById(R.id.authorYoutubeTxt);
			holder.durationView = (TextView) view.findViewById(R.id.durationYoutubeTxt);
			holder.thumbnailView = (ImageView) view.findViewById(R.id.thumbnailImg);
			holder.orderView = (TextView) view.findViewById(R.id.orderTopSongTxt);
			holder.moreLayout = (RelativeLayout) view.findViewById(R.id.moreFunctionLayout);
			holder.rowLayout = (LinearLayout) view.findViewById(R.id.songRowLayout);
			holder.orderLayout = (RelativeLayout) view.findViewById(R.id.orderLayout);
			holder.moreLayout.setOnClickListener(moreClickListener);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SongRowHolder) convertView.getTag();
		}

		Song media = songs.get(position);

		FontLoader.applyFont(holder.titleView, getTypeface());


		// Position 0 shows "1", position 9 shows "10".
		holder.orderView.setText(String.valueOf(position + 1));
		holder.titleView.setText(media.getTitle());
		holder.authorView.setText(FormatUtils.formatArtist(media.getArtist()));
		// Duration is multiplied by 1000 before formatting, e.g. 180 becomes 180000.
		holder.durationView.setText(FormatUtils.formatDuration(media.getDuration() * 1000));
		// Rewritten on every bind because recycled rows change position; the tag is an Integer.
		holder.rowLayout.setTag(position);
		holder.moreLayout.setTag(position);

		// Show the artwork embedded in the audio file, if any
		try {
			// This runs on every bind. With no embedded artwork, art is null and art.length
			// throws. The image view is then cleared, so no other song's art stays.
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			// Any exception from opening this path is caught below and clears the thumbnail.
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
	 * Child views looked up once per created row; rowLayout carries the row's position tag.
	 */
	static class SongRowHolder {
		LinearLayout rowLayout;
		TextView titleView;
		TextView authorView;
		TextView durationView;
		ImageView thumbnailView;
		RelativeLayout moreLayout;
		RelativeLayout orderLayout;
		TextView orderView;
	}
}
