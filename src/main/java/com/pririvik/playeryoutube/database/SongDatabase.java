/*
 * Stores the app's songs, videos, playlists, channels, downloads and searches in one SQLite file
 * reached through a single shared instance. Most public methods are thin wrappers, often several
 * names for one query, over a few private helpers: rows runs a query and maps each cursor row
 * through a function, songs and videos map whole table rows, playlists adds song counts from a
 * join, and insertEach folds many insert results into one. Every call fetches the database anew
 * and runs without a transaction, so a multi-row insert that fails part way keeps the rows written
 * before the failure.
 */
package com.pririvik.playeryoutube.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pririvik.playeryoutube.model.Album;
import com.pririvik.playeryoutube.model.Artist;
import com.pririvik.playeryoutube.model.CachedSong;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.SearchHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToLongFunction;

/**
 * The local library. Tables: songs (model.Song, by id, with the source type and list key they were
 * fetched under), cached (the order of online songs per user or country and collection or
 * category; top songs have the group ""), videos (model.YoutubeVideo in list types 0 history,
 * 1 favourites, 3 marked ...), playlists and playlist_songs (a playlist's song and duration count
 * come from its songs), channels (followed), tracks (downloads) and searches.
 * Inserts answer with the row id, or -1 when the write fails; updates and deletes with the row count.
 */
public class SongDatabase extends SQLiteOpenHelper {
	/**
	 * Created on the first getInstance call and then shared by every caller in the process.
	 */
	private static SongDatabase instance;

	/**
	 * These names must match both values(Song) and the mapping in songs(); id is the key that
	 * CONFLICT_REPLACE in insertSongs matches on.
	 */
	private static final String SONG_COLUMNS = "id TEXT PRIMARY KEY, title TEXT, artist TEXT, album TEXT, url TEXT,"
			+ " alternate_url TEXT, artwork_url TEXT, thumbnail_url TEXT, track_id TEXT, source_id TEXT,"
			+ " source_info TEXT, duration INTEGER, source_type INTEGER, storage_type INTEGER, stream_mode INTEGER,"
			+ " cache_status INTEGER, favorite_time INTEGER, category TEXT";
	/**
	 * Takes one argument, the playlist id; rowid order returns the songs in the order they were
	 * added. getPlaylistSongs and getHistorySongs both read it.
	 */
	private static final String PLAYLIST_SONGS = "SELECT * FROM playlist_songs WHERE playlist_id = ? ORDER BY rowid";

	private SongDatabase(Context context) {
		super(context, "songs.db", null, 1);
	}

