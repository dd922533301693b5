package com.pririvik.playeryoutube.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * The player's name for the image loader: init and display are prepare and load.
 */
public class ArtworkLoader extends ThumbnailLoader {

	private static ArtworkLoader instance;

	public static synchronized ArtworkLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ArtworkLoader();
		}
		return instance;
	}

	public void init() {
		prepare();
	}

	public void display(String url, ImageView view) {
		load(url, view);
	}
}
