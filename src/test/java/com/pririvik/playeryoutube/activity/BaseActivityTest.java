/*
 * Robolectric tests of BaseActivity. One checks that its broadcast helpers reach receivers
 * registered for the matching actions and carry the expected values. The other checks that a
 * parsed config fills the more-apps list and the exit promo.
 */
package com.pririvik.playeryoutube.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Looper;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.receiver.DragReceiver;
import com.pririvik.playeryoutube.receiver.JukeboxReceiver;
import com.pririvik.playeryoutube.receiver.YoutubeStatusReceiver;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private static final String I = "com.itub.musicyoutube.broadcast.";
	private static final String STOP = "com.pririvik.playeryoutube.broadcast.DATA_YOUTUBE_STOP";

	private BaseActivity activity;
	private final ArrayList<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Reset runs before the activity is built, so static lists, players and singletons left by
		// earlier tests don't affect this one.
		AppState.reset();
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@Test
	public void panelStateAndStopReachTheirReceivers() {
		register(new DragReceiver(callback("drag")), I + "ACTION_VIEW_DRAG");
		register(new YoutubeStatusReceiver(callback("youtube")), I + "ACTION_STATUS_YOUTUBE_PLAYING");
		// The YouTube screen listens for the stop as an action of its own.
		register(new JukeboxReceiver(callback("jukebox")), STOP);
		activity.sendBroadcastAction(I + "DATA_VIEW_MAXIMIZE");
		activity.sendAction(STOP);
		// Registered receivers get broadcasts through the main looper, so it must run before heard
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The drag receiver's extra is the sent name. The status receiver's extra is the stop
		// action, and the jukebox receiver, which reads the action itself, gets STOP. The list
		// also fixes the order of delivery.
		assertEquals(Arrays.asList("drag " + I + "DATA_VIEW_MAXIMIZE", "youtube " + STOP, "jukebox " + STOP), heard);
	}

	private void register(BroadcastReceiver receiver, String action) {
		activity.registerReceiver(receiver, new IntentFilter(action));
	}

	/**
	 * Each value is prefixed with the receiver's name, so one list records which receiver heard
	 * what, and in what order.
	 */
	private ReceiverCallback callback(final String name) {
		return new ReceiverCallback() {
			@Override
			public void onAction(String value) {
				heard.add(name + " " + value);
			}
		};
	}

	@Test
	public void theConfigsAppsGoToTheMoreAppsPageAndItsOfferToTheExitDialog() {
		activity.configApps = SongParser.parse("{\"moreApps\":[{\"name\":\"Radio\",\"packageName\":\"org.radio\"}],"
				+ "\"nowPlaying\":{\"message\":\"Try Radio\",\"buttonLabel\":\"Open\",\"linkTarget\":\"org.radio\"}}");
		// configApps must be set before setupSettings, which reads it to fill moreApps and the
		// exit promo.
		activity.setupSettings();
		assertEquals(activity.configApps, BaseActivity.moreApps);
		assertEquals("Try Radio", activity.exitPromo.getMessage());
		assertEquals("Open", activity.exitPromo.getButtonLabel());
		assertEquals("org.radio", activity.exitPromo.getLinkTarget());
	}
}
