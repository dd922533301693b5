package com.pririvik.playeryoutube.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.widget.SearchView;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.callback.ToggleCallback;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.config.DurationFormatter;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.gui.SuggestionAdapter;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.PrefsHelper;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.model.AppItem;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.SearchHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.services.ServicesPlay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the screens: the action bar and its title, the app config applied after a fetch, the
 * saved searches behind the search box, the store and share intents, and the broadcasts the
 * screens send. Broadcast values travel in the extra named like the action with VALUE_ in place
 * of ACTION_, which the receivers read.
 */
public class BaseActivity extends SherlockFragmentActivity {
	public static final String ACTION_YOUTUBE = "com.itub.musicyoutube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING";
	public static final String DATA_YOUTUBE_STOP = "com.pririvik.playeryoutube.broadcast.DATA_YOUTUBE_STOP";
	static final String ACTION_VIEW_DRAG = "com.itub.musicyoutube.broadcast.ACTION_VIEW_DRAG";
	public static final String ACTION_UPDATE_PLAYLIST = "com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_PLAYLIST_SONG";
	public static final String ACTION_UPDATE_CACHE = "com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_CACHE";

	/** The config's apps, listed on the more-apps page. */
	public static ArrayList<AppItem> moreApps = new ArrayList<AppItem>();
	/** The list YoutubePActivity was last opened on, shown as its title. */
	public static String libraryName = AppConfig.DEFAULT_LIBRARY_NAME;

	protected Activity context = this;
	protected ActionBar actionBar;
	protected TextView titleText;
	protected String screenTitle;

	protected String configKey = String.valueOf(System.currentTimeMillis());
	protected ArrayList<AppItem> configApps = new ArrayList<AppItem>();
	protected ArrayList<PreferenceStore.Item> items = new ArrayList<PreferenceStore.Item>();
	/** The country saved when items was built, which a pick is compared with. */
	protected String savedId;
	/** The exit dialog's offer; empty texts make the dialog fall back to its own. */
	protected Promo exitPromo = new Promo("", "", "");

	protected SearchView searchView;
	protected SuggestionAdapter suggestionAdapter;

	protected PlaybackHistory selectedPlaylist;
	protected int selectedKind;
	protected Song selectedOnlineSong;

	/** An offer of one of the config's apps: its text, button label and what the button opens. */
	public static class Promo {
		private final String message, buttonLabel, linkTarget;

		Promo(String message, String buttonLabel, String linkTarget) {
			this.message = message;
			this.buttonLabel = buttonLabel;
			this.linkTarget = linkTarget;
		}

		public String getMessage() { return message; }

		public String getButtonLabel() { return buttonLabel; }

		public String getLinkTarget() { return linkTarget; }
	}

	// Action bar and title

	/** The title is shown in titleText, the bar's custom view. */
	protected void initActionBar() {
		actionBar = getSupportActionBar();
		titleText = new TextView(actionBar.getThemedContext());
		titleText.setTextAppearance(actionBar.getThemedContext(), R.style.TextAppearance_Sherlock_Widget_ActionBar_Title);
		actionBar.setCustomView(titleText);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
	}

	protected void setupActionBar() {
		initActionBar();
	}

	protected void updateTitle(String title) {
		actionBar.setTitle(title);
		titleText.setText(title);
	}

