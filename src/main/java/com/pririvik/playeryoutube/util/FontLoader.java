package com.pririvik.playeryoutube.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Loads fonts from the assets and sets them on text views.
 */
public class FontLoader {
	public static Typeface load(Context context, String asset) {
		return Typeface.createFromAsset(context.getAssets(), asset);
	}

	public static void applyFont(TextView view, Typeface typeface) {
		view.setTypeface(typeface);
	}
}
