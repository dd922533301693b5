/*
 * Inflates the comment row layout into itself on construction and stores the list position an
 * adapter gives it through setPosition.
 */
package com.pririvik.playeryoutube.gui.a;

import android.content.Context;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.gui.InflatingLayout;

/**
 * A comment row: avatar, user, time and text.
 */
public class CommentItemView extends InflatingLayout {

	private int position;

	public CommentItemView(Context context) {
		super(context);
		inflateLayout(context, R.layout.comment_item_row);
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
