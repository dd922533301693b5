/*
 * Shared base of the pages: it keeps the selection the song menus act on, builds a hidden header
 * of play-all, shuffle, search, count and sort controls, and forwards the lifecycle to the
 * Facebook UiLifecycleHelper once setupFragment has made it. Playback ends either in an intent to
 * MusicPlayerActivity or YoutubePActivity, or in a static hand-off such as PlayerFragment.songs or
 * SongFragment.currentSong followed by a broadcast. Database writes report through a toast and
 * then a broadcast; ACTION_UPDATE_PLAYLIST makes each ListPageFragment with a view load its rows
 * again. The sleep timer and download receiver are static, one each for every page.
 */
package com.pririvik.playeryoutube.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.widget.SearchView;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.activity.BaseActivity;
import com.pririvik.playeryoutube.activity.MusicDetailActivity;
import com.pririvik.playeryoutube.activity.ArtistDetailActivity;
import com.pririvik.playeryoutube.activity.MusicPlayerActivity;
import com.pririvik.playeryoutube.activity.YoutubePActivity;
import com.pririvik.playeryoutube.callback.ProgressCallback;
import com.pririvik.playeryoutube.callback.SongMenuListener;
import com.pririvik.playeryoutube.callback.StringCallback;
import com.pririvik.playeryoutube.callback.ToggleCallback;
import com.pririvik.playeryoutube.config.DurationFormatter;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.gui.CommentDialog;
import com.pririvik.playeryoutube.gui.SuggestionAdapter;
import com.pririvik.playeryoutube.gui.a.SongAdapter;
import com.pririvik.playeryoutube.gui.a.VideoAdapter;
import com.pririvik.playeryoutube.gui.loadmore.LoadMoreListView;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.i.MusicPlayerService;
import com.pririvik.playeryoutube.listener.ConfirmListener;
import com.pririvik.playeryoutube.model.Album;
import com.pririvik.playeryoutube.model.Artist;
import com.pririvik.playeryoutube.model.Genre;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;
import com.pririvik.playeryoutube.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.function.ToLongFunction;

/**
 * Base of the pages: the state the song menus share, the header the song lists add, the Facebook
 * helper forwarded through the lifecycle, and the library actions. Audio songs play in
 * MusicPlayerActivity from PlayerFragment's queue; videos play in the main screen's mini player
 * (SongFragment.currentSong, started by the YouTube status broadcast).
 */
public class BaseFragment extends SherlockFragment {
	/**
	 * DATA_YOUTUBE_PLAY is the only value sendMediaBroadcast acts on, by pausing the music player;
	 * DATA_UPDATE_QUEUE goes out whenever the queue changes here.
	 */
	static final String DATA_YOUTUBE_PLAY = "com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY";
	static final String DATA_UPDATE_QUEUE = "com.pririvik.playeryoutube.broadcast.DATA_UPDATE_QUEUE";
	static final String ACTION_SONG_STATUS = "com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING";
	static final String ACTION_FULL_SCREEN = "com.pririvik.playeryoutube.broadcast.ACTION_FULL_SCREEN";
	/**
	 * Sent to MusicPlayerService as intent actions: pause when a video starts, stop when the sleep
	 * timer ends.
	 */
	static final String MUSIC_PAUSE = "com.pririvik.playeryoutube.musicplayer.action.PAUSE";
	static final String MUSIC_STOP = "com.pririvik.playeryoutube.musicplayer.action.STOP";
	/** A library type whose queue PlayerFragment keeps as it is given, rather than loading it. */
	static final int QUEUE = 20;
	/**
	 * Indexed by the position picked in base_sleep_choices, so that array must list its choices in
	 * this same order; the 0 at position 0 turns the timer off.
	 */
	static final int[] SLEEP_MINUTES = { 0, 15, 30, 45, 60, 90 };

	/**
	 * Static, so at most one timer runs for the whole app; startSleepTimer cancels the old one
	 * first, and the timer clears this when it finishes.
	 */
	public static SleepTimer sleepTimer;
	/**
	 * Made once, the first time download runs, and registered on the application context, so it
	 * serves every page and stays past the page that made it.
	 */
	private static BroadcastReceiver downloadReceiver;

	/**
	 * Both set to the same attached activity in onAttach.
	 */
	protected Activity activity;
	protected Context context;
	protected LayoutInflater inflater, layoutInflater;
	protected ViewGroup rootContainer, containerView;
	/**
	 * Both hold the class's simple name; logTag tags the Facebook session log lines.
	 */
	protected String logTag = getClass().getSimpleName(), tag = logTag;
	private boolean detailMode;

