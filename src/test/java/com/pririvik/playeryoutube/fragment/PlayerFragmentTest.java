/*
 * Drives the music player end to end under Robolectric. Songs go into SongDatabase or straight
 * into the static PlayerFragment.songs, MusicPlayerActivity is opened by intent, and deliver hands
 * each service intent the app started to one MusicPlayerService. Assertions then read the
 * service's static state and media player, the screen's text views, dialogs, toasts and the
 * database. The fragment and the service share static fields (songs, playingIndex, isYoutubeMode,
 * youtubeState, state, mediaPlayer, currentSong), so setUp resets them before each test. The usual
 * order is open, wait for the service request, deliver, then assert, and click delivers after each
 * button.
 */
package com.pririvik.playeryoutube.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.activity.MusicDetailActivity;
import com.pririvik.playeryoutube.activity.MusicPlayerActivity;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.i.MusicPlayerService;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.util.FormatUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The player's jobs through MusicPlayerActivity, PlayerFragment and MusicPlayerService as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
	/**
	 * Prefix of the service's command actions; the bar test appends "PAUSE" to it.
	 */
	private static final String ACTION = "com.pririvik.playeryoutube.musicplayer.action.";
	private Application app;
	/**
	 * Built on the first deliver and kept for the rest of the test, so every intent reaches the
	 * same instance and its media player.
	 */
	private MusicPlayerService service;
	/**
	 * Reassigned when a test reopens the player from an intent the app started.
	 */
	private ActivityController<MusicPlayerActivity> screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppState.reset();
		ShadowMediaPlayer.resetStaticState();
		// Every data source reports a 5000 ms duration and a 0 ms preparation delay, so prepare
		// finishes at once and finishSong's 5001 ms reaches the end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	/**
	 * Tests pass sourceType 1 for local files with a path, and 0 for an online song whose empty
	 * url the app fills in.
	 */
	static Song song(String id, String title, String artist, String url, int sourceType) {
		Song song = new Song();
		song.setId(id);
		song.setTitle(title);
		song.setArtist(artist);
		song.setUrl(url);
		song.setSourceType(sourceType);
		return song;
	}

	static String path(String title) {
		// For example, "Beta" gives "/sdcard/Music/Beta.mp3", the url that playing compares with
		// the media player's source.
		return "/sdcard/Music/" + title + ".mp3";
	}

	/** Stores local songs and opens the player on all songs (library 0) at the position, as the library screens do. */
	private void openLocal(int order, String... titles) throws Exception {
		ArrayList<Song> local = new ArrayList<Song>();
		for (String title : titles) {
			// The id is the title and every artist is "Ann", which the artist tests rely on.
			local.add(song(title, title, "Ann", path(title), 1));
		}
		SongDatabase.getInstance(app).insertSongs(local);
		open(0, order);
		// Waits until the fragment holds every title and the app has asked for the service; peek
		// leaves that intent queued for deliver.
		assertTrue(StubServer.await(() -> PlayerFragment.songs.size() == titles.length
				&& shadowOf(app).peekNextStartedService() != null));
	}

	private void open(int type, int order) {
		// MusicPlayerActivity reads these extras: the library type, the selected value, the
		// library name and the position to start at.
		Intent intent = new Intent(app, MusicPlayerActivity.class).putExtra("type_lib", type)
				.putExtra("value_lib_selected", "0").putExtra("value_name_lib", "Lib")
				.putExtra("order_song_playing", order);
		// setup() runs the activity through create, start and resume, so the fragment is in place
		// on return.
		screen = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
	}

	/** Hands the service intents the app started to the one service, as the system does. */
	private void deliver() throws Exception {
		if (service == null) {
			service = Robolectric.buildService(MusicPlayerService.class).create().get();
		}
		Intent intent;
		// getNextStartedService removes each intent it returns, so this loop hands them over in
		// order and a later call sees only new ones.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Flags 0 and start id 1 are passed every time.
			service.onStartCommand(intent, 0, 1);
		}
		// a play asked for while the service still loads the device's songs starts when they are loaded
		assertTrue(StubServer.await(() -> MusicPlayerService.state != MusicPlayerService.PlaybackState.Retrieving));
	}

	private void click(int id) throws Exception {
		// The buttons send commands to the service as intents, which deliver then runs.
		screen.get().findViewById(id).performClick();
		deliver();
	}

	private PlayerFragment fragment() {
		// The player fragment sits in the activity's content container.
		return (PlayerFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private String text(int id) {
		return ((TextView) screen.get().findViewById(id)).getText().toString();
	}

	private static boolean playing(String url) {
		// True only when the state is Playing and the shadow's data source equals the one
		// DataSource builds from the url.
		return MusicPlayerService.state == MusicPlayerService.PlaybackState.Playing
				&& DataSource.toDataSource(url).equals(shadowOf(MusicPlayerService.mediaPlayer).getDataSource());
	}

	@Test
	public void opensLibraryAndPlaysLocalFileFromGivenPosition() throws Exception {
		// Position 1 starts on the second title, Beta.
		openLocal(1, "Alpha", "Beta");
		deliver();

		assertTrue(playing(path("Beta")));
		assertTrue(MusicPlayerService.mediaPlayer.isPlaying());
		assertEquals("Beta", text(R.id.nameSongTxt));
		// Exactly one notification must be posted while the song plays.
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
	}

	@Test
	public void playsOnlineSongFromStubServerAudioUrl() throws Exception {
		// start returns the stub server's base url, which the audio url is built on.
		String base = StubServer.start();
		// The online song goes straight into the static queue with an empty url; opening with type
		// 20 plays this queue.
		PlayerFragment.songs.add(song("x1", "Paper Boats", "Hollis Fern", "", 0));
		open(20, 0);
		StubServer.await(() -> shadowOf(app).peekNextStartedService() != null);
		deliver();

		assertTrue(StubServer.await(() -> MusicPlayerService.mediaPlayer != null && playing(base + "/audio/s01.wav")));
		// The audio url the app got from the stub server is written back into the queued song.
		assertEquals(base + "/audio/s01.wav", PlayerFragment.songs.get(0).getUrl());
		assertEquals("Paper Boats", text(R.id.nameSongTxt));
	}

	@Test
	public void buttonsPauseResumeSkipAndSeek() throws Exception {
		// Position 0 starts on Alpha, so next goes to Beta and prev goes back.
		openLocal(0, "Alpha", "Beta");
		deliver();

		// While playing, the play button pauses; a second click resumes.
		click(R.id.playBtn);
		assertEquals(MusicPlayerService.PlaybackState.Paused, MusicPlayerService.state);
		assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
		click(R.id.playBtn);
		assertTrue(MusicPlayerService.mediaPlayer.isPlaying());

		click(R.id.nextBtn);
		assertTrue(playing(path("Beta")));
		assertEquals("Beta", text(R.id.nameSongTxt));
		click(R.id.prevBtn);
		assertTrue(playing(path("Alpha")));

		SeekBar bar = (SeekBar) screen.get().findViewById(R.id.progressSeekBar);
		// Calls the listener as a user drag would (fromUser true); idling the looper lets the seek
		// and the time label follow.
		fragment().onProgressChanged(bar, 2000, true);
		shadowOf(Looper.getMainLooper()).idle();
		// Allows 500 ms either way, as the position is read after the looper has run.
		assertEquals(2000, MusicPlayerService.mediaPlayer.getCurrentPosition(), 500);
		assertEquals(FormatUtils.formatTime(2000), text(R.id.currentTimeTxt));

		// the jump buttons hide and show the song's info
		screen.get().findViewById(R.id.upToTopBtn).performClick();
		assertEquals(View.GONE, screen.get().findViewById(R.id.playinfoLayout).getVisibility());
		screen.get().findViewById(R.id.downToButtomBtn).performClick();
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.playinfoLayout).getVisibility());
	}

	/** Lets the playing song (5 s long) run to its end. */
	private static void finishSong() {
		// One millisecond past the 5000 ms duration set in setUp, so the completion fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5001));
	}

	@Test
	public void completionAdvancesByTheRepeatSetOnTheScreen() throws Exception {
		// Starts on Beta, the last song, so the repeat mode decides what follows its end.
		openLocal(1, "Alpha", "Beta");
		deliver();

		// repeat all: the last song goes on with the first
		click(R.id.repeatBtn);
		finishSong();
		assertTrue(playing(path("Alpha")));
		assertEquals("Alpha", text(R.id.nameSongTxt));

		// repeat one: the song plays again
		click(R.id.repeatBtn);
		finishSong();
		assertTrue(playing(path("Alpha")));

		// repeat off: the next song, and after the last one playback ends
		click(R.id.repeatBtn);
		finishSong();
		assertTrue(playing(path("Beta")));
		finishSong();
		// After Beta, the last song, ends with repeat off, the index goes back to 0 and nothing
		// plays.
		assertEquals(0, PlayerFragment.playingIndex);
		assertFalse(MusicPlayerService.mediaPlayer.isPlaying());
	}

	@Test
	public void queueRowPlaysAndItsMenuRemovesTheSong() throws Exception {
		openLocal(0, "Alpha", "Beta", "Gamma");
		deliver();
		ListView queue = (ListView) screen.get().findViewById(R.id.songDragListView);

		// Position 2 with id 2 taps the third row, Gamma.
		queue.performItemClick(null, 2, 2);
		deliver();
		assertTrue(playing(path("Gamma")));

		// Removing row 1 (Beta) leaves two songs, and Gamma moves from index 2 to 1.
		queueMenu(1, R.string.dialogs_remove_from_queue);
		assertEquals(2, PlayerFragment.songs.size());
		assertEquals("Gamma", PlayerFragment.songs.get(1).getTitle());
	}

	/** Opens the menu of the queue row and picks the entry. */
	private void queueMenu(int row, int label) {
		ListView queue = (ListView) screen.get().findViewById(R.id.songDragListView);
		// Builds the row's view through the adapter with no view to reuse, as the row may not be
		// laid out, then taps its menu area.
		queue.getAdapter().getView(row, null, queue).findViewById(R.id.moreFunctionLayout).performClick();
		// The row menu is an AlertDialog whose view is a ListView of entry labels.
		ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		int entry = -1;
		for (int i = 0; i < menu.getCount(); i++) {
			// Matches the label's text, so a change in menu order does not break the test; if two
			// match, the last is used.
			if (app.getString(label).equals(menu.getItemAtPosition(i))) {
				entry = i;
			}
		}
		menu.performItemClick(null, entry, entry);
	}

	/** Adds the queue row's song to a new playlist of the name through the row's menu. */
	private void addToNewPlaylist(int row, String playlistName) {
		queueMenu(row, R.string.dialogs_add_to_playlist);
		// The playlist chooser's positive button opens a second dialog for a new name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText(playlistName);
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void queueRowMenuAddsItsSongToANewPlaylist() throws Exception {
		openLocal(0, "Alpha", "Beta");
		addToNewPlaylist(1, "Mine");

		SongDatabase db = SongDatabase.getInstance(app);
		// The new playlist is the first history, and its first song is row 1's, Beta.
		assertEquals("Mine", db.getHistories().get(0).getName());
		assertEquals("Beta", db.getHistorySongs(db.getHistories().get(0).getId()).get(0).getTitle());
	}

	@Test
	public void downloadOfALocalSongTellsItFailed() throws Exception {
		openLocal(0, "Alpha");
		queueMenu(0, R.string.dialogs_download);
		// A local song cannot be downloaded, so the app shows the failure toast.
		assertEquals(app.getString(R.string.base_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchResultTapMakesTheResultsTheQueue() throws Exception {
		openLocal(0, "Alpha", "Beta", "Gamma");
		deliver();

		// Searching "Gam" matches only Gamma, so the results dialog holds one row.
		fragment().search("Gam");
		AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
		((ListView) shadowOf(results).getView()).performItemClick(null, 0, 0);
		deliver();
		assertEquals(1, PlayerFragment.songs.size());
		assertTrue(playing(path("Gamma")));
		// The queue and its list adapter now hold just that one result.
		assertEquals(1, ((ListView) screen.get().findViewById(R.id.songDragListView)).getAdapter().getCount());
	}

	@Test
	public void actionButtonsWorkOnThePlayingSong() throws Exception {
		openLocal(1, "Alpha", "Beta");
		deliver();

		screen.get().findViewById(R.id.favoriteImg).performClick();
		// The favourite goes to the playing song, Beta, the second song stored.
		assertTrue(SongDatabase.getInstance(app).getAllSongs().get(1).getFavoriteTime() > 0);

		screen.get().findViewById(R.id.shareImg).performClick();
		// The share starts a chooser whose EXTRA_INTENT holds the share intent itself.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Beta", share.getStringExtra(Intent.EXTRA_SUBJECT));

		screen.get().findViewById(R.id.artistRelateImg).performClick();
		Intent artist = shadowOf(app).getNextStartedActivity();
		assertEquals(MusicDetailActivity.class.getName(), artist.getComponent().getClassName());
		// The detail screen is opened with extras that carry the artist's name.
		assertTrue(artist.getExtras().toString().contains("Ann"));
	}

	/** Runs the main looper until the list shows more rows than the count. */
	private static void awaitRows(final ListView list, final int count) throws Exception {
		StubServer.await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The adapter can still be null before the list is filled; the count must exceed
				// count, so awaitRows(rows, 3) waits for four or more rows.
				return list.getAdapter() != null && list.getAdapter().getCount() > count;
			}
		});
	}

	/** Runs the main looper until the app has asked for a service. */
	private void awaitServiceStart() throws Exception {
		StubServer.await(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// peek leaves the intent queued so deliver can still run it.
				return shadowOf(app).peekNextStartedService() != null;
			}
		});
	}

	@Test
	public void theArtistEntryListsTheArtistsSongsAndTheTappedRowPlays() throws Exception {
		// All three songs share the artist "Ann", so the artist page lists them.
		openLocal(0, "Alpha", "Beta", "Gamma");
		deliver();
		screen.get().findViewById(R.id.artistRelateImg).performClick();
		MusicDetailActivity artist = Robolectric.buildActivity(MusicDetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) artist.findViewById(R.id.songYoutubeListView);
		awaitRows(rows, 3);
		Song tapped = (Song) rows.getItemAtPosition(2);

		rows.performItemClick(null, 2, 2);
		// The tap starts MusicPlayerActivity; the test builds it from that intent.
		screen = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		awaitServiceStart();
		deliver();
		assertTrue(playing(path(tapped.getTitle())));
		assertEquals(tapped.getTitle(), text(R.id.nameSongTxt));
	}

	@Test
	public void lyricsWithoutPluginTellsSo() throws Exception {
		openLocal(0, "Alpha");
		screen.get().findViewById(R.id.lyricsBtn).performClick();
		// No lyrics plug-in is installed under Robolectric, so the literal toast is shown.
		assertEquals("Lyrics plug-in not installed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lyricsOfAnEmptyQueueSayNothingIsFound() throws Exception {
		// Nothing is put in PlayerFragment.songs here, so the queue is empty.
		open(20, 0);
		screen.get().findViewById(R.id.lyricsBtn).performClick();
		assertEquals(app.getString(R.string.b2sn6v_l27pazmixm5sffnkdeubv0_4uqsenq6og_), ShadowToast.getTextOfLatestToast());
	}

	private String videoShown() {
		Fragment player = screen.get().getSupportFragmentManager().findFragmentById(R.id.youtubeLayout);
		// The first child of the fragment's view in youtubeLayout is a TextView whose text the
		// video tests compare with video ids.
		return ((TextView) ((ViewGroup) player.getView()).getChildAt(0)).getText().toString();
	}

	@Test
	public void videoModeSearchesTheSongAndPlaysItInTheYoutubePlayer() throws Exception {
		StubServer.start();
		ArrayList<Song> local = new ArrayList<Song>();
		local.add(song("1", "Lanterns on the River", "Hollis Fern", path("l"), 1));
		local.add(song("2", "Paper Boats", "Hollis Fern", path("p"), 1));
		SongDatabase.getInstance(app).insertSongs(local);
		// as the song menus' "play as video" does before opening the player
		PlayerFragment.isYoutubeMode = true;
		open(0, 0);

		assertTrue(StubServer.await(() -> "vMdw0000005".equals(videoShown())));
		assertEquals(PlayOrder.STATE_PLAYING, PlayerFragment.youtubeState);
		// The service's current song is the first stored song, the one whose video plays.
		assertEquals("Lanterns on the River", MusicPlayerService.currentSong.getTitle());

		screen.get().findViewById(R.id.nextBtn).performClick();
		// A different video id with the same prefix shows that next moved on to another song.
		assertTrue(StubServer.await(() -> videoShown().startsWith("vMdw000000") && !"vMdw0000005".equals(videoShown())));
		assertEquals("Paper Boats", text(R.id.nameSongTxt));

		// the queue dialog of video mode plays the tapped song's video
		screen.get().findViewById(R.id.playlistBtn).performClick();
		((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
		assertTrue(StubServer.await(() -> "vMdw0000005".equals(videoShown())));

		// after the video is favourited and audio mode is back, a queue row's menu adds the row's song
		screen.get().findViewById(R.id.favoriteImg).performClick();
		// Back in audio mode; click also delivers the resulting service intents.
		click(R.id.videoPlayBtn);
		addToNewPlaylist(1, "After Video");
		SongDatabase db = SongDatabase.getInstance(app);
		// Row 1 is Paper Boats, the song the new playlist holds.
		assertEquals("Paper Boats", db.getHistorySongs(db.getHistories().get(0).getId()).get(0).getTitle());
	}

	@Test
	public void videoEndAdvancesByRepeatAndShuffle() throws Exception {
		openLocal(0, "Alpha", "Beta", "Gamma");
		PlayerFragment player = fragment();
		PreferenceStore prefs = PreferenceStore.getInstance(app);

		// With three songs and repeat all, 0 goes to 1 and 2 wraps to 0.
		prefs.setRepeatMode(PlayOrder.REPEAT_ALL);
		PlayerFragment.playingIndex = 0;
		player.advanceIndex();
		assertEquals(1, PlayerFragment.playingIndex);
		PlayerFragment.playingIndex = 2;
		player.advanceIndex();
		assertEquals(0, PlayerFragment.playingIndex);

		prefs.setShuffle(PlayOrder.SHUFFLE_ON);
		player.advanceIndex();
		// With shuffle on, the only rule is that the index stays in the queue's range 0 to 2.
		assertTrue(PlayerFragment.playingIndex >= 0 && PlayerFragment.playingIndex < 3);

		prefs.setRepeatMode(PlayOrder.REPEAT_ONE);
		PlayerFragment.playingIndex = 1;
		player.advanceIndex();
		// Repeat one keeps index 1, even though shuffle is still on.
		assertEquals(1, PlayerFragment.playingIndex);

		prefs.setRepeatMode(PlayOrder.REPEAT_OFF);
		player.advanceIndex();
		// Shuffle is still on, yet with repeat off the index steps from 1 to 2.
		assertEquals(2, PlayerFragment.playingIndex);
	}

	/** Another screen's fragment with the now-playing bar. */
	public static class BarFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false because onCreateView must return a view that is not yet
			// attached.
			return inflater.inflate(R.layout.now_playing_bar, container, false);
		}
	}

	@Test
	public void nowPlayingBarOfOtherScreensFollowsAndDrivesTheService() throws Exception {
		openLocal(0, "Alpha", "Beta");
		deliver();
		FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout root = new FrameLayout(other);
		// The fragment transaction below looks up this id.
		root.setId(R.id.containerFrame);
		other.setContentView(root);
		BarFragment bar = new BarFragment();
		other.getSupportFragmentManager().beginTransaction().add(R.id.containerFrame, bar).commit();
		other.getSupportFragmentManager().executePendingTransactions();

		// Fills the bar from the service's static state: shown, with the playing song's title.
		MusicPlayerService.updateNowPlayingView(bar);
		assertEquals(View.VISIBLE, bar.getView().getVisibility());
		assertEquals("Alpha", ((TextView) bar.getView().findViewById(R.id.title)).getText().toString());

		bar.getView().findViewById(R.id.playNowBtn).performClick();
		// The bar's play button asks the service to pause; peek leaves the intent for deliver.
		assertEquals(ACTION + "PAUSE", shadowOf(app).peekNextStartedService().getAction());
		deliver();
		assertEquals(MusicPlayerService.PlaybackState.Paused, MusicPlayerService.state);
		bar.getView().findViewById(R.id.nextNowBtn).performClick();
		deliver();
		assertTrue(playing(path("Beta")));

		MusicPlayerService.updateNowPlayingView(bar);
		// The bar shows the new song only after it is updated again.
		assertEquals("Beta", ((TextView) bar.getView().findViewById(R.id.title)).getText().toString());

		// a tap on the bar reopens the player on the playing song, which goes on
		bar.getView().performClick();
		screen = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals("Beta", text(R.id.nameSongTxt));
		// Reopening from the bar starts no service command, so the playing song is not restarted.
		assertEquals(null, shadowOf(app).peekNextStartedService());
		assertTrue(playing(path("Beta")));
		bar.getView().findViewById(R.id.closeNowBtn).performClick();
		deliver();
		// The bar's close button stops playback in the service.
		assertEquals(MusicPlayerService.PlaybackState.Stopped, MusicPlayerService.state);
	}
}
