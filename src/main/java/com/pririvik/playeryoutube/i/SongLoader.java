package com.pririvik.playeryoutube.i;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** Reads the device's music from the MediaStore. */
public class SongLoader {
	private final ContentResolver resolver;

	public SongLoader(ContentResolver resolver, Context context) {
		this.resolver = resolver;
	}

	/** The content URIs of the music on the device; empty when the MediaStore gives none. */
	public List<Uri> load() {
		List<Uri> songs = new ArrayList<Uri>();
		Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = resolver.query(media, new String[] { MediaStore.Audio.Media._ID },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
		if (cursor == null) {
			return songs;
		}
		try {
			while (cursor.moveToNext()) {
				songs.add(ContentUris.withAppendedId(media, cursor.getLong(0)));
			}
		} finally {
			cursor.close();
		}
		return songs;
	}
}