	/**
	 * uiHelper is made only by setupFragment; each lifecycle forward checks it for null, so a page
	 * that never calls setupFragment never touches the Facebook session.
	 */
	protected UiLifecycleHelper uiHelper, facebookHelper;
	/**
	 * Only logs each session state change.
	 */
	protected Session.StatusCallback sessionCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Logger.log(logTag, "Facebook session " + state);
		}
	};
	/**
	 * Receives the share dialog's result, which uiHelper.onActivityResult routes here, and toasts
	 * success or failure; statusCallback is this same object.
	 */
	protected FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			ToastHelper.showShort(activity, R.string.base_shared);
		}

		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			ToastHelper.showShort(activity, R.string.base_failed);
		}
	}, statusCallback = dialogCallback;

	protected SearchView searchView;
	protected SuggestionAdapter suggestionAdapter;
	/**
	 * Submitting runs search and returns true so the SearchView treats the query as handled; each
	 * text change installs a fresh suggestion adapter and returns false.
	 */
	protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			search(query);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String text) {
			updateSuggestions(text);
			return false;
		}
	};
	protected SearchView.OnSuggestionListener suggestionListener = new SearchView.OnSuggestionListener() {
		@Override
		public boolean onSuggestionSelect(int position) {
			return false;
		}

		@Override
		public boolean onSuggestionClick(int position) {
			// The item is a row of the cursor that updateSuggestions installed. Its column 1 goes
			// back into the box, and submit true fires onQueryTextSubmit, so a suggestion click
			// saves and plays its query like a typed search.
			Cursor cursor = (Cursor) suggestionAdapter.getItem(position);
			searchView.setQuery(cursor.getString(1), true);
			return true;
		}
	};

	/** The header the song lists add on top: play all, shuffle, sorting, count, search. */
	protected View headerView, headerInfoView, playAllView, shuffleView, sortView, placeholderView, titleView,
			loadingView, progressView, filterView;
	/**
	 * Shows the count that updateListView writes.
	 */
	protected TextView countView;
	/**
	 * The three names all point to the one spinner in the header's sort row.
	 */
	protected Spinner sortSpinner, spinner, librarySpinner;

	// What the menus act on
	protected int playlistType, startPosition, viewMode, selectedPosition, selectedIndex, selectedType, menuMode,
			menuType, menuLibType, currentLibType, requestState, requestCode, dialogMode, songMode, selectionMode,
			lastLibraryType, selectedLibType, screenType;
	protected String shareText, dialogTitle, dialogMessage, relatedTitle, searchQuery, lastLibraryValue,
			selectedId, currentId;
	protected Song selectedSong, playingSong;
	protected YoutubeVideo selectedVideo;
	protected ArrayList<Song> searchResults = new ArrayList<Song>();
	/**
	 * selectedHistory starts null, while selectedPlaylist and playlistInfo start as empty
	 * PlaybackHistory objects.
	 */
	protected PlaybackHistory selectedHistory, selectedPlaylist = new PlaybackHistory(), playlistInfo = new PlaybackHistory();
	protected Album selectedAlbum;
	protected Artist selectedArtist;
	protected Genre selectedGenre;
	protected Track selectedItem = new Track(), selectedItemMeta = new Track();
	/**
	 * Replaced by downloadTrack and read by downloadCurrentTrack.
	 */
	protected YoutubeVideo currentTrack;
	/** The list a row tap last handed over, which savePlayInfo plays from. */
	private ArrayList<?> tappedList = new ArrayList<Object>();

	// Lifecycle

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each pair of names is set to the same value.
		this.inflater = layoutInflater = inflater;
		rootContainer = containerView = container;
		// The header is built anew for each view, so the header fields always refer to the newest
		// view's controls.
		buildHeader();
		// Returns the framework default; ListPageFragment calls this for the header and fields,
		// then returns its own inflated layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Builds the header in code: a vertical LinearLayout holding, in order, a placeholder, the
	 * activity title, an info line, a progress bar, the search box, play all, shuffle, the count,
	 * and a row with the sort spinner.
	 */
	private void buildHeader() {
		LinearLayout header = new LinearLayout(activity);
		header.setOrientation(LinearLayout.VERTICAL);
		headerView = header;
		placeholderView = add(header, new View(activity));
		titleView = add(header, text(activity.getTitle()));
		headerInfoView = add(header, text(null));
		progressView = loadingView = add(header, new ProgressBar(activity));
		// The SearchView gets a Sherlock light theme through ContextThemeWrapper, and the listener
		// fields route submits to search and typing to updateSuggestions.
		searchView = add(header, new SearchView(new ContextThemeWrapper(activity, R.style.Theme_Sherlock_Light)));
		searchView.setOnQueryTextListener(queryListener);
		searchView.setOnSuggestionListener(suggestionListener);
		playAllView = add(header, text(getString(R.string.base_play_all)));
		playAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playAllSongs(false);
			}
		});
		shuffleView = add(header, text(getString(R.string.base_shuffle)));
		shuffleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playAllSongs(true);
			}
		});
		countView = add(header, text(null));
		LinearLayout sort = add(header, new LinearLayout(activity));
		sortView = filterView = sort;
		sortSpinner = spinner = librarySpinner = add(sort, new Spinner(activity));
		// The spinner's entries come from base_sort_orders, shown as a dropdown list.
		sortSpinner.setAdapter(ArrayAdapter.createFromResource(activity, R.array.base_sort_orders,
				android.R.layout.simple_spinner_dropdown_item));
		// Starts at 1, so only the placeholder (child 0) stays visible. With nine children,
		// children 1 to 8 are hidden, and the spinner is hidden with its sort row.
		for (int i = 1; i < header.getChildCount(); i++) {
			header.getChildAt(i).setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the view and returns it with its own type, so each header child is added and stored in
	 * one step.
	 */
	private <V extends View> V add(ViewGroup parent, V view) {
		parent.addView(view);
		return view;
	}

	private TextView text(CharSequence text) {
		TextView view = new TextView(activity);
		view.setText(text);
		return view;
	}

	/** The helper the other pages make in onCreateView. */
	protected void setupFragment() {
		uiHelper = new UiLifecycleHelper(activity, sessionCallback);
		// Forwarding starts with onCreate and no saved state; the overrides below forward only
		// after this has run.
		uiHelper.onCreate(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (uiHelper != null) {
			uiHelper.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (uiHelper != null) {
			uiHelper.onPause();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (uiHelper != null) {
			// Passing dialogCallback lets the helper report a share dialog started by post.
			uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (uiHelper != null) {
			uiHelper.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
	}

	// A detail page shown in the main screen's pager goes back to its list

	public void setDetailMode(boolean detailMode) {
		this.detailMode = detailMode;
	}

	public boolean hasBackAction() {
		// Reports only what setDetailMode stored; false until it is called.
		return detailMode;
	}

	// Hand-offs to the players

	protected Bundle buildPlayBundle(int type, String name, String value, int order) {
		// Every hand-off goes through this builder, so each intent carries the same type, name,
		// value and order fields from BaseActivity.createBundle.
		return BaseActivity.createBundle(type, name, value, order);
	}

	protected Bundle buildPlaylistArgs(int type, String name, String value, int order) {
		return buildPlayBundle(type, name, value, order);
	}

	protected void openActivity(Activity from, Class<?> screen, Bundle extras) {
		BaseActivity.openActivity(from, screen, extras);
	}

	/** Opens the music player on the library; PlayerFragment loads its queue or keeps the given one. */
	protected void startPlayer(int type, String name, String value, int order, int playlistType) {
		Bundle extras = buildPlayBundle(type, name, value, order);
		// The playlist type rides in "type_playlist" beside the four bundle fields.
		extras.putInt("type_playlist", playlistType);
		openActivity(activity, MusicPlayerActivity.class, extras);
	}

	protected void playLibrary(int type, String name, String value, int playMode) {
		startPlayer(type, name, value, 0, playMode);
	}

	/** Plays the song picked from the list shown (its row is selectedIndex). */
	protected void playSelection(int type, String name, String value, int playMode) {
		// selectedIndex must be the picked row's place in the list the player will load for this
		// type.
		startPlayer(type, name, value, selectedIndex, playMode);
	}

	/** The list becomes the player's queue (kept as QUEUE, not loaded by type), played from the position, shuffled or not. */
	protected void playSongs(ArrayList<Song> songs, int position, int type, String name, String value, boolean shuffle) {
		// A copy becomes the queue, so later changes to the caller's list don't reach it. The
		// player is always opened as QUEUE, so it plays this list instead of loading one.
		PlayerFragment.songs = new ArrayList<Song>(songs);
		// Saved before the player opens, so the shuffle choice applies to this queue.
		PreferenceStore.getInstance(activity).setShuffle(shuffle);
		startPlayer(QUEUE, name, value, position, playlistType);
	}

	protected void playLibrary(ArrayList<Song> songs, int position, int type, String name, String value, boolean shuffle) {
		playSongs(songs, position, type, name, value, shuffle);
	}

	/** Keeps the tapped list and its ids (the map marks the ids shown). */
	protected void fillSongMap(ArrayList<?> songs, HashMap<String, String> ids) {
		// The list itself is kept, not a copy, so savePlayInfo plays from whatever it holds at
		// that time.
		tappedList = songs;
		ids.clear();
		for (Object song : songs) {
			// Each element must be a Song or a YoutubeVideo, or the cast fails. Equal ids share
			// one key, so the map can hold fewer entries than the list.
			ids.put(song instanceof Song ? ((Song) song).getId() : ((YoutubeVideo) song).getId(), "");
		}
	}

	protected void saveSongs(ArrayList<YoutubeVideo> songs, HashMap<String, String> ids) {
		fillSongMap(songs, ids);
	}

	/** A video of the kept list goes to the mini player, a song to the music player. */
	protected void savePlayInfo(int type, String name, String value, int order, int playlistType) {
		// order must be a valid index into the kept list, or get throws IndexOutOfBoundsException;
		// before any fillSongMap call the list is empty.
		Object song = tappedList.get(order);
		if (song instanceof YoutubeVideo) {
			// A video is only stored for the mini player; nothing is started or broadcast here.
			SongFragment.currentSong = (YoutubeVideo) song;
		} else {
			// A song list is copied into the queue, and the cast takes it as all Songs. The player
			// then opens as QUEUE at the tapped row.
			PlayerFragment.songs = new ArrayList<Song>((ArrayList<Song>) tappedList);
			startPlayer(QUEUE, name, value, order, playlistType);
		}
	}

	protected void playSongAt(int type, String name, String value, int order, int playlistType) {
		savePlayInfo(type, name, value, order, playlistType);
	}

	protected void playOnlineSongs(int type, String name, String value, int order, int playlistType) {
		// The screens set LibraryFragment.playingSongs; the YouTube screen reads its online list.
		YoutubePActivity.onlineSongs = LibraryFragment.playingSongs;
		// order is the row to start from and, with the playlist type, rides in the extras.
		Bundle extras = buildPlayBundle(type, name, value, order);
		extras.putInt("type_playlist", playlistType);
		openActivity(activity, YoutubePActivity.class, extras);
	}

	protected void playVideo(YoutubeVideo video) {
		// The video is stored before the broadcasts so the mini player finds it. The second call
		// pauses the music player.
		SongFragment.currentSong = video;
		sendPlayBroadcast(DATA_YOUTUBE_PLAY);
		sendMediaBroadcast(DATA_YOUTUBE_PLAY);
	}

	/** Plays the selected video or song. */
	protected void playSong() {
		// A selected video wins; selectedSong is played only when selectedVideo is null.
		if (selectedVideo != null) {
			playVideo(selectedVideo);
		} else {
			playNow(selectedSong);
		}
	}

	/** Plays the first row of the list holding the header, which plays the list from there. */
	protected void playAllSongs(boolean shuffle) {
		// Saved even when the list has no rows and nothing plays.
		PreferenceStore.getInstance(activity).setShuffle(shuffle);
		ListView list = headerList();
		// Song rows start after the header views. With 1 header and 10 songs, getCount is 11, so
		// the click goes to position 1. The list's own item listener then plays from that row.
		if (list != null && list.getCount() > list.getHeaderViewsCount()) {
			int first = list.getHeaderViewsCount();
			list.performItemClick(null, first, list.getItemIdAtPosition(first));
		}
	}

	/**
	 * The artist screen has no list holding the header: it plays the songs of the artist its intent
	 * names, the ones addAllToQueue(String) queues, as the library type its caller selected.
	 */
	protected void playAllSongs() {
		if (headerList() != null) {
			playAllSongs(false);
		} else {
			// The artist name from the "value_lib_selected" extra serves as name and value; the
			// songs start at 0, unshuffled.
			String artist = activity.getIntent().getStringExtra("value_lib_selected");
			playSongs(new ArrayList<Song>(SongDatabase.getInstance(activity).getArtistSongs(artist)), 0, selectedLibType,
					artist, artist, false);
		}
	}

	private ListView headerList() {
		// null when the header is not inside a ListView; callers then fall back or do nothing.
		return headerView.getParent() instanceof ListView ? (ListView) headerView.getParent() : null;
	}

	/** The songs of the list holding the header. */
	private ArrayList<Song> listedSongs() {
		ArrayList<Song> songs = new ArrayList<Song>();
		ListView list = headerList();
		// Header positions are visited too, but only Song items are kept, so headers and video
		// rows drop out.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Song) {
				songs.add((Song) list.getItemAtPosition(i));
			}
		}
		return songs;
	}

	// The queue (PlayerFragment.songs)

	/** Adds the songs at the queue's end, or after the song playing. */
	private int queue(List<Song> songs, boolean atEnd) {
		// With 5 songs queued and playingIndex 2, the songs go in at 3, right after the one
		// playing. With playingIndex 4 or more, the index is capped at 5, the end. The insert
		// index is returned for playNow.
		int at = atEnd ? PlayerFragment.songs.size()
				: Math.min(PlayerFragment.playingIndex + 1, PlayerFragment.songs.size());
		PlayerFragment.songs.addAll(at, songs);
		// Each insert is broadcast as DATA_UPDATE_QUEUE on ACTION_YOUTUBE and confirmed with a
		// toast.
		BaseActivity.send(activity, BaseActivity.ACTION_YOUTUBE, DATA_UPDATE_QUEUE);
		ToastHelper.showShort(activity, R.string.base_added_queue);
		return at;
	}

	protected void addToQueue(Song song) {
		queue(Collections.singletonList(song), true);
	}

	protected void addToQueue() {
		addToQueue(selectedSong);
	}

	protected void playNext(Song song) {
		queue(Collections.singletonList(song), false);
	}

	protected void playNow(Song song) {
		// The song is inserted after the one playing and the player opens at that returned index,
		// so it plays at once and the rest of the queue stays.
		startPlayer(QUEUE, song.getTitle(), song.getId(), queue(Collections.singletonList(song), false), playlistType);
	}

	protected void addAllToQueue(boolean atEnd) {
		queue(listedSongs(), atEnd);
	}

	protected void addAllToQueue(String artist) {
		// All of the artist's stored songs go to the end of the queue.
		queue(SongDatabase.getInstance(activity).getArtistSongs(artist), true);
	}

	protected void removeFromQueue(Song song) {
		// Removes the first entry equal to the song, if any; the broadcast, toast and menu
		// dismissal follow either way.
		PlayerFragment.songs.remove(song);
		BaseActivity.send(activity, BaseActivity.ACTION_YOUTUBE, DATA_UPDATE_QUEUE);
		ToastHelper.showShort(activity, R.string.base_removed_queue);
		DialogHelper.dismissMenuDialog();
	}

	/** Videos queue up in the YouTube screen's list. */
	protected void queueSong() {
		// Goes to the YouTube screen's static list; no broadcast is sent.
		YoutubePActivity.topSongs.add(selectedVideo);
		ToastHelper.showShort(activity, R.string.base_added_queue);
	}

	// Broadcasts

	/** A YouTube player command, for the mini player. */
	protected void sendPlayBroadcast(String value) {
		BaseActivity.send(activity, BaseActivity.ACTION_YOUTUBE, value);
	}

	protected void sendBroadcastAction(String value) {
		sendPlayBroadcast(value);
	}

	protected void sendPlayerAction(String value) {
		sendPlayBroadcast(value);
	}

	/** A video starting pauses the music player. */
	protected void sendMediaBroadcast(String value) {
		// Any other value is ignored, so the wrappers below act only for DATA_YOUTUBE_PLAY.
		if (DATA_YOUTUBE_PLAY.equals(value)) {
			activity.startService(new Intent(activity, MusicPlayerService.class).setAction(MUSIC_PAUSE));
		}
	}

	protected void startPlayerService(String value) {
		sendMediaBroadcast(value);
	}

	protected void notifyPlayback(String value) {
		sendMediaBroadcast(value);
	}

	protected void sendServiceAction(String value) {
		sendMediaBroadcast(value);
	}

	/** The YouTube player's state, on the playing-status channel the now-playing bars follow. */
	protected void notifyPlaybackState(String value) {
		// Sent through context, the same activity set in onAttach.
		BaseActivity.send(context, ACTION_SONG_STATUS, value);
	}

	protected void notifyPlayerEvent(String value) {
		notifyPlaybackState(value);
	}

	protected void notifyScreenMode(String value) {
		BaseActivity.send(context, ACTION_FULL_SCREEN, value);
	}

	protected void refreshPlaylists() {
		// ListPageFragment registers for ACTION_UPDATE_PLAYLIST while its view exists, so this
		// reloads every such page on screen.
		BaseActivity.send(activity, BaseActivity.ACTION_UPDATE_PLAYLIST, null);
	}

	protected void refreshTabs() {
		refreshPlaylists();
	}

	protected void notifyPlaylistChanged() {
		refreshPlaylists();
	}

	protected void refreshLibrary() {
		// Sent with no value; download's receiver sends the same action when a download completes.
		BaseActivity.send(activity, BaseActivity.ACTION_UPDATE_CACHE, null);
	}

	protected void refreshContent() {
		refreshLibrary();
	}

	// Lists

	/** Each song's place in the order the lists handed to sortSongs first held it. */
	private final IdentityHashMap<Object, Integer> addedOrder = new IdentityHashMap<Object, Integer>();

	/** Order 1 sorts by title, 2 by duration, 0 puts the songs back as added; any other keeps the list's order. */
	protected <T> ArrayList<T> sortSongs(ArrayList<T> songs, final int order) {
		// Each object gets a place the first time it is seen, keyed by identity, so equal but
		// distinct songs keep separate places; places are never renumbered.
		for (T song : songs) {
			if (!addedOrder.containsKey(song)) {
				addedOrder.put(song, addedOrder.size());
			}
		}
		// Sorts a copy, leaving the caller's list as it was.
		ArrayList<T> sorted = new ArrayList<T>(songs);
		if (order >= 0 && order <= 2) {
			Collections.sort(sorted, new Comparator<T>() {
				@Override
				public int compare(T a, T b) {
					// Say A, B, C were first seen in that order, places 0, 1, 2. Sorting by title
					// may give B, C, A; a later call with order 0 gives A, B, C back. Titles
					// compare ignoring case, and durations ascend.
					return order == 1 ? title(a).compareToIgnoreCase(title(b))
							: order == 2 ? duration(a) - duration(b) : addedOrder.get(a) - addedOrder.get(b);
				}
			});
		}
		return sorted;
	}

	private static String title(Object song) {
		// Only Song and YoutubeVideo are handled; anything else fails the cast.
		return song instanceof Song ? ((Song) song).getTitle() : ((YoutubeVideo) song).getTitle();
	}

	private static int duration(Object song) {
		return song instanceof Song ? ((Song) song).getDuration() : ((YoutubeVideo) song).getDuration();
	}

	/** Gives the songs to the list's adapter and their count to the header. */
	@SuppressWarnings("unchecked")
	protected void updateListView(ListView list, ArrayList<?> songs) {
		ListAdapter adapter = list.getAdapter();
		// A ListView with header views wraps its adapter in HeaderViewListAdapter, so the song
		// adapter is unwrapped before the type checks.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SongAdapter) {
			((SongAdapter) adapter).setSongs((ArrayList<Song>) songs);
		} else if (adapter instanceof VideoAdapter) {
			((VideoAdapter) adapter).setSongs((ArrayList<YoutubeVideo>) songs);
		}
		// Redraws the rows for any BaseAdapter, whichever branch set the songs.
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
		// Shows the size handed in, even when the adapter is neither kind.
		countView.setText(activity.getString(R.string.base_song_count, songs.size()));
	}

	protected void updateListHeader(ListView list, ArrayList<Song> songs) {
		updateListView(list, songs);
	}

	protected void bindSongs(LoadMoreListView list, ArrayList<YoutubeVideo> songs) {
		updateListView(list, songs);
	}

	// Library actions

	/** A favourite is a song with a favourite time. */
	protected void addToFavorites(Song song) {
		// The current time marks the favourite; toggleFavorite counts any time above 0 as a
		// favourite.
		song.setFavoriteTime(System.currentTimeMillis());
		result(SongDatabase.getInstance(activity).update(song), R.string.base_added_favorites);
	}

	protected void toggleFavorite(Song song) {
		if (song.getFavoriteTime() > 0) {
			// The object is cleared as well as the stored favourite, so a later toggle adds it
			// again.
			song.setFavoriteTime(0L);
			result(SongDatabase.getInstance(activity).removeFavorite(song.getId()), R.string.base_removed_favorites);
		} else {
			addToFavorites(song);
		}
	}

	/** Videos are kept as favourites in list 1. */
	protected void favoriteVideo() {
		// The list type is set on the selected video before it is saved.
		selectedVideo.setListType(1);
		result(SongDatabase.getInstance(activity).saveSong(selectedVideo), R.string.base_added_favorites);
	}

	protected void saveToLibrary(Song song) {
		result(SongDatabase.getInstance(activity).insertSongs(new ArrayList<Song>(Collections.singletonList(song))),
				R.string.base_saved);
	}

	protected void removeSong(Song song) {
		result(SongDatabase.getInstance(activity).removeSong(song.getId()), R.string.base_removed);
	}

	/** After a confirmation: the record, and if ticked the file. */
	protected void deleteSong(final Song song) {
		DialogHelper.showDeleteConfirm(activity, getString(R.string.base_delete), getString(R.string.base_delete_message),
				new ToggleCallback() {
					@Override
					public void onConfirm(boolean withFile) {
						// withFile is the tick in the confirmation. The file goes first, then the
						// dialog closes and the song leaves the queue and the database.
						if (withFile) {
							PlayOrder.deleteSongFile(activity, song);
						}
						DialogHelper.dismissConfirm();
						PlayerFragment.songs.remove(song);
						result(SongDatabase.getInstance(activity).deleteSongRecord(song), R.string.base_removed);
					}
				});
	}

	/** Toasts the outcome of a write (a negative id is a failure) and redraws the lists. */
	private void result(long id, int done) {
		// Any id of 0 or more counts as success, and -1 toasts base_failed; the library refresh is
		// broadcast either way.
		ToastHelper.showShort(activity, id > -1 ? done : R.string.base_failed);
		refreshLibrary();
	}

	// Playlists: songs go to the histories (PlaybackHistory), videos to the playlists (type 5)

	protected void addToPlaylist(Song song) {
		pickPlaylist(new ArrayList<Song>(Collections.singletonList(song)));
	}

	protected void addSongToPlaylist() {
		addToPlaylist(selectedSong);
	}

	protected void showPlaylistPicker() {
		addToPlaylist(selectedSong);
	}

	protected void addAllToPlaylist(String artist) {
		pickPlaylist(new ArrayList<Song>(SongDatabase.getInstance(activity).getArtistSongs(artist)));
	}

	/**
	 * The queue (asked for with request code 50), the selected video or the selected song. The player
	 * sets dialog mode 2 for its video and for a queue row's song, so a video is added only when one
	 * is selected.
	 */
	protected void showAddToPlaylistDialog() {
		if (requestCode == 50) {
			// Reset first, so the next call adds a song or video again instead of the whole queue.
			requestCode = 0;
			// A copy of the queue as it stands now.
			pickPlaylist(new ArrayList<Song>(PlayerFragment.songs));
		} else if (dialogMode == 2 && selectedVideo != null) {
			final ArrayList<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
			videos.add(selectedVideo);
			// Videos are offered the type 5 playlists and written with addSongsToPlaylist; songs
			// go to the histories instead.
			pickPlaylist(SongDatabase.getInstance(activity).getPlaylists(5), new ToLongFunction<PlaybackHistory>() {
				@Override
				public long applyAsLong(PlaybackHistory playlist) {
					return SongDatabase.getInstance(activity).addSongsToPlaylist(videos, playlist);
				}
			});
		} else {
			addToPlaylist(selectedSong);
		}
	}

	private void pickPlaylist(final ArrayList<Song> songs) {
		// Songs are offered the histories and written with addSongsToHistory.
		pickPlaylist(SongDatabase.getInstance(activity).getHistories(), new ToLongFunction<PlaybackHistory>() {
			@Override
			public long applyAsLong(PlaybackHistory playlist) {
				return SongDatabase.getInstance(activity).addSongsToHistory(songs, playlist);
			}
		});
	}

	/** Adds to a picked playlist, or to a new one (type 5) named in the picker. */
	private void pickPlaylist(final ArrayList<PlaybackHistory> playlists, final ToLongFunction<PlaybackHistory> add) {
		DialogHelper.showAddToPlaylist(activity, playlists, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the picker shows.
				added(add.applyAsLong(playlists.get(position)));
			}
		}, new ProgressCallback() {
			@Override
			public void onPlaylistCreated(String name, int type) {
				// A new playlist's id is the current time in milliseconds as text, and type comes
				// from the picker. It is inserted before add runs, so the songs go into a stored
				// playlist.
				PlaybackHistory playlist = new PlaybackHistory(String.valueOf(System.currentTimeMillis()), name, type, 0, 0, "");
				SongDatabase.getInstance(activity).insertPlaylist(playlist);
				added(add.applyAsLong(playlist));
			}
		}, 5, "");
	}

	private void added(long id) {
		// Closes the picker, toasts by the same -1 rule, and reloads the list pages.
		DialogHelper.dismissAddToPlaylist();
		ToastHelper.showShort(activity, id > -1 ? R.string.base_added_playlist : R.string.base_failed);
		refreshPlaylists();
	}

	protected void renamePlaylist() {
		editCollection(selectedHistory);
	}

	protected void editCollection(final PlaybackHistory playlist) {
		rename(playlist.getName(), new ToLongFunction<String>() {
			@Override
			public long applyAsLong(String name) {
				// The object is renamed before the write, so it shows the new name even when the
				// write returns -1.
				playlist.setName(name);
				return SongDatabase.getInstance(activity).updatePlaylist(playlist);
			}
		});
	}

	protected void editCollection(final Track item) {
		rename(item.getName(), new ToLongFunction<String>() {
			@Override
			public long applyAsLong(String name) {
				item.setName(name);
				return SongDatabase.getInstance(activity).saveTrack(item);
			}
		});
	}

	/** Renames the playlist with this id, now named dialogMessage. */
	protected void editLibrary(String id) {
		// Looks for the id among the type 5 playlists and opens the rename dialog on a match; with
		// no match nothing happens.
		for (PlaybackHistory playlist : SongDatabase.getInstance(activity).getPlaylists(5)) {
			if (playlist.getId().equals(id)) {
				editCollection(playlist);
			}
		}
	}

	protected void editSong(final Song song) {
		rename(song.getTitle(), new ToLongFunction<String>() {
			@Override
			public long applyAsLong(String title) {
				song.setTitle(title);
				return SongDatabase.getInstance(activity).update(song);
			}
		});
	}

	/** Asks for the new name; save stores it and answers with its result. */
	private void rename(String current, final ToLongFunction<String> save) {
		DialogHelper.showRenameDialog(activity, current, new StringCallback() {
			@Override
			public void onInput(String name) {
				// save changes the object and writes it, and renamed reports the returned id.
				renamed(save.applyAsLong(name));
			}
		});
	}

	private void renamed(long id) {
		DialogHelper.dismissInput();
		// Closes the input, toasts by the -1 rule, and reloads the list pages.
		ToastHelper.showShort(activity, id > -1 ? R.string.base_renamed : R.string.base_failed);
		refreshPlaylists();
	}

	// Opening lists and pages

	protected void openCollection(PlaybackHistory playlist) {
		// Type 2 with the id as value, the same type and value HistoryFragment opens a history
		// with.
		openActivity(activity, MusicDetailActivity.class, buildPlayBundle(2, playlist.getName(), playlist.getId(), 0));
	}

	protected void openCollection(Track item) {
		// Opened as the last library type, with the item's id as value.
		openActivity(activity, ArtistDetailActivity.class, buildPlayBundle(lastLibraryType, item.getName(), item.getId(), 0));
	}

	protected void openCollectionLink(Track item) {
		view(item.getLink());
	}

	protected void openLibrary(String value) {
		// dialogMessage serves as the title, and the value opens under lastLibraryType.
		openActivity(activity, MusicDetailActivity.class, buildPlayBundle(lastLibraryType, dialogMessage, value, 0));
	}

	protected void openSongPage(Song song) {
		view(song.getUrl());
	}

	private void view(String url) {
		// Hands the address to whichever app handles ACTION_VIEW for it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** The songs of the selected song's artist (detail type 1) or album (type 3). */
	protected void showArtistSongs() {
		// relatedTitle is the screen's title, and the selected song's artist is the value.
		openActivity(activity, MusicDetailActivity.class, buildPlayBundle(1, relatedTitle, selectedSong.getArtist(), 0));
	}

	protected void showAlbumSongs() {
		openActivity(activity, MusicDetailActivity.class, buildPlayBundle(3, relatedTitle, selectedSong.getAlbum(), 0));
	}

	protected void showMoreSongs(Song song) {
		// Runs a full search on the artist name, which saves it and plays its matches.
		search(song.getArtist());
	}

	protected void showComments(YoutubeVideo video) {
		new CommentDialog(activity, video).show();
	}

	public void launchApp(String packageName) {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage gives null when the package has no launchable entry; the store
		// then opens at details?id= with the package name.
		if (launch != null) {
			startActivity(launch);
		} else {
			BaseActivity.openStore(activity, "details?id=" + packageName);
		}
	}

	// Sharing

	protected void shareToFacebook() {
		post(shareText);
	}

	protected void showShareDialog() {
		post(dialogMessage);
	}

	/** Through the Facebook share dialog, or to other apps where it can't be shown. */
	private void post(String text) {
		// Needs both the helper from setupFragment and a device that can show the share dialog.
		// Tracking the pending call lets onActivityResult report it to dialogCallback.
		if (uiHelper != null && FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			uiHelper.trackPendingDialogCall(new FacebookDialog.ShareDialogBuilder(activity).setDescription(text)
					.setFragment(this).build().present());
		} else {
			// Falls back to a plain text share with no subject.
			shareText(null, text);
		}
	}

	protected void shareText(String subject, String text) {
		BaseActivity.share(activity, subject, text);
	}

	protected void shareToOthers() {
		shareText(null, shareText);
	}

	protected void showSendDialog() {
		shareText(null, dialogMessage);
	}

	protected void shareSong(Song song) {
		// The title is the subject, and the text is the title followed by the song's url.
		shareText(song.getTitle(), song.getTitle() + " " + song.getUrl());
	}

	protected void shareSong() {
		// The video's title is the subject, and the text is the info DurationFormatter builds from
		// its video id.
		shareText(selectedVideo.getTitle(), DurationFormatter.formatVideoInfo(selectedVideo.getVideoId()));
	}

	protected void shareVideo() {
		shareSong();
	}

	protected void shareItem(Track item) {
		shareText(item.getName(), item.getName() + " " + item.getLink());
	}

	protected void shareByName(String name) {
		shareText(name, name);
	}

	// Files

	/** Downloads an http(s) address into the music folder; lists redraw when the download is done. */
	private void download(String title, String url) {
		// The receiver is registered even when the address turns out not to be a network one.
		if (downloadReceiver == null) {
			downloadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Every completed download, whichever started it, broadcasts
					// ACTION_UPDATE_CACHE.
					BaseActivity.send(context, BaseActivity.ACTION_UPDATE_CACHE, null);
				}
			};
			activity.getApplicationContext().registerReceiver(downloadReceiver,
					new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		// isNetworkUrl accepts http and https addresses; anything else queues nothing and toasts
		// base_failed.
		boolean web = URLUtil.isNetworkUrl(url);
		if (web) {
			((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(
					Uri.parse(url)).setTitle(title).setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, title));
		}
		ToastHelper.showShort(activity, web ? R.string.base_download_started : R.string.base_failed);
	}

	protected void downloadSong(Song song) {
		download(song.getTitle(), song.getUrl());
	}

	protected void downloadSong() {
		download(selectedVideo.getTitle(), selectedVideo.getUrl());
	}

	protected void downloadCurrentTrack() {
		download(currentTrack.getTitle(), currentTrack.getUrl());
	}

	/** The track to fetch becomes the current one. */
	private void downloadTrack(String title, String url) {
		// A new YoutubeVideo holding only the title and url replaces currentTrack, then downloads
		// like any other.
		currentTrack = new YoutubeVideo();
		currentTrack.setTitle(title);
		currentTrack.setUrl(url);
		downloadCurrentTrack();
	}

	protected void downloadVideo(Song song) {
		downloadTrack(song.getTitle(), song.getUrl());
	}

	protected void downloadCollection(Track item, boolean video) {
		// A video goes through currentTrack; otherwise the link downloads directly.
		if (video) {
			downloadTrack(item.getName(), item.getLink());
		} else {
			download(item.getName(), item.getLink());
		}
	}

	/** A local song's file becomes the ringtone, where the app may write the settings. */
	protected void setAsRingtone(Song song) {
		File file = new File(song.getPath());
		// A missing file never reaches RingtoneManager and toasts base_failed.
		boolean set = file.exists();
		try {
			if (set) {
				RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, Uri.fromFile(file));
			}
		} catch (SecurityException e) {
			set = false;
		}
		ToastHelper.showShort(activity, set ? R.string.base_ringtone_set : R.string.base_failed);
	}

	// Dialogs

	protected void showMessageDialog(String title, String message) {
		BaseActivity.showMessage(activity, title, message);
	}

	protected void showInfoDialog(String title, String message) {
		showMessageDialog(title, message);
	}

	protected void showInfo(String title, String message) {
		showMessageDialog(title, message);
	}

	protected void showSongInfo(Song song) {
		// The message lists artist, album and formatted duration on separate lines.
		showMessageDialog(song.getTitle(), song.getArtist() + "\n" + song.getAlbum() + "\n"
				+ DurationFormatter.format(song.getDuration()));
	}

	protected void showSongInfo() {
		showSongInfo(selectedSong);
	}

	protected void showDetails(YoutubeVideo video) {
		// The message is the formatted duration, then the info built from the video id.
		showMessageDialog(video.getTitle(), DurationFormatter.format(video.getDuration()) + "\n"
				+ DurationFormatter.formatVideoInfo(video.getVideoId()));
	}

	/** More actions on the selected video (a video has no file to make a ringtone of); a pick closes the menu. */
	protected void showMoreOptions() {
		// Each pick closes the menu before it shares or downloads the selected video.
		DialogHelper.showSongOptions(activity, selectedVideo.getTitle(), 3, new SongMenuListener() {
			@Override
			public void onShare() {
				DialogHelper.dismissMenu();
				shareSong();
			}

			@Override
			public void onDownload() {
				DialogHelper.dismissMenu();
				downloadSong();
			}
		});
	}

	protected void showConfirmDialog(ToggleCallback callback) {
		DialogHelper.showConfirm(activity, getString(R.string.base_confirm), getString(R.string.base_confirm_message), callback);
	}

	protected void showConfirmDialog(final ConfirmListener listener, String title, String message) {
		DialogHelper.showConfirmDialog(activity, title, message, true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirming button's click reaches the listener.
				listener.onConfirm();
			}
		});
	}

	protected void showToggleDialog(ToggleCallback callback) {
		showConfirmDialog(callback);
	}

	protected void showToggle(ToggleCallback callback) {
		showConfirmDialog(callback);
	}

	protected void showDeleteConfirm(ToggleCallback callback, String title, String message) {
		DialogHelper.showDeleteConfirm(activity, title, message, callback);
	}

	protected void showDeleteDialog(ToggleCallback callback) {
		showDeleteConfirm(callback, getString(R.string.base_delete), getString(R.string.base_delete_message));
	}

	protected void confirmRemove(ToggleCallback callback) {
		showDeleteConfirm(callback, getString(R.string.base_remove), getString(R.string.base_remove_message));
	}

	// Search

	/** Plays the saved songs matching the query (library type 5). */
	public void search(String query) {
		saveQuery(query);
		// The query is saved first, then the player opens with library type 5, the query as name
		// and "0" as value.
		startPlayer(5, query, "0", 0, playlistType);
	}

	protected void saveQuery(String query) {
		BaseActivity.saveSearch(activity, query);
	}

	protected void updateSuggestions(String query) {
		// A fresh adapter for each change, which the suggestion click reads rows from.
		suggestionAdapter = BaseActivity.suggestions(activity, query);
		searchView.setSuggestionsAdapter(suggestionAdapter);
	}

	// Sleep timer

	protected void showSleepTimer() {
		showSleepTimer(activity);
	}

	protected void showTimerDialog() {
		showSleepTimer();
	}

	protected void showSleepTimerDialog() {
		showSleepTimer();
	}

	/** Picks the minutes after which playback stops, or turns the timer off. */
	public static void showSleepTimer(final Activity activity) {
		// The dialog's items are base_sleep_choices, whose positions index SLEEP_MINUTES.
		new AlertDialog.Builder(activity).setTitle(R.string.base_sleep_timer)
				.setItems(R.array.base_sleep_choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Position 2 gives 30 minutes, 30 × 60000 = 1,800,000 ms; position 0 gives
						// 0 and turns the timer off. The application context lets the timer
						// outlive this activity.
						startSleepTimer(activity.getApplicationContext(), SLEEP_MINUTES[which] * 60000L);
						// The toast repeats the chosen label from the same array and position.
						ToastHelper.showShortText(activity, activity.getResources().getStringArray(R.array.base_sleep_choices)[which]);
					}
				}).show();
	}

	/** A running timer is replaced; 0 turns it off. */
	static void startSleepTimer(Context context, long millis) {
		if (sleepTimer != null) {
			// Any running timer is cancelled first, so at most one counts down.
			sleepTimer.cancel();
			sleepTimer = null;
		}
		// A zero or negative time leaves no timer.
		if (millis > 0) {
			sleepTimer = new SleepTimer(context, millis);
			sleepTimer.start();
		}
	}

	/** Counts down, then stops the music player and the YouTube players. */
	public static class SleepTimer extends CountDownTimer {
		private final Context context;
		private long remaining;

		SleepTimer(Context context, long millis) {
			// Ticks once a second, which keeps remaining current to about a second.
			super(millis, 1000);
			this.context = context;
			remaining = millis;
		}

		@Override
		public void onTick(long millisLeft) {
			remaining = millisLeft;
		}

		@Override
		public void onFinish() {
			remaining = 0;
			// Cleared first, so a new timer can start; the music service then stops and the
			// YouTube players are sent their stop action.
			sleepTimer = null;
			context.startService(new Intent(context, MusicPlayerService.class).setAction(MUSIC_STOP));
			BaseActivity.sendAction(context, BaseActivity.DATA_YOUTUBE_STOP);
		}

		/** In seconds. */
		public long getRemainingTime() {
			// Whole seconds, rounded down: 90,500 ms left gives 90.
			return remaining / 1000;
		}
	}
}
