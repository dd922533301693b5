/*
 * Base adapter that loads a bold Roboto typeface from assets for subclasses to read through
 * getFont. With a null context the font stays null and an error is logged.
 */
package com.pririvik.playeryoutube.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pririvik.playeryoutube.util.FontLoader;
import com.pririvik.playeryoutube.util.Logger;

public class FontAdapter extends BaseAdapter {

	private Typeface font;

	public FontAdapter(Context context) {
		if (context != null) {
			font = FontLoader.load(context, "fonts/Roboto-Bold.ttf");	
		} else {
			Logger.log("BaseScrollAdapter",
					"Error to init font from resource");
		}
	}

	public Typeface getFont() {
		return font;
	}

	@Override
	public int getCount() {
		// Zero items and null views, so a bare FontAdapter shows nothing; subclasses supply the
		// data.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	

}
