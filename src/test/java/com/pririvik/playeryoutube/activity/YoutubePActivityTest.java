/*
 * Drives YoutubePActivity under Robolectric against the stub API server and the app's
 * SongDatabase. Each test seeds the database or the static lists on YoutubePActivity, opens the
 * screen from an intent bundle of type, value and order, and waits until the wanted video id shows
 * in the player layout. Most waits go through StubServer.await and settle, because loading, paging
 * and playback run off the test thread. The helpers read and set the activity's private fields by
 * reflection, send menu picks through a proxy MenuItem, and find dialog views by walking the view
 * tree.
 */
package com.pririvik.playeryoutube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pririvik.playeryoutube.StubServer.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.youtube.player.YouTubePlayer;
import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.gui.loadmore.LoadMoreListView;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.SearchHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The YouTube screen opened as the app opens it, on the stub API server and SongDatabase. The
 * framework's TabHost runs in place of Robolectric's shadow, which adds no tab indicators.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { YoutubePActivityTest.FrameworkTabHost.class, YoutubePActivityTest.FrameworkTabSpec.class })
public class YoutubePActivityTest {
	// An empty subclass of ShadowViewGroup, so it adds nothing for TabHost. theMenusOtherEntries
	// reads tab indicator children from the tab widget, which relies on the framework code that
	// runs here.
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	// Also empty, paired with the TabHost shadow so that tab specs are built by the framework code
	// too.
	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	// Set by every open call, so a test that opens twice works on the second instance; field,
	// setField and view lookups all target it.
	private YoutubePActivity activity;
	// Fetched again in each setUp. Tests seed it before opening and read it back after the screen
	// acts on it.
	private SongDatabase db;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		// Started for each test; every ApiClient call made by the activity or by the helpers here
		// is answered by this server.
		StubServer.start();
		db = SongDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	// Saves the same results under list types 0, 1 and 3, then opens screen types 14, 7 and 12 at
	// order 1. Each run expects entry 1 of the matching stored list to play and the favourite list
	// to show every stored row. A last run opens a playlist.
	@Test
	public void storedListsOpenByTypeAndPlayTheGivenEntry() throws Exception {
		ArrayList<YoutubeVideo> videos = videos("rock");
		// History first: each play saves its song into the history in the background, which reorders it.
		int[][] typeAndList = { { 14, 0 }, { 7, 1 }, { 12, 3 } };
		// Each pass saves every video again with that pass's list type, so all three stored lists
		// end up holding the full result set.
		for (int[] t : typeAndList) {
			for (YoutubeVideo video : videos) {
				video.setListType(t[1]);
				db.saveSong(video);
			}
		}
		PlaybackHistory playlist = playlist("Road");
		db.addSongsToPlaylist(new ArrayList<YoutubeVideo>(videos.subList(1, 3)), playlist);
		for (int[] t : typeAndList) {
			// Maps the list type to its getter: 1 reads online video songs, 3 reads other songs,
			// and 0 falls to recent songs. The list is read before open, so it shows the order the
			// activity will start from.
			List<YoutubeVideo> stored = t[1] == 1 ? db.getOnlineVideoSongs() : t[1] == 3 ? db.getOtherSongs() : db.getRecentSongs();
			// execute() uses AsyncTask's default serial executor, so this sleeping task sits ahead
			// of whatever the activity queues while it opens.
			if (t[0] == 7) {
				// A load-more task still holds the AsyncTask queue, so the start phase runs after the window is shown.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
						return null;
					}
				}.execute();
			}
			open(t[0], "0", 1);
			assertPlays(stored.get(1).getVideoId());
			assertEquals(stored.size(), ((ListView) activity.findViewById(R.id.songListViewFavorite)).getAdapter().getCount());
		}
		// The playlist got videos 1 and 2 from subList(1, 3), so order 1 is its second entry and
		// videos.get(2) must play.
		open(2, playlist.getId(), 1);
		assertPlays(videos.get(2).getVideoId());
	}

	@Test
	public void topAndTrendFeedsPlayTheGivenEntryAndPageAtTheEnd() throws Exception {
		// Type 13 at order 2: playback can only start once the feed holds more than two entries.
		open(13, "0", 2);
		assertTrue(StubServer.await(() -> YoutubePActivity.topSongs.size() > 2));
		assertPlays(YoutubePActivity.topSongs.get(2).getVideoId());
		// topSongs and addedSongIds are static and outlive the activity. They are cleared together
		// before each reopen so the next feed starts empty.
		YoutubePActivity.topSongs.clear();
		YoutubePActivity.addedSongIds.clear();
		open(11, "0", 3);
		assertTrue(StubServer.await(() -> YoutubePActivity.topSongs.size() > 3));
		assertPlays(YoutubePActivity.topSongs.get(3).getVideoId());
		// The first page of the stub feed holds 20 entries. Scrolling to the end asks for the next
		// page, which adds 2, giving 22.
		assertEquals(20, YoutubePActivity.topSongs.size());
		scrollToEnd(R.id.songListViewTopYoutube);
		assertTrue(StubServer.await(() -> YoutubePActivity.topSongs.size() == 22));
		// An index past the feed plays nothing.
		YoutubePActivity.topSongs.clear();
		YoutubePActivity.addedSongIds.clear();
		// Order 25 is past the 20 entries of the first page. After the feed loads and settles, the
		// player text stays empty.
		open(11, "0", 25);
		assertTrue(StubServer.await(() -> YoutubePActivity.topSongs.size() == 20));
		settle();
		assertEquals("", playing());
	}

	@Test
	public void aSearchStartListPlaysAndPagesItsQuery() throws Exception {
		ArrayList<YoutubeVideo> found = videos("live");
		// Only the first two results go into pendingSongs, so the remaining ones can reach
		// topSongs only by paging the query.
		YoutubePActivity.pendingSongs.addAll(found.subList(0, 2));
		// Type 5 carries the query "live" in place of the list label. Order 1 plays the second
		// seeded result.
		activity = open(BaseActivity.createBundle(5, "live", "0", 1));
		assertPlays(found.get(1).getVideoId());
		scrollToEnd(R.id.songListViewTopYoutube);
		assertTrue(StubServer.await(() -> YoutubePActivity.topSongs.size() == found.size()));
		assertEquals(found.get(found.size() - 1).getVideoId(), YoutubePActivity.topSongs.get(found.size() - 1).getVideoId());
	}

	@Test
	public void aChannelListFromItsPagePlaysAndGetsTheChannelsVideos() throws Exception {
		ArrayList<YoutubeVideo> channel = videos("");
		String channelId = channel.get(0).getChannelId();
		YoutubePActivity.topSongs.add(channel.get(0));
		// The id entry mirrors the video just put in topSongs, with an empty value.
		YoutubePActivity.addedSongIds.put(channel.get(0).getVideoId(), "");
		// Type 16 takes the channel id as its value. The seeded entry plays at order 0, then the
		// channel's own videos load after it.
		open(16, channelId, 0);
		assertPlays(channel.get(0).getVideoId());
		assertTrue(StubServer.await(() -> YoutubePActivity.topSongs.size() > 1));
		for (YoutubeVideo video : YoutubePActivity.topSongs) {
			assertEquals(channelId, video.getChannelId());
		}
	}

	@Test
	public void aSongsTabEntryIsSearchedRetriedAndAPlayerErrorTriesTheNextResult() throws Exception {
		Song song = new Song();
		song.setTitle("Paper Boats");
		song.setArtist("Hollis Fern");
		// The blank Song at index 0 makes order 1 select the titled song.
		YoutubePActivity.onlineSongs.add(new Song());
		YoutubePActivity.onlineSongs.add(song);
		open(20, "0", 1);
		// Title and artist find nothing; the title alone finds the videos of the song.
		ArrayList<YoutubeVideo> found = videos("Paper Boats");
		assertPlays(found.get(0).getVideoId());
		// Reads the private listener by reflection and reports a NOT_PLAYABLE error to it, the way
		// the player would.
		this.<YouTubePlayer.PlayerStateChangeListener>field("playerStateListener").onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
		assertPlays(found.get(1).getVideoId());
		// A row click searches again and plays the first result; a top-list entry does not start.
		YoutubePActivity.topSongs.add(videos("rock").get(0));
		((ListView) activity.findViewById(R.id.songOnlineListView)).performItemClick(null, 1, 0);
		// Checked straight after the click: currentSong still holds the video the error moved to.
		// The new search then plays its first result.
		assertEquals(found.get(1).getVideoId(), this.<YoutubeVideo>field("currentSong").getVideoId());
		assertPlays(found.get(0).getVideoId());
	}

	@Test
	public void aFavoriteSearchedByTitleThatFindsNothingSaysSo() throws Exception {
		YoutubeVideo favorite = videos("rock").get(0);
		favorite.setTitle("Nowhere At All");
		// Source type 10 and list type 1 make this a stored favourite. Its title has been replaced
		// so that the title search finds nothing.
		favorite.setSourceType(10);
		favorite.setListType(1);
		db.saveSong(favorite);
		open(7, "0", 0);
		String none = activity.getString(R.string.b2sn6v_l27pazmixm5sffnkdeubv0_4uqsenq6og_);
		// The toast must read the string resource the test loads; the await allows for the search
		// to finish first.
		assertTrue(StubServer.await(() -> none.equals(ShadowToast.getTextOfLatestToast())));
	}

	// Uses the online video list with playback starting at its last entry, so that next, previous
	// and the repeat modes all meet the list's ends.
	@Test
	public void controlsPauseStepShuffleAndRepeat() throws Exception {
		ArrayList<YoutubeVideo> videos = videos("rock");
		for (YoutubeVideo video : videos) {
			video.setListType(1);
			db.saveSong(video);
		}
		List<YoutubeVideo> list = db.getOnlineVideoSongs();
		int last = list.size() - 1;
		open(7, "0", last);
		assertPlays(list.get(last).getVideoId());
		click(R.id.playBtn);
		// The first press pauses, and the second press resumes playback.
		assertTrue(StubServer.await(() -> YoutubePActivity.playerState == PlayOrder.STATE_PAUSED));
		assertFalse(player().isPlaying());
		click(R.id.playBtn);
		assertTrue(StubServer.await(() -> player().isPlaying()));
		click(R.id.prevBtn);
		assertPlays(list.get(last - 1).getVideoId());
		click(R.id.nextBtn);
		assertPlays(list.get(last).getVideoId());
		// Repeat off: past the end nothing plays; all: from the start; one: the same again.
		click(R.id.nextBtn);
		// After next past the end the index has gone back to 0, but the shown video is still the
		// last one, so nothing new started.
		assertEquals(0, (int) field("favoriteIndex"));
		assertEquals(list.get(last).getVideoId(), playing());
		assertEquals(PlayOrder.REPEAT_OFF, PreferenceStore.getInstance(activity).getRepeatMode());
		click(R.id.repeatBtn);
		// Each press of repeat moves OFF to ALL to ONE and back to OFF, and is stored in
		// PreferenceStore.
		assertEquals(PlayOrder.REPEAT_ALL, PreferenceStore.getInstance(activity).getRepeatMode());
		// Puts the index back on the last entry so that the end of this video tests the wrap to
		// entry 0 under repeat all.
		setField("favoriteIndex", last);
		// With repeat all, the end of the last entry plays entry 0. With repeat one, set next, the
		// end of entry 0 plays entry 0 again.
		videoEnds();
		assertPlays(list.get(0).getVideoId());
		click(R.id.repeatBtn);
		assertEquals(PlayOrder.REPEAT_ONE, PreferenceStore.getInstance(activity).getRepeatMode());
		videoEnds();
		assertPlays(list.get(0).getVideoId());
		assertTrue(player().isPlaying());
		// With repeat on, previous at the first entry goes to the last.
		click(R.id.prevBtn);
		assertPlays(list.get(last).getVideoId());
		click(R.id.repeatBtn);
		assertEquals(PlayOrder.REPEAT_OFF, PreferenceStore.getInstance(activity).getRepeatMode());
		click(R.id.shuffleBtn);
		assertEquals(PlayOrder.SHUFFLE_ON, PreferenceStore.getInstance(activity).getShuffleMode());
		click(R.id.nextBtn);
		// The result of the wait is not asserted. The next check only needs the shown id to be one
		// of the list's entries.
		StubServer.await(() -> player().isPlaying());
		assertTrue(list.stream().anyMatch(v -> v.getVideoId().equals(playing())));
	}

	@Test
	public void relatedAndAuthorTabsLoadForThePlayingVideoAndPage() throws Exception {
		ArrayList<YoutubeVideo> videos = videos("acoustic");
		YoutubePActivity.pendingSongs.addAll(videos);
		open(BaseActivity.createBundle(5, "acoustic", "0", 0));
		YoutubeVideo playing = videos.get(0);
		assertPlays(playing.getVideoId());
		// Tab 3 holds related videos and tab 4 holds videos by the author, each loaded for the
		// video playing at that moment.
		tabs().setCurrentTab(3);
		ListView related = (ListView) activity.findViewById(R.id.songListViewRelate);
		assertTrue(StubServer.await(() -> related.getAdapter().getCount() > 1));
		related.performItemClick(null, 1, 0);
		// The clicked row becomes the playing video, so the author tab's channel check uses that
		// row's channel.
		playing = (YoutubeVideo) related.getAdapter().getItem(1);
		assertPlays(playing.getVideoId());
		tabs().setCurrentTab(4);
		ListView author = (ListView) activity.findViewById(R.id.songListViewAuthor);
		assertTrue(StubServer.await(() -> author.getAdapter().getCount() > 1));
		// The loop stops one short of the adapter count, so the last adapter item is not compared.
		for (int i = 0; i < author.getAdapter().getCount() - 1; i++) {
			assertEquals(playing.getChannelId(), ((YoutubeVideo) author.getAdapter().getItem(i)).getChannelId());
		}
	}

	@Test
	public void theActionBarSearchFillsTheSheetSavesTheQueryAndAPickPlays() throws Exception {
		open(7, "0", 0);
		activity.searchSongs("folk");
		// Taken right after searchSongs, which shows the result sheet. Its list is clicked later.
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(StubServer.await(() -> YoutubePActivity.pendingSongs.size() > 1));
		// A copy taken before the pick, so the expected ids do not depend on what later happens to
		// pendingSongs.
		ArrayList<YoutubeVideo> found = new ArrayList<YoutubeVideo>(YoutubePActivity.pendingSongs);
		// The query "folk" was saved in the search history and is found by its prefix "fo".
		assertEquals("folk", ((List<SearchHistory>) db.getSearches("fo")).get(0).getQuery());
		activity.showSuggestions("fo");
		assertEquals(1, activity.suggestionAdapter.getCount());
		listIn(sheet).performItemClick(null, 1, 0);
		assertPlays(found.get(1).getVideoId());
		// Picking a result moves the whole result list into topSongs and closes the sheet.
		assertEquals(found.size(), YoutubePActivity.topSongs.size());
		assertFalse(sheet.isShowing());
	}

	@Test
	public void theFavouritesMarkedAndHistoryDialogsMoveTheirListIntoTheTabAndPlay() throws Exception {
		ArrayList<YoutubeVideo> videos = videos("rock");
		for (YoutubeVideo video : videos) {
			// List type 3 puts every video into the list that getOtherSongs reads, which the
			// markReview dialog shows.
			video.setListType(3);
			db.saveSong(video);
		}
		open(11, "0", 0);
		// Gives the first video time to start before the menu opens; the wait's result is not
		// asserted.
		StubServer.await(() -> !playing().isEmpty());
		menu(R.id.markReview);
		assertTrue(StubServer.await(() -> YoutubePActivity.pendingSongs.size() == videos.size()));
		// A row deleted in the dialog leaves the marked list and the dialog, not the tab's list.
		int tabSize = YoutubePActivity.favoriteSongs.size();
		ListView rows = listIn(ShadowDialog.getLatestDialog());
		// Builds a fresh row for position 2 with the dialog's list as parent and presses its more
		// area, the same route as more() but on the dialog.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.moreFunctionLayout).performClick();
		pick(R.string.dialogs_delete);
		ok();
		assertEquals(activity.getString(R.string.u2d62ev0s3pyskirq0dz7sm9tmxbml9yngkz2rgaz), ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.await(() -> YoutubePActivity.pendingSongs.size() == videos.size() - 1));
		assertEquals(videos.size() - 1, db.getOtherSongs().size());
		assertEquals(tabSize, YoutubePActivity.favoriteSongs.size());
		// Read after the delete, so its indices match the rows the dialog now shows.
		List<YoutubeVideo> marked = db.getOtherSongs();
		listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 1, 0);
		assertPlays(marked.get(1).getVideoId());
		// Picking a dialog row plays it and replaces the tab's favourite list with the whole
		// marked list.
		assertEquals(marked.size(), YoutubePActivity.favoriteSongs.size());
		// Removing a row of the tab takes it out of the marked list.
		more(R.id.songListViewFavorite, 1);
		pick(R.string.dialogs_delete);
		ok();
		assertEquals(marked.size() - 1, db.getOtherSongs().size());
		// The dialog's clean entry, shown once it lists songs, clears the list after the confirmation.
		menu(R.id.markReview);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The clean entry asks for confirmation, and the list is cleared only after ok.
		dialog.findViewById(R.id.cleanHistoryLayout).performClick();
		ok();
		assertTrue(db.getOtherSongs().isEmpty());
		// The dialog lists what the database holds after the clear: no row.
		assertTrue(StubServer.await(() -> listIn(dialog).getVisibility() == View.GONE));
		TextView noSongs = (TextView) dialog.findViewById(R.id.noSongTxt);
		assertEquals(View.VISIBLE, noSongs.getVisibility());
		assertEquals(activity.getString(R.string.vuyzvyynx037cvjn3reyqfa6nncmgfa3rqo3uji_a), noSongs.getText().toString());
	}

	@Test
	public void theTopAndTrendDialogsPlayAPickedRow() throws Exception {
		open(7, "0", 0);
		menu(R.id.actionTrendYoutube);
		Dialog trend = ShadowDialog.getLatestDialog();
		assertTrue(StubServer.await(() -> YoutubePActivity.pendingSongs.size() > 2));
		YoutubeVideo picked = YoutubePActivity.pendingSongs.get(2);
		listIn(trend).performItemClick(null, 2, 0);
		assertPlays(picked.getVideoId());
	}

	@Test
	public void followedChannelsOpenUnfollowAndFollow() throws Exception {
		// Builds the followed channel from the stub's channel info through the same parser the app
		// uses; type 0 is set before it is stored.
		Track channel = SongParser.parseChannel(body(cb -> ApiClient.getChannelInfo(RuntimeEnvironment.getApplication(), cb, "UCneonharbor002")));
		channel.setType(0);
		db.followChannel(channel);
		open(7, "0", 0);
		menu(R.id.actionFollowed);
		listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
		assertTrue(StubServer.await(() -> !playing().isEmpty()));
		assertEquals(YoutubePActivity.topSongs.get(0).getVideoId(), playing());
		assertEquals("UCneonharbor002", YoutubePActivity.topSongs.get(0).getChannelId());
		// The unfollow and follow callbacks are driven directly, with selectedChannel set by
		// reflection to the followed channel.
		setField("selectedChannel", channel);
		this.<com.pririvik.playeryoutube.callback.StateCallback>field("channelMenuCallback").onUnfollow();
		// Unfollow asks for confirmation, and the channel leaves the database only after ok.
		ok();
		assertTrue(db.getChannels().isEmpty());
		this.<com.pririvik.playeryoutube.callback.StateCallback>field("channelMenuCallback").onFollow();
		assertEquals(1, db.getChannels().size());
	}

	@Test
	public void aChannelFollowedFromTheTopListOpensWithItsVideos() throws Exception {
		open(11, "0", 0);
		assertTrue(StubServer.await(() -> !YoutubePActivity.topSongs.isEmpty()));
		String channelId = YoutubePActivity.topSongs.get(0).getChannelId();
		// Opens the song menu of the first top-list row. Following from there stores that row's
		// channel, which the followed dialog then lists at row 0.
		more(R.id.songListViewTopYoutube, 0);
		pick(R.string.dialogs_follow_channel);
		assertTrue(StubServer.await(() -> db.getChannels().size() == 1));
		menu(R.id.actionFollowed);
		listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
		assertTrue(StubServer.await(() -> !YoutubePActivity.topSongs.isEmpty() && YoutubePActivity.topSongs.get(0).getChannelId().equals(channelId)));
		assertPlays(YoutubePActivity.topSongs.get(0).getVideoId());
	}

	@Test
	public void playlistsOpenRenameCopyCreateAndDelete() throws Exception {
		ArrayList<YoutubeVideo> videos = videos("rock");
		PlaybackHistory road = playlist("Road");
		// Road gets videos 0 and 1 and Home stays empty, so in the dialog row 0 is Road and row 1
		// in the picker is Home.
		db.addSongsToPlaylist(new ArrayList<YoutubeVideo>(videos.subList(0, 2)), road);
		PlaybackHistory home = playlist("Home");
		open(11, "0", 0);
		menu(R.id.actionPlaylists);
		listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
		assertPlays(videos.get(0).getVideoId());
		// The row's menu: add all of Road to Home, rename Road, delete Home.
		menu(R.id.actionPlaylists);
		rowMenu(0);
		pick(R.string.dialogs_add_to_playlist);
		// Lets the picker dialog load its playlists before row 1 is clicked.
		settle();
		listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 1, 0);
		assertEquals(2, db.getPlaylistSongs(home.getId()).size());
		rowMenu(0);
		pick(R.string.dialogs_rename);
		((TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class)).setText("Trip");
		ok();
		// After the rename, getPlaylists(5) lists Trip first.
		assertEquals("Trip", db.getPlaylists(5).get(0).getName());
		rowMenu(1);
		pick(R.string.dialogs_delete);
		ok();
		assertEquals(1, db.getPlaylists(5).size());
		assertTrue(db.getPlaylistSongs(home.getId()).isEmpty());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		((TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class)).setText("New");
		// The positive button pressed just before opened a name prompt. Ok here saves "New",
		// bringing the count back to two.
		ok();
		assertEquals(2, db.getPlaylists(5).size());
		// The menu of a row of the first section adds its playlist's songs too.
		View first = new View(activity);
		first.setTag(0);
		this.<View.OnClickListener>field("playlistMoreClickListener").onClick(first);
		pick(R.string.dialogs_add_to_playlist);
		settle();
		listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 1, 0);
		// Trip holds two songs, so the playlist at index 1 receives both.
		assertEquals(2, db.getPlaylistSongs(db.getPlaylists(5).get(1).getId()).size());
	}

	@Test
	public void theSongMenuOfARowAndOfThePlayingSong() throws Exception {
		ArrayList<YoutubeVideo> videos = videos("rock");
		PlaybackHistory road = playlist("Road");
		db.addSongsToPlaylist(new ArrayList<YoutubeVideo>(videos.subList(0, 3)), road);
		open(2, road.getId(), 0);
		assertPlays(videos.get(0).getVideoId());
		// Row 1 goes to favourites and row 2 is marked; each shows up first in its stored list.
		more(R.id.songListViewFavorite, 1);
		pick(R.string.dialogs_add_favorite);
		more(R.id.songListViewFavorite, 2);
		pick(R.string.dialogs_mark);
		assertEquals(videos.get(1).getVideoId(), db.getOnlineVideoSongs().get(0).getVideoId());
		assertEquals(videos.get(2).getVideoId(), db.getOtherSongs().get(0).getVideoId());
		more(R.id.songListViewFavorite, 1);
		pick(R.string.dialogs_follow_channel);
		assertTrue(StubServer.await(() -> db.getChannels().size() == 1));
		assertEquals(videos.get(1).getChannelId(), db.getChannels().get(0).getChannelId());
		more(R.id.songListViewFavorite, 1);
		pick(R.string.dialogs_details);
		assertTrue(text(ShadowDialog.getLatestDialog()).contains(videos.get(1).getVideoId()));
		more(R.id.songListViewFavorite, 1);
		pick(R.string.dialogs_delete);
		ok();
		// Deleting row 1 through its menu leaves two of the three songs in Road.
		assertEquals(2, db.getPlaylistSongs(road.getId()).size());
		// The playing song's Delete removes no row that an earlier row menu picked.
		menu(R.id.actionAdd);
		pick(R.string.dialogs_delete);
		ok();
		assertEquals(2, db.getPlaylistSongs(road.getId()).size());
		// The playing song into a playlist, after a playlist's menu was opened.
		PlaybackHistory other = playlist("Other");
		menu(R.id.actionPlaylists);
		rowMenu(0);
		menu(R.id.actionAdd);
		pick(R.string.dialogs_add_to_playlist);
		settle();
		listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 1, 0);
		assertEquals(videos.get(0).getVideoId(), db.getPlaylistSongs(other.getId()).get(0).getVideoId());
		// A count of one shows that only the playing song went into Other, not the songs of the
		// playlist whose menu was opened before.
		assertEquals(1, db.getPlaylistSongs(other.getId()).size());
	}

	@Test
	public void theInfoDialogPagesTheComments() throws Exception {
		YoutubeVideo video = videos("Paper Boats").get(0);
		YoutubePActivity.pendingSongs.add(video);
		open(BaseActivity.createBundle(5, "Paper Boats", "0", 0));
		assertPlays(video.getVideoId());
		menu(R.id.actionInfo);
		Dialog info = ShadowDialog.getLatestDialog();
		LoadMoreListView comments = (LoadMoreListView) info.findViewById(R.id.commentListView);
		// The first page gives 20 comments plus two more adapter items; the next page brings the
		// comment count to 25.
		assertTrue(StubServer.await(() -> comments.getAdapter().getCount() == 20 + 2));
		comments.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// Reports a touch scroll with all 22 items visible, the same signal scrollToEnd gives the
		// activity's lists.
		comments.onScroll(comments, 0, 22, 22);
		assertTrue(StubServer.await(() -> comments.getAdapter().getCount() == 25 + 2));
	}

	@Test
	public void rotationAndThePlayersButtonGoFullScreenAndTheStopBroadcastPauses() throws Exception {
		YoutubePActivity.pendingSongs.addAll(videos("rock"));
		open(BaseActivity.createBundle(5, "rock", "0", 0));
		assertTrue(StubServer.await(() -> player().isPlaying()));
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Called directly with a copy of the current configuration that changes only the
		// orientation.
		activity.onConfigurationChanged(landscape);
		assertEquals(View.GONE, tabs().getVisibility());
		// Leaving full screen through the player object brings the tab host back.
		player().setFullscreen(false);
		assertEquals(View.VISIBLE, tabs().getVisibility());
		// The broadcast action string must match the one the activity registers; the test then
		// waits for playback to stop.
		activity.sendBroadcast(new Intent("com.pririvik.playeryoutube.broadcast.DATA_YOUTUBE_STOP"));
		assertTrue(StubServer.await(() -> !player().isPlaying()));
	}

	@Test
	public void theMenusOtherEntries() throws Exception {
		open(7, "0", 0);
		menu(R.id.actionMostListen);
		settle();
		// The most-listened entry makes tab indicator 2 visible and sets the action bar title to
		// the string resource the test loads.
		assertEquals(View.VISIBLE, tabs().getTabWidget().getChildAt(2).getVisibility());
		assertEquals(activity.getString(R.string.mbq7of0epnsyedeomy212gx2wxtb4ry9h9hr72rjj), activity.actionBar.getTitle());
		menu(R.id.actionSleepTime);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	// Helpers

	private YoutubePActivity open(int type, String value, int order) throws Exception {
		// Passes "List" in the bundle's second slot. The search tests call createBundle themselves
		// to put a query there.
		return open(BaseActivity.createBundle(type, "List", value, order));
	}

	private YoutubePActivity open(android.os.Bundle extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubePActivity.class).putExtras(extras);
		// setup() takes the activity through create, start and resume until it is visible, so the
		// player setup it triggers has already begun.
		activity = Robolectric.buildActivity(YoutubePActivity.class, intent).setup().get();
		// Waits for the private player field to be set; the result is not asserted, so a player
		// that never arrives fails later, in the checks.
		StubServer.await(() -> field("youtubePlayer") != null);
		return activity;
	}

	private void assertPlays(String videoId) throws Exception {
		// Fails if await gives up before the shown id equals videoId.
		assertTrue(StubServer.await(() -> videoId.equals(playing())));
	}

	private String playing() {
		// The first TextView found depth-first under youtubeLayout; its text is compared with
		// video ids throughout.
		return ((TextView) find(activity.findViewById(R.id.youtubeLayout), TextView.class)).getText().toString();
	}

	private YouTubePlayer player() {
		return field("youtubePlayer");
	}

	private TabHost tabs() {
		return (TabHost) activity.findViewById(R.id.tabhost);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		try {
			Field f = YoutubePActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void setField(String name, Object value) throws Exception {
		Field f = YoutubePActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(activity, value);
	}

	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Lets the stand-in play the video to its end. */
	private static void videoEnds() throws InterruptedException {
		// Runs every main-looper task due within the next four minutes of looper time, then
		// settles what those tasks started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		settle();
	}

	private void menu(int id) throws Exception {
		// Every proxy method other than getItemId returns null. If onOptionsItemSelected called a
		// method with a primitive return type, unboxing that null would throw
		// NullPointerException.
		activity.onOptionsItemSelected((MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(),
				new Class<?>[] { MenuItem.class }, (p, m, a) -> m.getName().equals("getItemId") ? id : null));
		settle();
	}

	private void scrollToEnd(int id) {
		LoadMoreListView list = (LoadMoreListView) activity.findViewById(id);
		int count = list.getAdapter().getCount();
		// A touch-scroll state first, then a scroll with all count rows visible from row 0, which
		// puts the last row on screen.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 0, count, count);
	}

	/** Presses a row's more button. */
	private void more(int listId, int position) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		// getView builds a fresh row for the position, so the button pressed belongs to that row
		// even if it is off screen.
		list.getAdapter().getView(position, null, list).findViewById(R.id.moreFunctionLayout).performClick();
		settle();
	}

	/** Presses the menu button of a row of the playlists dialog. */
	private void rowMenu(int position) throws Exception {
		ListView list = listIn(ShadowDialog.getLatestDialog());
		list.getAdapter().getView(position, null, list).findViewById(R.id.dialogsMenu).performClick();
		settle();
	}

	/** Picks the entry of the menu dialog labelled with the string. */
	private void pick(int label) throws Exception {
		ListView list = listIn(ShadowDialog.getLatestDialog());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Compares the label with each adapter item through String.equals, so only a String
			// item with exactly that text matches. The first match is clicked.
			if (activity.getString(label).equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, 0);
				settle();
				return;
			}
		}
		throw new AssertionError("no entry " + activity.getString(label));
	}

	private void ok() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The latest dialog must be an AlertDialog, or the cast throws ClassCastException. settle
		// lets the confirmed action finish.
		settle();
	}

	private static ListView listIn(Dialog dialog) {
		// The first ListView in the dialog's window, or null when it has none, in which case the
		// caller's next call throws.
		return (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
	}

	private static View find(View view, Class<?> type) {
		// Depth-first and pre-order, with children in index order. A matching container is
		// returned before any of its children.
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Dialog dialog) {
		StringBuilder out = new StringBuilder();
		texts(dialog.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// Subclasses such as Button and EditText count as TextView, so their text is collected
		// too, one line each in tree order.
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private PlaybackHistory playlist(String name) {
		PlaybackHistory playlist = new PlaybackHistory();
		// The id is the lower-cased name, so "Road" gets "road" and two names differing only in
		// case share an id. Type 5 is the one getPlaylists(5) reads.
		playlist.setId(name.toLowerCase());
		playlist.setName(name);
		playlist.setType(5);
		db.insertPlaylist(playlist);
		return playlist;
	}

	private ArrayList<YoutubeVideo> videos(String query) throws Exception {
		// Runs the stub's search for query through the app's ApiClient and SongParser, so tests
		// compare against the parsed form of the same answers.
		return SongParser.parseVideos(body(cb -> ApiClient.searchVideos(RuntimeEnvironment.getApplication(), 5, "", query, cb, query, 0)));
	}

	private static String body(Consumer<ResponseCallback> call) throws Exception {
		// A one-element array, because the anonymous callback can only capture effectively final
		// locals. An error fills it with "error" and the code, so the wait still ends.
		final String[] body = new String[1];
		call.accept(new ResponseCallback() {
			@Override
			public void onSuccess(String response) {
				body[0] = response;
			}

			@Override
			public void onError(int errorCode) {
				body[0] = "error " + errorCode;
			}
		});
		assertTrue(StubServer.await(() -> body[0] != null));
		return body[0];
	}
}
