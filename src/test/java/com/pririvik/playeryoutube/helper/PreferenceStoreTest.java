/*
 * Checks PreferenceStore's saved country and PrefsHelper's auto-play flag and player state, both
 * kept in the app's preferences under Robolectric. setUp calls AppState.reset before each test.
 */
package com.pririvik.playeryoutube.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppState.reset();
	}

	@Test
	public void thePickedCountryIsAnsweredUntilItIsRemoved() {
		PreferenceStore store = PreferenceStore.getInstance(context);
		// One saved item answers three getters: its code is the country code and the top category
		// id, and its name is the region name.
		store.saveSelectedItem(new PreferenceStore.Item("de", "Germany"));
		assertEquals("de", store.getCountry().getCode());
		assertEquals("Germany", store.getRegion().getName());
		assertEquals("de", store.getTopCategory().getId());

		// Removing a different item keeps Germany; removing the saved one makes the country fall
		// back to the code us.
		store.removeItem(new PreferenceStore.Item("fr", "France"));
		assertEquals("de", store.getCountry().getCode());
		store.removeItem(new PreferenceStore.Item("de", "Germany"));
		assertEquals("us", store.getCountry().getCode());
	}

	@Test
	public void prefsHelperKeepsAutoPlayAndThePlayerState() {
		PrefsHelper.getInstance(context).setAutoPlay(true);
		// The static flag is cleared by hand, so loadConfig has to restore it from what
		// setAutoPlay stored.
		AppConfig.autoPlay = false;
		PrefsHelper.getInstance(context).loadConfig();
		assertTrue(AppConfig.autoPlay);
		// After stopPlayback(false), loadConfig is expected to read auto-play as off.
		PrefsHelper.getInstance(context).stopPlayback(false);
		PrefsHelper.getInstance(context).loadConfig();
		assertFalse(AppConfig.autoPlay);

		PrefsHelper.getInstance(context).save(AppConfig.PAUSED_STATE);
		// The default shared preferences are read directly to see what save wrote under
		// YOUTUBE_STATE_KEY, and then to see that remove deleted it.
		assertEquals(AppConfig.PAUSED_STATE, PreferenceManager.getDefaultSharedPreferences(context)
				.getString(AppConfig.YOUTUBE_STATE_KEY, null));
		PrefsHelper.getInstance(context).remove(AppConfig.YOUTUBE_STATE_KEY);
		assertNull(PreferenceManager.getDefaultSharedPreferences(context)
				.getString(AppConfig.YOUTUBE_STATE_KEY, null));
	}
}
