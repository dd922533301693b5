/*
 * Drives MusicPlayerService through onStartCommand intents under Robolectric and checks which
 * source the shadow MediaPlayer holds. The queue is the static PlayerFragment.songs list, and it
 * is filled before the service is built. The command helper then sends an action and idles the
 * main looper for one second so the shadow player's preparation finishes. The tests read state,
 * mediaPlayer and playingIndex as statics. setUp resets AppState and the shadow's static state
 * before each test, so no queue or player carries over.
 */
package com.pririvik.playeryoutube.i;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.StubServer;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.fragment.PlayerFragment;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The service's rules on the shared queue: advancing with repeat and shuffle, and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {
	/**
	 * This is the action prefix; commands append PLAY, PREV, SKIP or PAUSE to it.
	 */
	private static final String ACTION = "com.pririvik.playeryoutube.musicplayer.action.";
	private Application app;
	private MusicPlayerService service;
	private PreferenceStore prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppState.reset();
		prefs = PreferenceStore.getInstance(app);
		// The shadow MediaPlayer keeps static state between tests, so it is reset before the media
		// info provider is set again.
		ShadowMediaPlayer.resetStaticState();
		// preparing takes a second, so a failure can come before a song starts
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 1000));
	}

	/**
	 * Builds one Song per entry, with the entry as both id and title, and appends each to the
	 * shared list. Only then does it create the service, so the service starts with the whole
	 * queue. The assertion at the end fails the test if await returns false, that is, if the state
	 * never leaves Retrieving.
	 */
	private void queue(String... entries) throws Exception {
		for (String entry : entries) {
			Song song = new Song();
			song.setId(entry);
			song.setTitle(entry);
			song.setArtist("Hollis Fern");
			// local files are named after their title; the rest are online songs
			if (!entry.contains(" ")) {
				song.setUrl(path(entry));
				song.setSourceType(1);
			}
			PlayerFragment.songs.add(song);
		}
		service = Robolectric.buildService(MusicPlayerService.class).create().get();
		assertTrue(StubServer.await(() -> MusicPlayerService.state != MusicPlayerService.PlaybackState.Retrieving));
	}

	private static String path(String title) {
		return "/sdcard/Music/" + title + ".mp3";
	}

	/**
	 * Sends one action with start id 1, then idles one second of main-looper time. That second
	 * matches the preparation delay set in setUp, so the chosen song is prepared before the
	 * assertions run.
	 */
	private void command(String action) {
		service.onStartCommand(new Intent(ACTION + action), 0, 1);
		prepare();
	}

	private static void prepare() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/**
	 * True only when the service reports Playing and the shadow's data source equals the given
	 * path or URL. Both sides are compared as DataSource objects.
	 */
	private static boolean playing(String url) {
		return MusicPlayerService.state == MusicPlayerService.PlaybackState.Playing
				&& DataSource.toDataSource(url).equals(shadowOf(MusicPlayerService.mediaPlayer).getDataSource());
	}

	/**
	 * Invokes the error listener the service registered on its MediaPlayer, as the platform does
	 * on a playback error.
	 */
	private static void fail(int what, int extra) {
		shadowOf(MusicPlayerService.mediaPlayer).invokeErrorListener(what, extra);
	}

	@Test
	public void skipAndPreviousWrapOnlyWithRepeat() throws Exception {
		queue("A", "B", "C");
		command("PLAY");
		// With repeat off, PREV on the first song stays on A instead of wrapping.
		command("PREV");
		assertTrue(playing(path("A")));

		// With REPEAT_ALL, PREV from A wraps to C, and SKIP from C wraps back to A.
		prefs.setRepeatMode(PlayOrder.REPEAT_ALL);
		command("PREV");
		assertTrue(playing(path("C")));
		command("SKIP");
		assertTrue(playing(path("A")));

		prefs.setRepeatMode(PlayOrder.REPEAT_OFF);
		// playingIndex is set straight to 2, the last song; with repeat off, SKIP is still
		// expected to play A.
		PlayerFragment.playingIndex = 2;
		command("SKIP");
		assertTrue(playing(path("A")));
	}

	@Test
	public void previousAfterPauseStartsTheSong() throws Exception {
		queue("A", "B");
		command("PLAY");
		command("SKIP");
		command("PAUSE");
		// After SKIP to B and then PAUSE, PREV is expected to return to A with the player actually
		// playing, not left paused.
		command("PREV");
		assertTrue(playing(path("A")) && MusicPlayerService.mediaPlayer.isPlaying());
	}

	@Test
	public void finishedSongIsFollowedByTheNextLocalSongOffline() throws Exception {
		// onlineMode is a static; the finally block sets it back to true for later tests.
		AppConfig.onlineMode = false;
		PlayerFragment.autoPlayNext = true;
		try {
			queue("A", "B");
			command("PLAY");
			// A lasts five seconds; then B is prepared
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
			prepare();
			assertTrue(playing(path("B")));
		} finally {
			AppConfig.onlineMode = true;
		}
	}

	@Test
	public void shuffleSetOnTheScreenSkipsAtRandom() throws Exception {
		queue("A", "B", "C");
		command("PLAY");
		// Shuffle is set through the preference store only after PLAY has started.
		prefs.setShuffle(PlayOrder.SHUFFLE_ON);
		int steps = 0;
		// Makes thirty skips over three songs. Each skip must stay in range, and at least one must
		// land somewhere other than (from + 1) % 3; from index 2, that in-order index would be 0.
		for (int i = 0; i < 30; i++) {
			int from = PlayerFragment.playingIndex;
			command("SKIP");
			assertTrue(PlayerFragment.playingIndex >= 0 && PlayerFragment.playingIndex < 3);
			if (PlayerFragment.playingIndex != (from + 1) % 3) {
				steps++;
			}
		}
		assertTrue(steps > 0);
	}

	@Test
	public void failedSongIsSkippedUntilThreeFailuresInARow() throws Exception {
		queue("A", "B", "C", "D");
		command("PLAY");

		// One server-died error on A moves playback on to B.
		fail(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		prepare();
		assertTrue(playing(path("B")));

		// Three more errors with no preparation between them end with playingIndex at 3, the last
		// song. The latest toast is then the text of the string resource.
		fail(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		fail(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		fail(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertEquals(3, PlayerFragment.playingIndex);
		assertEquals(app.getString(R.string.xo267lb2ro_6sq94r3lxoqljonhakroge3p4jlthv), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void streamErrorsRetryTheSongOrItsAlternateUrl() throws Exception {
		queue("A", "B");
		Song a = PlayerFragment.songs.get(0);
		a.setSourceType(2);
		a.setStorageType(1);
		// The shadow MediaPlayer fetches nothing, so these URLs serve only as the data sources the
		// assertions compare.
		a.setUrl("http://127.0.0.1:1/a.mp3");
		a.setAlternateUrl("http://127.0.0.1:1/a-low.mp3");
		command("PLAY");

		// an unknown stream error: the song is stored with stream mode 0 and played again
		fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SYSTEM);
		prepare();
		assertTrue(playing(a.getUrl()));

		// an I/O error: stream mode 2, and the alternate URL is tried
		a.setStorageType(0);
		fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		prepare();
		assertTrue(playing(a.getAlternateUrl()));
		assertEquals(2, a.getStreamFlag());
	}

	@Test
	public void onlineSongThatCannotBeFoundIsSkipped() throws Exception {
		System.setProperty("playeryoutube.api", AppState.offline());
		queue("Paper Boats", "B");
		// PLAY is sent without command's idle. The test first waits for playingIndex to reach 1,
		// then idles so B gets prepared.
		service.onStartCommand(new Intent(ACTION + "PLAY"), 0, 1);

		assertTrue(StubServer.await(() -> PlayerFragment.playingIndex == 1));
		prepare();
		assertTrue(playing(path("B")));
		// showedToast looks at every toast shown, not only the latest. The expected text is the
		// string resource formatted with the song title.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.a_t9vc0gkbbkvgolsl1msyzdawmxh804ftdrww0yz, "Paper Boats")));
	}

	@Test
	public void lostAudioFocusPausesOrDucks() throws Exception {
		queue("A");
		command("PLAY");
		// With true the player keeps playing; with false it pauses and the state becomes Paused.
		service.onAudioFocusLost(true);
		assertTrue(MusicPlayerService.mediaPlayer.isPlaying());
		service.onAudioFocusLost(false);
		assertEquals(MusicPlayerService.PlaybackState.Paused, MusicPlayerService.state);
		assertTrue(!MusicPlayerService.mediaPlayer.isPlaying());
	}

	@Test
	public void onlineSongTheServerDoesNotKnowIsSkipped() throws Exception {
		// StubServer is started before queue, so "Zzqx Nothing" is looked up through it. The song
		// is expected to be skipped in favour of B.
		StubServer.start();
		queue("Zzqx Nothing", "B");
		service.onStartCommand(new Intent(ACTION + "PLAY"), 0, 1);

		assertTrue(StubServer.await(() -> PlayerFragment.playingIndex == 1));
		prepare();
		assertTrue(playing(path("B")));
	}

	@Test
	public void notificationButtonsDriveTheService() throws Exception {
		queue("A", "B");
		command("PLAY");
		// The first posted notification's content view is inflated into a FrameLayout, so its next
		// button can be clicked like an ordinary view.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		View panel = notification.contentView.apply(app, new FrameLayout(app));

		panel.findViewById(R.id.nextNowBtn).performClick();
		// Robolectric records the service start instead of delivering it, so the test passes the
		// SKIP intent to onStartCommand itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ACTION + "SKIP", started.getAction());
		service.onStartCommand(started, 0, 1);
		prepare();
		assertTrue(playing(path("B")));
	}
}