	/** Sets the title on the main thread: YoutubePActivity's start phase calls this in the background. */
	protected void setLibraryTitle(final String title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateTitle(title);
			}
		});
	}

	protected void setActionBarTitle(String title) {
		updateTitle(title);
	}

	// The app config (SongParser.parse has set AppConfig's flags and given the apps)

	protected void loadDefaultConfig() {
		configApps = new ArrayList<AppItem>();
		setupFavorites();
		setupHistory();
		setupSearch();
		setupSettings();
	}

	/** Makes sure the favourites playlist the main screen opens exists. */
	protected void setupFavorites() {
		keepList(PreferenceStore.getInstance(context).getFavorites().getName(), 5);
	}

	/** Makes sure the history list the main screen opens exists. */
	protected void setupHistory() {
		keepList(PreferenceStore.getInstance(context).getHistory().getName(), 3);
	}

	private void keepList(String name, int type) {
		for (PlaybackHistory list : SongDatabase.getInstance(context).getPlaylists(type)) {
			if (list.getName().equals(name)) {
				return;
			}
		}
		SongDatabase.getInstance(context).insertPlaylist(new PlaybackHistory(name, name, type, 0, 0, ""));
	}

	/** Loads every saved search into the suggestions. */
	protected void setupSearch() {
		if (searchView != null) {
			showSuggestions("");
		}
	}

	/** The config's apps go to the more-apps page, and its offer to the exit dialog. */
	protected void setupSettings() {
		moreApps = configApps;
		exitPromo = new Promo(AppConfig.promoMessage, AppConfig.promoButton, AppConfig.promoLink);
	}

	// Countries: the picked one is kept by PreferenceStore

	protected void showItemDialog(View.OnClickListener listener) {
		items = buildCountryList();
		DialogHelper.showItemsDialog(context, getString(R.string.base_country), items, listener);
	}

	/** Every country, the saved one marked. */
	protected ArrayList<PreferenceStore.Item> buildCountryList() {
		savedId = PreferenceStore.getInstance(context).getCountry().getId();
		ArrayList<PreferenceStore.Item> list = new ArrayList<PreferenceStore.Item>();
		for (String code : Locale.getISOCountries()) {
			PreferenceStore.Item item = new PreferenceStore.Item(code.toLowerCase(Locale.US),
					new Locale("", code).getDisplayCountry());
			item.setSelected(isAlreadySaved(item.getId()));
			list.add(item);
		}
		return list;
	}

	/** The saved country, which can be removed. */
	protected ArrayList<PreferenceStore.Item> buildDeleteList() {
		ArrayList<PreferenceStore.Item> list = new ArrayList<PreferenceStore.Item>();
		list.add(PreferenceStore.getInstance(context).getCountry());
		return list;
	}

	protected void resetSelection() {
		for (PreferenceStore.Item item : items) {
			item.setSelected(false);
		}
	}

	protected boolean isAlreadySaved(String id) {
		return id.equals(savedId);
	}

	// Opening screens and other apps

	public static void openActivity(Context from, Class<?> screen) {
		from.startActivity(new Intent(from, screen));
	}

	public static void openActivity(Context from, Class<?> screen, Bundle extras) {
		from.startActivity(new Intent(from, screen).putExtras(extras));
	}

	/** The extras the players and the detail screens read; a search (type 5) also as its query. */
	public static Bundle createBundle(int type, String name, String value, int order) {
		Bundle bundle = new Bundle();
		bundle.putInt("type_lib", type);
		bundle.putString("value_name_lib", name);
		bundle.putString("value_lib_selected", value);
		bundle.putInt("order_song_playing", order);
		if (type == 5) {
			bundle.putString("value_query_search", name);
		}
		return bundle;
	}

	/** Opens a store page (a path like "details?id=..."), in the store app or else the browser. */
	public static void openStore(Context from, String path) {
		try {
			from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + path)));
		} catch (ActivityNotFoundException e) {
			from.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + path)));
		}
	}

	protected void rateApp() {
		openStore(context, "details?id=" + getPackageName());
	}

	protected void searchStore(String query) {
		openStore(context, "search?q=" + Uri.encode(query));
	}

	protected void sendFeedback() {
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
				.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		startActivity(Intent.createChooser(mail, getString(R.string.base_feedback)));
	}

	protected void shareApp(String subject, String text) {
		share(context, subject, text);
	}

	public static void share(Context from, String subject, String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		if (subject != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		from.startActivity(Intent.createChooser(send, from.getString(R.string.base_share)));
	}

	/** Ends the playback session and drops the cached files. */
	protected void resetAppData() {
		PrefsHelper.getInstance(context).clearSession();
		File[] files = getCacheDir().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	// Dialogs

	protected void showSleepTimer() {
		BaseFragment.showSleepTimer(context);
	}

	protected void showSleepTimerDialog() {
		showSleepTimer();
	}

	protected void showMessageDialog(String title, String message) {
		showMessage(context, title, message);
	}

	public static void showMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	protected void showRemoveConfirm(ToggleCallback callback) {
		DialogHelper.showDeleteConfirm(context, getString(R.string.base_remove), getString(R.string.base_remove_message),
				callback);
	}

	protected void showOnlineSongInfo(Song song) {
		showMessageDialog(song.getTitle(), song.getArtist() + "\n" + DurationFormatter.format(song.getDuration()));
	}

	/** An online song is played through a search for it. */
	protected void openOnlineSong(Song song) {
		searchSongs(song.getTitle());
	}

	/** A video that still needs a search (source type 10) is searched for. */
	protected void openLocalSong(YoutubeVideo song) {
		searchSongs(song.getTitle());
	}

	/** The YouTube screen, its only caller, overrides it with the selected song's details. */
	protected void showSelectedSongDetails() {
	}

	/** The YouTube screen, its only caller, overrides it with its follow action. */
	protected void followSelectedChannel() {
	}

	protected void loadLibraryAsync() {
		refreshPlaylists();
	}

	// Search

	/** The YouTube screen, its only caller, overrides it with its video search. */
	public void searchSongs(String query) {
	}

	public long saveSearchQuery(String query) {
		return saveSearch(context, query);
	}

	public static long saveSearch(Context context, String query) {
		return SongDatabase.getInstance(context)
				.saveSearch(new SearchHistory(query, String.valueOf(System.currentTimeMillis()), 0));
	}

	protected void closeSearch() {
		if (searchView != null) {
			searchView.setQuery("", false);
			searchView.clearFocus();
			searchView.setIconified(true);
		}
	}

	protected void updateSuggestions(String query) {
		showSuggestions(query);
	}

	/** Offers the saved searches starting with the typed text. */
	public void showSuggestions(String query) {
		suggestionAdapter = suggestions(getSupportActionBar().getThemedContext(), query);
		searchView.setSuggestionsAdapter(suggestionAdapter);
	}

	public static SuggestionAdapter suggestions(Context context, String query) {
		List<SearchHistory> searches = SongDatabase.getInstance(context).getSearches(query);
		MatrixCursor cursor = new MatrixCursor(SuggestionAdapter.COLUMNS);
		for (int i = 0; i < searches.size(); i++) {
			cursor.addRow(new Object[] { i, searches.get(i).getQuery() });
		}
		return new SuggestionAdapter(context, cursor);
	}

	// Broadcasts and services

	public static void send(Context context, String action, String value) {
		context.sendBroadcast(new Intent(action).putExtra(action.replace(".ACTION_", ".VALUE_"), value));
	}

	/** The panel's maximize and minimize, for the player inside it. */
	protected void sendBroadcastAction(String value) {
		send(context, ACTION_VIEW_DRAG, value);
	}

	/**
	 * A player command: the mini player reads it as a value of the YouTube status, the YouTube
	 * screen listens for it as an action of its own.
	 */
	protected void sendAction(String value) {
		sendAction(context, value);
	}

	public static void sendAction(Context context, String value) {
		send(context, ACTION_YOUTUBE, value);
		context.sendBroadcast(new Intent(value));
	}

	protected void refreshPlaylists() {
		send(context, ACTION_UPDATE_PLAYLIST, null);
	}

	protected void refreshSongLists() {
		send(context, ACTION_UPDATE_CACHE, null);
	}

	protected void refreshLibrary() {
		refreshSongLists();
	}

	/** Starts counting the playing time, unless the count runs already. */
	protected void startProgressTick() {
		if (!ServicesPlay.isRunning()) {
			ServicesPlay.serviceMode = AppConfig.serviceMode;
			startService(new Intent(context, ServicesPlay.class));
		}
	}
}
