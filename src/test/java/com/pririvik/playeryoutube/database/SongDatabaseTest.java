/*
 * Tests SongDatabase end to end on a fresh instance for each test. They check that saved videos
 * are kept apart by list type and that playlists report song counts and summed durations. They
 * also check that a write clashing with a stored key answers -1, that channels and prefix-matched
 * searches round-trip, and that cached online songs come back by stored position. Setup must reset
 * AppState before asking for the instance, or the test would reuse a database bound to an earlier
 * test's directory.
 */
package com.pririvik.playeryoutube.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.model.CachedSong;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.SearchHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongDatabaseTest {
	/**
	 * Rebuilt in freshDatabase before every test, so no test sees another's rows.
	 */
	private SongDatabase db;

	@Before
	public void freshDatabase() throws Exception {
		// each test has its own app directory; drop the singleton that points at the last one
		AppState.reset();
		db = SongDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void eachListTypeIsKeptApart() {
		// Video "a" is saved under list types 0 and 1, so one id can hold a row in each list; the
		// recent list holds type 0, the online list type 1 and the other list type 3.
		db.saveSong(video("a", 0));
		db.saveSong(video("b", 1));
		db.saveSong(video("c", 3));
		db.saveSong(video("a", 1));
		assertEquals(Arrays.asList("a"), videoIds(db.getRecentSongs()));
		assertEquals(Arrays.asList("a", "b"), videoIds(db.getOnlineVideoSongs()));
		assertEquals(Arrays.asList("c"), videoIds(db.getOtherSongs()));

		// Removal is scoped to the list type: dropping "a" from type 1 leaves its type 0 row in
		// the recent list.
		assertEquals(1, db.removeSong("a", 1));
		assertEquals(Arrays.asList("a"), videoIds(db.getRecentSongs()));
		// clearHistory(3) answers the count of removed rows and leaves types 0 and 1 untouched.
		assertEquals(1, db.clearHistory(3));
		assertEquals(0, db.getOtherSongs().size());
		assertEquals(Arrays.asList("b"), videoIds(db.getOnlineVideoSongs()));
	}

	@Test
	public void aPlaylistsSongsAreAddedReadAndRemoved() {
		PlaybackHistory playlist = new PlaybackHistory("1", "mine", 5, 0, 0, "");
		// insertPlaylist answers a row id, and -1 on a failed write (see the next test).
		assertTrue(db.insertPlaylist(playlist) > -1);
		// A playlist of type 3, which getPlaylists(5) must not list, while getPlaylistSongs("2")
		// stays empty.
		db.insertPlaylist(new PlaybackHistory("2", "other", 3, 0, 0, ""));
		assertTrue(db.addSongsToPlaylist(new ArrayList<YoutubeVideo>(Arrays.asList(video("x", 0), video("y", 0))), playlist) > -1);
		Song song = new Song();
		song.setId("z");
		song.setArtist("someone");
		song.setDuration(7);
		db.addSongsToHistory(new ArrayList<Song>(Arrays.asList(song)), playlist);

		List<PlaybackHistory> playlists = db.getPlaylists(5);
		assertEquals(1, playlists.size());
		assertEquals(3, playlists.get(0).getSongCount());
		// Each helper video lasts 15, so two videos give 30, plus the history song's 7, for 37.
		assertEquals(30 + 7, playlists.get(0).getTotalDuration());
		assertEquals(Arrays.asList("x", "y", "z"), videoIds(db.getPlaylistSongs("1")));
		// Index 2 is the song added through addSongsToHistory, and it keeps its artist.
		assertEquals("someone", db.getHistorySongs("1").get(2).getArtist());
		assertEquals(0, db.getPlaylistSongs("2").size());

		assertEquals(1, db.removeFromPlaylist("1", "x"));
		assertEquals(Arrays.asList("y", "z"), videoIds(db.getPlaylistSongs("1")));
		// Deleting by name also drops the playlist's songs, so playlist "1" then lists none.
		assertEquals(1, db.deletePlaylist("mine"));
		assertEquals(0, db.getPlaylistSongs("1").size());
		assertEquals(Arrays.asList("other"), names(db.getHistories()));
	}

	@Test
	public void aFailedWriteAnswersWithANegativeId() {
		PlaybackHistory playlist = new PlaybackHistory("1", "mine", 5, 0, 0, "");
		db.insertPlaylist(playlist);
		// A second playlist with the same id "1" is refused with -1.
		assertEquals(-1, db.insertPlaylist(new PlaybackHistory("1", "again", 5, 0, 0, "")));

		db.addSongsToPlaylist(new ArrayList<YoutubeVideo>(Arrays.asList(video("x", 0))), playlist);
		// The batch answers -1 because "x" is already in the playlist, yet "y" is still stored.
		assertEquals(-1, db.addSongsToPlaylist(new ArrayList<YoutubeVideo>(Arrays.asList(video("x", 0), video("y", 0))), playlist));
		assertEquals(Arrays.asList("x", "y"), videoIds(db.getPlaylistSongs("1")));
	}

	@Test
	public void aChannelIsFollowedAndUnfollowed() {
		Track channel = new Track();
		channel.setId("UC1");
		channel.setChannelId("UC1");
		channel.setName("news");
		channel.setCreatedTime(123L);
		assertTrue(db.followChannel(channel) > -1);
		// Following and then saving the same channel leaves one listed row.
		assertTrue(db.saveChannel(channel) > -1);

		List<Track> channels = db.getChannels();
		assertEquals(1, channels.size());
		assertEquals("news", channels.get(0).getName());
		assertEquals(123L, channels.get(0).getCreatedTime());

		assertEquals(1, db.deleteChannel(channels.get(0).getId()));
		assertEquals(0, db.getChannels().size());
	}

	@Test
	public void aSavedSearchIsFoundByItsPrefix() {
		db.saveSearch(new SearchHistory("abc", "1", 0));
		db.saveSearch(new SearchHistory("abd", "2", 0));
		db.saveSearch(new SearchHistory("xab", "3", 0));
		// Saving "abc" again keeps one entry and its newer time "4".
		db.saveSearch(new SearchHistory("abc", "4", 0));

		// Matching is by prefix, so "xab" is not found for "ab" but is the only hit for "x".
		List<SearchHistory> found = db.getSearches("ab");
		assertEquals(2, found.size());
		assertEquals("abc", found.get(0).getQuery());
		assertEquals("4", found.get(0).getTime());
		assertEquals("abd", found.get(1).getQuery());
		assertEquals(1, db.getSearches("x").size());
	}

	@Test
	public void onlineSongsKeepTheirCachedOrderAndTheirKeys() {
		// s1 and s2 share source type 6 and category rock; s3 has type 2 and category pop.
		db.insertSongs(new ArrayList<Song>(Arrays.asList(song("s1", 6, "rock"), song("s2", 6, "rock"), song("s3", 2, "pop"))));
		// stored out of order: the lists come back by position
		db.insertCollectionSongs(new ArrayList<CachedSong>(Arrays.asList(new CachedSong("s1", 1, "user", "col"),
				new CachedSong("s3", 0, "user", "col"), new CachedSong("s1", 1, "user"), new CachedSong("s2", 0, "user"))));
		db.saveCachedSongs(new ArrayList<CachedSong>(Arrays.asList(new CachedSong("s2", 0, "de", "col"))));

		assertEquals(Arrays.asList("s3", "s1"), ids(db.getCollectionSongs("user", "col")));
		assertEquals(Arrays.asList("s2", "s1"), ids(db.getTopSongs("user")));
		assertEquals(Arrays.asList("s2"), ids(db.getCachedSongs("de", "col")));

		// Clearing the top songs leaves the user's collection rows in place.
		db.deleteTopSongs("user");
		assertEquals(0, db.getTopSongs("user").size());
		assertEquals(Arrays.asList("s3", "s1"), ids(db.getCollectionSongs("user", "col")));

		assertEquals(Arrays.asList("s1", "s2"), ids(db.getChartSongs(6, "rock")));
		// No song has source type 2 with category rock, so the top chart list is empty.
		assertEquals(0, db.getTopChartSongs(2, "rock").size());
		assertEquals(Arrays.asList("s3"), ids(db.getCategorySongs("pop")));
		assertTrue(db.getSongIds().containsKey("s2"));
	}

	/**
	 * Every helper video lasts 15, which the playlist duration sum relies on.
	 */
	private static YoutubeVideo video(String id, int listType) {
		YoutubeVideo video = new YoutubeVideo();
		video.setVideoId(id);
		video.setListType(listType);
		video.setDuration(15);
		return video;
	}

	private static Song song(String id, int sourceType, String category) {
		Song song = new Song();
		song.setId(id);
		song.setSourceType(sourceType);
		song.setCategory(category);
		return song;
	}

	private static List<String> videoIds(List<YoutubeVideo> videos) {
		// Stream.toList answers a list that compares equal to Arrays.asList of the same ids.
		return videos.stream().map(YoutubeVideo::getVideoId).toList();
	}

	private static List<String> ids(List<Song> songs) {
		return songs.stream().map(Song::getId).toList();
	}

	private static List<String> names(List<PlaybackHistory> playlists) {
		return playlists.stream().map(PlaybackHistory::getName).toList();
	}
}
