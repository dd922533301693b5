package com.pririvik.playeryoutube.gui;

import android.content.Context;
import android.graphics.Typeface;

import com.pririvik.playeryoutube.util.ThumbnailLoader;

/**
 * The base of the list adapters: the title font from FontAdapter and the image loader for rows
 * with pictures from URLs. Both stay null without a context.
 */
public class BaseListAdapter extends FontAdapter {

	protected ThumbnailLoader imageLoader;

	public BaseListAdapter(Context context) {
		super(context);
		if (context != null) {
			imageLoader = ThumbnailLoader.getInstance(context);
			imageLoader.prepare();
		}
	}

	public Typeface getTypeface() {
		return getFont();
	}
}
