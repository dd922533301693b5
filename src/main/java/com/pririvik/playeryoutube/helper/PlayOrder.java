package com.pririvik.playeryoutube.helper;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.pririvik.playeryoutube.model.Genre;
import com.pririvik.playeryoutube.model.Song;

import java.io.File;
import java.util.ArrayList;

/**
 * The player's state, shuffle, repeat and order values, the device's genres and songs from
 * MediaStore, and the deletes of song files.
 */
public class PlayOrder {
	public static final int STATE_STOPPED = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STOPPED = STATE_STOPPED;
	public static final int PLAYING = STATE_PLAYING;
	public static final int PAUSED = STATE_PAUSED;

	public static final boolean SHUFFLE_ON = true;
	public static final boolean SHUFFLE_OFF = false;
	/** What PreferenceStore.getOrder answers while shuffle is on. */
	public static final boolean RANDOM = SHUFFLE_ON;

	public static final int REPEAT_OFF = 0;
	public static final int REPEAT_ALL = 1;
	public static final int REPEAT_ONE = 2;

	public static ArrayList<Genre> getGenres(Context context) {
		ArrayList<Genre> genres = new ArrayList<Genre>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME }, null, null,
				MediaStore.Audio.Genres.NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				genres.add(new Genre(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return genres;
	}

	public static ArrayList<Song> getGenreSongs(Context context, long genreId) {
		return querySongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
				MediaStore.Audio.Genres.Members.AUDIO_ID, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
				MediaStore.Audio.Media.TITLE);
	}

	/** The music added to the device at or after the given time (seconds since 1970), newest first. */
	public static ArrayList<Song> getRecentSongs(Context context, long addedSince) {
		return querySongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.DATE_ADDED + " >= ?",
				new String[] { String.valueOf(addedSince) }, MediaStore.Audio.Media.DATE_ADDED + " DESC");
	}

	/** Removes the genre from MediaStore; answers the number of rows removed. */
	public static long deleteGenre(Context context, Genre genre) {
		return context.getContentResolver().delete(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Genres._ID + " = ?", new String[] { genre.getId() });
	}

	/** Deletes the song's file and has MediaStore rescan its path; answers -1 when the file stays. */
	public static long deleteSongFile(Context context, Song song) {
		if (!new File(song.getPath()).delete()) {
			return -1;
		}
		MediaScannerConnection.scanFile(context, new String[] { song.getPath() }, null, null);
		return 1;
	}

	public static long deleteCache(Context context, Song song) { return deleteSongFile(context, song); }

	/** Local songs (source type 1, the file path as url, duration in seconds) of a MediaStore query. */
	private static ArrayList<Song> querySongs(Context context, Uri uri, String idColumn, String selection,
			String[] args, String order) {
		ArrayList<Song> songs = new ArrayList<Song>();
		Cursor cursor = context.getContentResolver().query(uri, new String[] { idColumn,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
				MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION }, selection, args, order);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Song song = new Song();
				song.setId(cursor.getString(0));
				song.setTitle(cursor.getString(1));
				song.setArtist(cursor.getString(2));
				song.setAlbum(cursor.getString(3));
				song.setUrl(cursor.getString(4));
				song.setDuration((int) (cursor.getLong(5) / 1000));
				song.setSourceType(1);
				songs.add(song);
			}
			cursor.close();
		}
		return songs;
	}
}