	/**
	 * synchronized so two threads making the first call cannot build two helpers; the application
	 * context keeps the helper from holding on to an activity.
	 */
	public static synchronized SongDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new SongDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE songs (" + SONG_COLUMNS + ")");
		// cached has no key, so inserting the same song, key and group twice keeps both rows and
		// getCollectionSongs then returns that song twice.
		db.execSQL("CREATE TABLE cached (song_id TEXT, position INTEGER, key TEXT, grp TEXT)");
		// The key (video_id, list_type) lets one video sit in the history and the favourites at
		// once, while saving it again into the same list replaces its row.
		db.execSQL("CREATE TABLE videos (video_id TEXT NOT NULL, list_type INTEGER, id TEXT, title TEXT, channel_id TEXT,"
				+ " url TEXT, thumbnail TEXT, played_time TEXT, duration INTEGER, source_type INTEGER, type INTEGER,"
				+ " status INTEGER, PRIMARY KEY (video_id, list_type))");
		db.execSQL("CREATE TABLE playlists (id TEXT PRIMARY KEY, name TEXT, type INTEGER, thumbnail TEXT, play_mode INTEGER)");
		// The key (playlist_id, song_id) makes the plain insert in addToPlaylist fail with -1 when
		// the song is already in that playlist.
		db.execSQL("CREATE TABLE playlist_songs (playlist_id TEXT, song_id TEXT, title TEXT, artist TEXT, album TEXT,"
				+ " url TEXT, thumbnail TEXT, channel_id TEXT, duration INTEGER, source_type INTEGER,"
				+ " PRIMARY KEY (playlist_id, song_id))");
		db.execSQL("CREATE TABLE channels (channel_id TEXT PRIMARY KEY, id TEXT, name TEXT, created_time INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE tracks (id TEXT, name TEXT, video_id TEXT, url TEXT, status INTEGER)");
		// query is the key, so saving a search again replaces its row with a new rowid and moves
		// it to the top of getSearches.
		db.execSQL("CREATE TABLE searches (query TEXT PRIMARY KEY, time TEXT, type INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Songs fetched online or kept locally

	public long insertSongs(ArrayList<Song> songs) {
		return insertEach(songs, new ToLongFunction<Song>() {
			@Override
			public long applyAsLong(Song song) {
				// A replaced row takes every column from the new Song, favorite_time included, so
				// a refetch overwrites what was stored for that id.
				return getWritableDatabase().insertWithOnConflict("songs", null, values(song),
						SQLiteDatabase.CONFLICT_REPLACE);
			}
		});
	}

	public long saveSongs(ArrayList<Song> songs) {
		return insertSongs(songs);
	}

	public long update(Song song) {
		// Returns 0 when no row has this id; nothing is inserted then.
		return getWritableDatabase().update("songs", values(song), "id = ?", new String[] { song.getId() });
	}

	/** Every stored song id, with the song's url as its value. */
	public HashMap<String, String> getSongIds() {
		HashMap<String, String> ids = new HashMap<String, String>();
		Cursor cursor = getReadableDatabase().rawQuery("SELECT id, url FROM songs", null);
		while (cursor.moveToNext()) {
			ids.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return ids;
	}

	public ArrayList<Song> getAllSongs() {
		return songs("SELECT * FROM songs ORDER BY title");
	}

	public ArrayList<Song> searchSongs(String keyword) {
		// Both placeholders get the same pattern, e.g. "love" becomes "%love%"; a % or _ typed in
		// the keyword acts as a wildcard too.
		return songs("SELECT * FROM songs WHERE title LIKE ? OR artist LIKE ? ORDER BY title", "%" + keyword + "%",
				"%" + keyword + "%");
	}

	/** Songs fetched for a numbered list, e.g. the trending songs (1): SongParser keeps the number as their list key. */
	public ArrayList<Song> getTopSongs(int list) {
		// Unlike getTopSongs(String), which reads the cached table with group "", this reads the
		// category column: getTopSongs(1) returns songs whose category is "1".
		return getCategorySongs(String.valueOf(list));
	}

	/** Songs fetched with a source type under a list key (chart, playlist or category). */
	public ArrayList<Song> getSongs(int sourceType, String key) {
		// Numbers are bound as text; SQLite converts "3" to match the INTEGER column. rowid order
		// follows insertion, and a song replaced by insertSongs gets a new rowid, so it moves to
		// the end.
		return songs("SELECT * FROM songs WHERE source_type = ? AND category = ? ORDER BY rowid",
				String.valueOf(sourceType), key);
	}

	/** A playlist's songs: those kept in the stored playlist of that id, else those fetched under the key. */
	public ArrayList<Song> getChartSongs(int sourceType, String key) {
		// The key is first tried as a stored playlist id; rows always builds an ArrayList, so the
		// cast holds. If that playlist has no songs, the songs fetched under the key are returned
		// instead.
		ArrayList<Song> kept = (ArrayList<Song>) getLocalPlaylistSongs(key);
		return kept.isEmpty() ? getSongs(sourceType, key) : kept;
	}

	public ArrayList<Song> getTopChartSongs(int sourceType, String key) {
		return getSongs(sourceType, key);
	}

	public ArrayList<Song> getCategorySongs(String key) {
		return songs("SELECT * FROM songs WHERE category = ? ORDER BY rowid", key);
	}

	public List<Song> getOnlinePlaylistSongs(String key) {
		return getCategorySongs(key);
	}

	public List<Song> getSongsByArtist(String artist) {
		return songs("SELECT * FROM songs WHERE artist = ? ORDER BY title", artist);
	}

	public List<Song> getArtistSongs(String artist) {
		return getSongsByArtist(artist);
	}

	public List<Song> getSongsByAlbum(String album) {
		return songs("SELECT * FROM songs WHERE album = ? ORDER BY title", album);
	}

	public List<Song> getAlbumSongs(String album) {
		return getSongsByAlbum(album);
	}

	public ArrayList<Artist> getArtists() {
		// distinct drops both '' and NULL, since NULL <> '' is not true; each name becomes an
		// Artist.
		return rows(distinct("artist"), new Function<Cursor, Artist>() {
			@Override
			public Artist apply(Cursor cursor) {
				return new Artist(cursor.getString(0));
			}
		});
	}

	public List<Album> getAlbums() {
		return rows(distinct("album"), new Function<Cursor, Album>() {
			@Override
			public Album apply(Cursor cursor) {
				return new Album(cursor.getString(0));
			}
		});
	}

	public long deleteArtist(String artist) {
		// Only songs rows are removed; cached rows naming them no longer join, so
		// getCollectionSongs skips them, while playlist_songs keeps its own copies.
		return getWritableDatabase().delete("songs", "artist = ?", new String[] { artist });
	}

	public long deleteAlbum(String album) {
		return getWritableDatabase().delete("songs", "album = ?", new String[] { album });
	}

	public long removeSong(String id) {
		return getWritableDatabase().delete("songs", "id = ?", new String[] { id });
	}

	public long deleteSongRecord(Song song) {
		return removeSong(song.getId());
	}

	public long deleteSong(Song song) {
		return deleteSongRecord(song);
	}

	public int removeFavorite(String id) {
		ContentValues values = new ContentValues();
		// The song stays in the table; only its favorite_time goes back to 0.
		values.put("favorite_time", 0L);
		return getWritableDatabase().update("songs", values, "id = ?", new String[] { id });
	}

	// The cached order of online songs

	public long insertCollectionSongs(ArrayList<CachedSong> songs) {
		return insertEach(songs, new ToLongFunction<CachedSong>() {
			@Override
			public long applyAsLong(CachedSong song) {
				ContentValues values = new ContentValues();
				values.put("song_id", song.getSongId());
				values.put("position", song.getPosition());
				values.put("key", song.getKey());
				values.put("grp", song.getGroup());
				return getWritableDatabase().insert("cached", null, values);
			}
		});
	}

	public long saveCachedSongs(ArrayList<CachedSong> songs) {
		return insertCollectionSongs(songs);
	}

	public long deleteCollection(String key, String group) {
		// Top songs use the group "", so deleteTopSongs(key) equals deleteCollection(key, "").
		return getWritableDatabase().delete("cached", "key = ? AND grp = ?", new String[] { key, group });
	}

	public long clearCachedSongs(String key, String group) {
		return deleteCollection(key, group);
	}

	public long deleteTopSongs(String key) {
		return deleteCollection(key, "");
	}

	public ArrayList<Song> getCollectionSongs(String key, String group) {
		// The inner join drops cached rows whose song is no longer in songs; position sets the
		// order.
		return songs("SELECT songs.* FROM cached JOIN songs ON songs.id = cached.song_id"
				+ " WHERE cached.key = ? AND cached.grp = ? ORDER BY cached.position", key, group);
	}

	public ArrayList<Song> getCachedSongs(String key, String group) {
		return getCollectionSongs(key, group);
	}

	public ArrayList<Song> getTopSongs(String key) {
		return getCollectionSongs(key, "");
	}

	// Videos in the history (0), favourites (1) and marked (3) lists

	public long saveSong(YoutubeVideo song) {
		ContentValues values = new ContentValues();
		values.put("video_id", song.getVideoId());
		values.put("list_type", song.getListType());
		values.put("id", song.getId());
		values.put("title", song.getTitle());
		values.put("channel_id", song.getChannelId());
		values.put("url", song.getUrl());
		values.put("thumbnail", song.getThumbnail());
		values.put("played_time", song.getPlayedTime());
		values.put("duration", song.getDuration());
		values.put("source_type", song.getSourceType());
		values.put("type", song.getType());
		values.put("status", song.getStatus());
		// A replaced row gets a new rowid, and videos() orders by rowid descending, so replaying a
		// video moves it to the front of its list.
		return getWritableDatabase().insertWithOnConflict("videos", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** A stopped video goes into the list its list type names (the history by default). */
	public long insertVideo(YoutubeVideo video) {
		return saveSong(video);
	}

	/**
	 * Overloads matter here: removeSong(id) deletes from songs, removeSong(videoId, 1) from
	 * videos, and removeSong(playlistId, songId) from playlist_songs.
	 */
	public long removeSong(String videoId, int listType) {
		return getWritableDatabase().delete("videos", "video_id = ? AND list_type = ?",
				new String[] { videoId, String.valueOf(listType) });
	}

	public long clearSongs(int listType) {
		return getWritableDatabase().delete("videos", "list_type = ?", new String[] { String.valueOf(listType) });
	}

	public long clearHistory(int listType) {
		return clearSongs(listType);
	}

	public List<YoutubeVideo> getRecentSongs() {
		// List type 0 is the history, 1 the favourites and 3 the marked videos; each list is
		// newest first.
		return videos(0);
	}

	public List<YoutubeVideo> getOnlineVideoSongs() {
		return videos(1);
	}

	public List<YoutubeVideo> getOtherSongs() {
		return videos(3);
	}

	// Playlists (PlaybackHistory) and their songs

	public long insertPlaylist(PlaybackHistory playlist) {
		ContentValues values = new ContentValues();
		values.put("id", playlist.getId());
		values.put("name", playlist.getName());
		values.put("type", playlist.getType());
		values.put("thumbnail", playlist.getThumbnail());
		values.put("play_mode", playlist.getPlayMode());
		// A plain insert: a second playlist with an existing id fails and returns -1, which is why
		// BaseActivity.keepList looks the name up first.
		return getWritableDatabase().insert("playlists", null, values);
	}

	public long addHistory(PlaybackHistory history) {
		return insertPlaylist(history);
	}

	public long insertHistory(PlaybackHistory history) {
		return insertPlaylist(history);
	}

	public long updatePlaylist(PlaybackHistory playlist) {
		ContentValues values = new ContentValues();
		values.put("name", playlist.getName());
		values.put("type", playlist.getType());
		values.put("thumbnail", playlist.getThumbnail());
		values.put("play_mode", playlist.getPlayMode());
		// The id only selects the row and is never changed; returns 0 when no playlist has it.
		return getWritableDatabase().update("playlists", values, "id = ?", new String[] { playlist.getId() });
	}

	public ArrayList<PlaybackHistory> getHistories() {
		// The condition "1" is always true, so every playlist of every type is returned.
		return playlists("1");
	}

	public ArrayList<PlaybackHistory> getPlaylists(int type) {
		return playlists("p.type = ?", String.valueOf(type));
	}

	public List<PlaybackHistory> getHistoriesByType(int type) {
		return getPlaylists(type);
	}

	public long deletePlaylist(String name) {
		// The songs must go first: the subquery finds playlist ids by name, and after the
		// playlists rows are deleted it would match nothing. Every playlist with that name is
		// removed.
		getWritableDatabase().delete("playlist_songs", "playlist_id IN (SELECT id FROM playlists WHERE name = ?)",
				new String[] { name });
		return getWritableDatabase().delete("playlists", "name = ?", new String[] { name });
	}

	public long deleteHistory(String id) {
		// Removes only the playlist row; its songs stay until deleteHistorySongs is called with
		// the same id, in either order.
		return getWritableDatabase().delete("playlists", "id = ?", new String[] { id });
	}

	public long deleteHistorySongs(String id) {
		return getWritableDatabase().delete("playlist_songs", "playlist_id = ?", new String[] { id });
	}

	/** Adds videos to a playlist; -1 when one of them could not be added (e.g. it is there already). */
	public long addSongsToPlaylist(ArrayList<YoutubeVideo> songs, PlaybackHistory playlist) {
		// Videos carry no artist or album, so those columns stay NULL for these rows.
		return insertEach(songs, new ToLongFunction<YoutubeVideo>() {
			@Override
			public long applyAsLong(YoutubeVideo song) {
				ContentValues values = new ContentValues();
				values.put("song_id", song.getVideoId());
				values.put("title", song.getTitle());
				values.put("url", song.getUrl());
				values.put("thumbnail", song.getThumbnail());
				values.put("channel_id", song.getChannelId());
				values.put("duration", song.getDuration());
				values.put("source_type", song.getSourceType());
				// addToPlaylist adds playlist_id to these values before inserting them.
				return addToPlaylist(playlist, values);
			}
		});
	}

	public long insertSongs(ArrayList<YoutubeVideo> songs, PlaybackHistory playlist) {
		return addSongsToPlaylist(songs, playlist);
	}

	public long addSongsToHistory(ArrayList<Song> songs, PlaybackHistory history) {
		// Songs carry no channel id, so that column stays NULL here.
		return insertEach(songs, new ToLongFunction<Song>() {
			@Override
			public long applyAsLong(Song song) {
				ContentValues values = new ContentValues();
				values.put("song_id", song.getId());
				values.put("title", song.getTitle());
				values.put("artist", song.getArtist());
				values.put("album", song.getAlbum());
				values.put("url", song.getUrl());
				values.put("thumbnail", song.getThumbnailUrl());
				values.put("duration", song.getDuration());
				values.put("source_type", song.getSourceType());
				return addToPlaylist(history, values);
			}
		});
	}

	public List<YoutubeVideo> getPlaylistSongs(String playlistId) {
		return rows(PLAYLIST_SONGS, new Function<Cursor, YoutubeVideo>() {
			@Override
			public YoutubeVideo apply(Cursor cursor) {
				YoutubeVideo song = new YoutubeVideo();
				// song_id fills both the id and the video id, since playlist_songs keeps only one.
				song.setId(text(cursor, "song_id"));
				song.setVideoId(text(cursor, "song_id"));
				song.setTitle(text(cursor, "title"));
				song.setUrl(text(cursor, "url"));
				song.setThumbnail(text(cursor, "thumbnail"));
				song.setChannelId(text(cursor, "channel_id"));
				song.setDuration(number(cursor, "duration"));
				song.setSourceType(number(cursor, "source_type"));
				return song;
			}
		}, playlistId);
	}

	public List<Song> getHistorySongs(String playlistId) {
		return rows(PLAYLIST_SONGS, new Function<Cursor, Song>() {
			@Override
			public Song apply(Cursor cursor) {
				Song song = new Song();
				song.setId(text(cursor, "song_id"));
				song.setTitle(text(cursor, "title"));
				song.setArtist(text(cursor, "artist"));
				song.setAlbum(text(cursor, "album"));
				song.setUrl(text(cursor, "url"));
				song.setThumbnailUrl(text(cursor, "thumbnail"));
				song.setDuration(number(cursor, "duration"));
				song.setSourceType(number(cursor, "source_type"));
				return song;
			}
		}, playlistId);
	}

	public List<Song> getLocalPlaylistSongs(String playlistId) {
		return getHistorySongs(playlistId);
	}

	public long removeFromPlaylist(String playlistId, String songId) {
		return getWritableDatabase().delete("playlist_songs", "playlist_id = ? AND song_id = ?",
				new String[] { playlistId, songId });
	}

	public long removeSong(String playlistId, String songId) {
		return removeFromPlaylist(playlistId, songId);
	}

	// Followed channels, downloaded tracks, saved searches

	public long saveChannel(Track channel) {
		ContentValues values = new ContentValues();
		values.put("channel_id", channel.getChannelId());
		values.put("id", channel.getId());
		values.put("name", channel.getName());
		values.put("created_time", channel.getCreatedTime());
		values.put("type", channel.getType());
		return getWritableDatabase().insertWithOnConflict("channels", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long followChannel(Track channel) {
		return saveChannel(channel);
	}

	public long deleteChannel(String id) {
		// Matches the id column, not the channel_id key, so every row sharing that id is removed.
		return getWritableDatabase().delete("channels", "id = ?", new String[] { id });
	}

	public List<Track> getChannels() {
		return rows("SELECT * FROM channels ORDER BY rowid", new Function<Cursor, Track>() {
			@Override
			public Track apply(Cursor cursor) {
				Track channel = new Track();
				channel.setChannelId(text(cursor, "channel_id"));
				channel.setId(text(cursor, "id"));
				channel.setName(text(cursor, "name"));
				channel.setCreatedTime(cursor.getLong(cursor.getColumnIndexOrThrow("created_time")));
				channel.setType(number(cursor, "type"));
				return channel;
			}
		});
	}

	public long insertTrack(Track track) {
		ContentValues values = new ContentValues();
		values.put("id", track.getId());
		values.put("name", track.getName());
		values.put("video_id", track.getVideoId());
		values.put("url", track.getUrl());
		values.put("status", track.getStatus());
		return getWritableDatabase().insert("tracks", null, values);
	}

	public long saveTrack(Track track) {
		return insertTrack(track);
	}

	public long saveSearch(SearchHistory search) {
		ContentValues values = new ContentValues();
		values.put("query", search.getQuery());
		values.put("time", search.getTime());
		values.put("type", search.getType());
		return getWritableDatabase().insertWithOnConflict("searches", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Saved searches starting with the prefix, the latest first. */
	public List<SearchHistory> getSearches(String prefix) {
		// The prefix "" becomes "%" and matches every saved search, which is how
		// BaseActivity.setupSearch lists them all.
		return rows("SELECT query, time, type FROM searches WHERE query LIKE ? ORDER BY rowid DESC",
				new Function<Cursor, SearchHistory>() {
					@Override
					public SearchHistory apply(Cursor cursor) {
						return new SearchHistory(cursor.getString(0), cursor.getString(1), cursor.getInt(2));
					}
				}, prefix + "%");
	}

	private long addToPlaylist(PlaybackHistory playlist, ContentValues values) {
		// Writes playlist_id into the caller's values, so the same object then carries it.
		values.put("playlist_id", playlist.getId());
		return getWritableDatabase().insert("playlist_songs", null, values);
	}

	private ArrayList<PlaybackHistory> playlists(String where, String... args) {
		// The LEFT JOIN keeps playlists without songs; COUNT gives 0 and TOTAL gives 0.0 for them,
		// not NULL. Two songs of 180 and 240 seconds yield song_count 2 and total 420. where is
		// pasted into the SQL, so callers pass fixed fragments with ? for values.
		return rows("SELECT p.*, COUNT(s.song_id) AS song_count, TOTAL(s.duration) AS total"
				+ " FROM playlists p LEFT JOIN playlist_songs s ON s.playlist_id = p.id WHERE " + where
				+ " GROUP BY p.id ORDER BY p.type, p.rowid", new Function<Cursor, PlaybackHistory>() {
			@Override
			public PlaybackHistory apply(Cursor cursor) {
				// The fourth and fifth arguments are the duration total and the song count, the
				// same order as BaseActivity.keepList's 0, 0.
				PlaybackHistory playlist = new PlaybackHistory(text(cursor, "id"), text(cursor, "name"),
						number(cursor, "type"), number(cursor, "total"), number(cursor, "song_count"),
						text(cursor, "thumbnail"));
				playlist.setPlayMode(number(cursor, "play_mode"));
				return playlist;
			}
		}, args);
	}

	private ArrayList<YoutubeVideo> videos(int listType) {
		return rows("SELECT * FROM videos WHERE list_type = ? ORDER BY rowid DESC", new Function<Cursor, YoutubeVideo>() {
			@Override
			public YoutubeVideo apply(Cursor cursor) {
				YoutubeVideo song = new YoutubeVideo();
				song.setVideoId(text(cursor, "video_id"));
				song.setListType(number(cursor, "list_type"));
				song.setId(text(cursor, "id"));
				song.setTitle(text(cursor, "title"));
				song.setChannelId(text(cursor, "channel_id"));
				song.setUrl(text(cursor, "url"));
				song.setThumbnail(text(cursor, "thumbnail"));
				song.setPlayedTime(text(cursor, "played_time"));
				song.setDuration(number(cursor, "duration"));
				song.setSourceType(number(cursor, "source_type"));
				song.setType(number(cursor, "type"));
				song.setStatus(number(cursor, "status"));
				return song;
			}
		}, String.valueOf(listType));
	}

	private static String distinct(String column) {
		// The column name is pasted into the SQL; callers pass only the fixed names "artist" and
		// "album".
		return "SELECT DISTINCT " + column + " FROM songs WHERE " + column + " <> '' ORDER BY " + column;
	}

	private ArrayList<Song> songs(String sql, String... args) {
		// The join in getCollectionSongs selects songs.*, so its columns carry the same names this
		// mapping reads.
		return rows(sql, new Function<Cursor, Song>() {
			@Override
			public Song apply(Cursor cursor) {
				Song song = new Song();
				song.setId(text(cursor, "id"));
				song.setTitle(text(cursor, "title"));
				song.setArtist(text(cursor, "artist"));
				song.setAlbum(text(cursor, "album"));
				song.setUrl(text(cursor, "url"));
				song.setAlternateUrl(text(cursor, "alternate_url"));
				song.setArtworkUrl(text(cursor, "artwork_url"));
				song.setThumbnailUrl(text(cursor, "thumbnail_url"));
				song.setTrackId(text(cursor, "track_id"));
				song.setSourceId(text(cursor, "source_id"));
				song.setSourceInfo(text(cursor, "source_info"));
				song.setDuration(number(cursor, "duration"));
				song.setSourceType(number(cursor, "source_type"));
				song.setStorageType(number(cursor, "storage_type"));
				song.setStreamMode(number(cursor, "stream_mode"));
				song.setCacheStatus(number(cursor, "cache_status"));
				song.setFavoriteTime(cursor.getLong(cursor.getColumnIndexOrThrow("favorite_time")));
				song.setCategory(text(cursor, "category"));
				return song;
			}
		}, args);
	}

	private <T> ArrayList<T> rows(String sql, Function<Cursor, T> row, String... args) {
		ArrayList<T> rows = new ArrayList<T>();
		// All arguments are bound as strings; the cursor is closed once every row has been mapped.
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			rows.add(row.apply(cursor));
		}
		cursor.close();
		return rows;
	}

	/** Inserts each item; the last row id, or -1 once one insert failed. */
	private static <T> long insertEach(List<T> items, ToLongFunction<T> insert) {
		// An empty list returns 0. For row ids 5, -1, 7 the result goes 5, then -1, and stays -1,
		// so one failure anywhere shows in the result.
		long id = 0;
		for (T item : items) {
			long rowId = insert.applyAsLong(item);
			id = id < 0 ? id : rowId;
		}
		return id;
	}

	private static ContentValues values(Song song) {
		ContentValues values = new ContentValues();
		values.put("id", song.getId());
		values.put("title", song.getTitle());
		values.put("artist", song.getArtist());
		values.put("album", song.getAlbum());
		values.put("url", song.getUrl());
		values.put("alternate_url", song.getAlternateUrl());
		values.put("artwork_url", song.getArtworkUrl());
		values.put("thumbnail_url", song.getThumbnailUrl());
		values.put("track_id", song.getTrackId());
		values.put("source_id", song.getSourceId());
		values.put("source_info", song.getSourceInfo());
		values.put("duration", song.getDuration());
		values.put("source_type", song.getSourceType());
		values.put("storage_type", song.getStorageType());
		// getStreamFlag fills stream_mode, which songs() reads back through setStreamMode.
		values.put("stream_mode", song.getStreamFlag());
		values.put("cache_status", song.getCacheStatus());
		values.put("favorite_time", song.getFavoriteTime());
		values.put("category", song.getCategory());
		return values;
	}

	private static String text(Cursor cursor, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException when a query lacks the column, so
		// every query mapped here must select it.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	private static int number(Cursor cursor, String column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}
}
