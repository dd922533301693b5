/*
 * Builds the settings screen in code rather than from a layout: onCreate fills a new preference
 * screen with four check boxes made by check, then installs it. The framework saves a box's state
 * itself when it is tapped, so this class keeps no state and writes nothing.
 */
package com.pririvik.playeryoutube.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.PrefsHelper;

/**
 * The switches kept in the default SharedPreferences under the keys PreferenceStore and
 * PrefsHelper read: shuffle, auto-play, auto-cache and going on with the music after a video.
 */
public class SettingsActivity extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		// A default only counts while its key has no stored value; once a value is stored, a later
		// change to AppConfig.autoPlay or AppConfig.autoCache no longer shows here.
		screen.addPreference(check(PreferenceStore.SHUFFLE, R.string.base_setting_shuffle, PlayOrder.SHUFFLE_OFF));
		screen.addPreference(check(PrefsHelper.AUTO_PLAY, R.string.base_setting_auto_play, AppConfig.autoPlay));
		screen.addPreference(check(PreferenceStore.AUTO_CACHE, R.string.base_setting_auto_cache, AppConfig.autoCache));
		screen.addPreference(check(PreferenceStore.RESUME_AUDIO, R.string.base_setting_resume_audio, false));
		setPreferenceScreen(screen);
	}

	/**
	 * The key is what ties a box to the value the other classes read, so it must match their
	 * constant exactly.
	 */
	private CheckBoxPreference check(String key, int title, boolean value) {
		CheckBoxPreference preference = new CheckBoxPreference(this);
		preference.setKey(key);
		preference.setTitle(title);
		preference.setDefaultValue(value);
		return preference;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate just closes this screen, returning to whatever opened
		// it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
