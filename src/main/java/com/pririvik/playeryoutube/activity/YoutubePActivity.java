/*
 * Hosts a YouTube player over five tabbed song lists and plays one list entry at a time. Startup
 * runs in a fixed order. initViews starts initListener, which finds the views and builds the
 * adapters, then attaches them and adds the tabs. It then starts songsLoadListener, which fills
 * the list chosen by the launching intent and calls playSelectedPosition. Which list and index
 * play is decided by currentMode plus one index field per list, and the next/previous buttons,
 * video end and shuffle/repeat all move those same fields. Several song lists are static and
 * shared: dialogs fill pendingSongs, and a row click copies it into favoriteSongs or topSongs
 * before playing.
 */
package com.pririvik.playeryoutube.activity;

import android.app.LocalActivityManager;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.callback.MenuActionListener;
import com.pririvik.playeryoutube.callback.ProgressCallback;
import com.pririvik.playeryoutube.callback.SongMenuListener;
import com.pririvik.playeryoutube.callback.SongMoreActionListener;
import com.pririvik.playeryoutube.callback.StateCallback;
import com.pririvik.playeryoutube.callback.StringCallback;
import com.pririvik.playeryoutube.callback.ToggleCallback;
import com.pririvik.playeryoutube.config.ApiConfig;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.config.DurationFormatter;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.fragment.PlayerFragment;
import com.pririvik.playeryoutube.gui.BottomDialog;
import com.pririvik.playeryoutube.gui.CommentDialog;
import com.pririvik.playeryoutube.gui.HistoryDialog;
import com.pririvik.playeryoutube.gui.SongListDialog;
import com.pririvik.playeryoutube.gui.SuggestionAdapter;
import com.pririvik.playeryoutube.gui.a.SongAdapter;
import com.pririvik.playeryoutube.gui.a.VideoAdapter;
import com.pririvik.playeryoutube.gui.loadmore.LoadMoreListView;
import com.pririvik.playeryoutube.helper.Analytics;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.PrefsHelper;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.SearchHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;
import com.pririvik.playeryoutube.receiver.JukeboxReceiver;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.task.ScanTask;
import com.pririvik.playeryoutube.util.FormatUtils;
import com.pririvik.playeryoutube.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plays the videos that were searched, picked from a list or added to and removed from the favorites,
 * using the YouTube Android Player API.
 */
public class YoutubePActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
		TextView.OnEditorActionListener, YouTubePlayer.OnFullscreenListener,
		YouTubePlayer.OnInitializedListener {

	/**
	 * Songs listed in the "Songs" tab. loadTopYoutube replaces this list from the database. In
	 * mode 0 the entry is not played directly: its fields build a search, and a search result is
	 * played.
	 */
	public static ArrayList<Song>             onlineSongs                   = new ArrayList<>();

	/**
	 * Backs the Favorite tab. It holds whichever collection (playlist, favorites, marked or
	 * history) was last applied, and favoriteMode records which one. Removals use the row index,
	 * so this list and favoriteAdapter must stay in the same order.
	 */
	public static ArrayList<YoutubeVideo>     favoriteSongs                 = new ArrayList<>();

	/**
	 * Shared backing list for the history dialog, the search bottom sheet and the top/trend
	 * dialogs. It is cleared before each dialog opens. When a row is picked, it is copied into
	 * favoriteSongs or topSongs and then cleared again.
	 */
	public static ArrayList<YoutubeVideo>     pendingSongs                  = new ArrayList<>();

	/**
	 * Backs the Most Popular tab for search, top, trend and channel feeds. Paging appends to it,
	 * and its size is the offset for the next request.
	 */
	public static ArrayList<YoutubeVideo>     topSongs                      = new ArrayList<>();

	/** The ids of the songs already in the top list */
	public static HashMap<String, String>     addedSongIds                  = new HashMap<>();

	public static ArrayList<YoutubeVideo>     songBuffer                    = new ArrayList<>();

	/** The play state */
	public static int                         playerState                   = PlayOrder.STATE_STOPPED;

	/** Whether {@code YoutubePActivity} is active or not */
	public static boolean                     isVisible                     = false;

	/** Whether the main screen's mini player (fragment.YoutubeFragment) is resumed */
	public static boolean                     isYoutubeVisible              = false;

	/** Whether PlayerFragment's YouTube player is open */
	public static boolean                     isPlayerOpen                  = false;

	/** The layout that contains the playback control panel */
	private RelativeLayout                    playbackControlLayout;

	/**
	 * Its background is switched to black in enterFullscreen and back to light in exitFullscreen.
	 */
	private RelativeLayout                    rootLayout;

	private YouTubePlayerSupportFragment      playerFragment;

	private LinearLayout                      youtubeLayout;

	/**
	 * Stays null until onInitializationSuccess. playCurrentSong checks it and sets
	 * pendingVideoLoad instead of playing, so a song picked before the player is ready still
	 * starts once it is.
	 */
	private YouTubePlayer                     youtubePlayer;

	/**
	 * Created in initListener.onLoad. It collects seek and playlist events through logEvent.
	 */
	private StringBuilder                     logBuilder;

	private ImageButton                       playButton;

	private ImageButton                       nextButton;

	private ImageButton                       prevButton;

	private ImageButton                       shuffleButton;

	private ImageButton                       repeatButton;

	private TabHost                           tabHost;

	private TabHost.TabSpec                   favoriteTab;

	private TabHost.TabSpec                   popularTab;

	private TabHost.TabSpec                   relatedTab;

	private TabHost.TabSpec                   authorTab;

	private TabHost.TabSpec                   songsTab;

	private PlaylistListener                  playlistListener;

	private PlayerStateListener               playerStateListener;

	private PlaybackListener                  playbackListener;

	private int                               selectedPosition;

	/**
	 * Only carried across recreation by onSaveInstanceState and onRestoreInstanceState.
	 */
	private String                            selectedId;

	/** The current playing song */
	private YoutubeVideo                      currentSong;

	public SuggestionAdapter                  suggestionAdapter;

	protected ScanTask                        libraryTask;

	private CommentDialog                     songInfoDialog;

	private int                               screenMode;

	/**
	 * The song the song menu acts on. The more buttons and showCurrentSongMenu set it.
	 * Add-to-favorites, mark, follow-channel, delete and add-to-playlist all read it.
	 */
	private YoutubeVideo                      selectedSong;

	/**
	 * Assigned first thing in initViews. Every listener uses it as the Context, so none of them
	 * may run before initViews.
	 */
	private YoutubePActivity                  activity;

	private ListView                          favoriteListView;

	private ListView                          onlineListView;

	private LoadMoreListView                  relatedListView;

	private LoadMoreListView                  authorListView;

	private LoadMoreListView                  topListView;

	private SearchView                        searchView;

	/**
	 * Each load creates a new ScanTask, because an AsyncTask-style task can run only once.
	 */
	private ScanTask                          songsLoadTask;

	private ScanTask                          initLoadTask;

	private ScanTask                          playLoadTask;

	/**
	 * Every dialog field is replaced each time its dialog is shown, and the previous dialog is
	 * dismissed first, so at most one of each kind is open.
	 */
	private HistoryDialog                     historyDialog;

	private BottomDialog                      bottomDialog;

	private SongListDialog                    songListDialog;

	/**
	 * Registered in registerJukeboxReceiver and unregistered in onDestroy.
	 */
	private JukeboxReceiver                   jukeboxReceiver;

	/** The start time for the time measurement logs */
	private long                              startTime;

	/** The tab selected */
	private int                               tabType                       = 2;

	private YoutubeVideo                      lastSong                      = null;

	/**
	 * The followed channel the channel menu acts on. channelMoreClickListener picks it from
	 * followedChannels.
	 */
	private Track                             selectedChannel               = new Track();

	private ArrayList<YoutubeVideo>           relatedSongs                  = new ArrayList<>();

	private ArrayList<YoutubeVideo>           authorSongs                   = new ArrayList<>();

	private ArrayList<YoutubeVideo>           searchResults                 = new ArrayList<>();

	private ArrayList<Track>                  followedChannels              = new ArrayList<>();

	/**
	 * Handed to SongListDialog with each top/trend dialog and cleared when a new one opens.
	 * applyPendingToPopular copies it into addedSongIds, so later page loads skip videos already
	 * shown.
	 */
	public HashMap<String, String>            tagMap                        = new HashMap<>();

	private ArrayList<String>                 tokenList                     = new ArrayList<>();

	/**
	 * Reloaded from the database before each playlist dialog. Row tags are indexes into this list,
	 * so the reload must happen before the dialog shows.
	 */
	private ArrayList<PlaybackHistory>        playlists                     = new ArrayList<>();

	private VideoAdapter                      relatedAdapter                = null;

	private VideoAdapter                      authorAdapter                 = null;

	private VideoAdapter                      favoriteAdapter               = null;

	private VideoAdapter                      topAdapter                    = null;

	private SongAdapter                       onlineAdapter                 = null;

	/** The index of selected position in the online list */
	public int                                songIndex                     = 0;

	/** The index of selected position in the search results */
	public int                                searchIndex                   = 0;

	/** The dialog type */
	protected int                             dialogType                    = 0;

	/** The lib type */
	private int                               libType                       = 0;

	/**
	 * Id of the playlist or channel to load. It comes from the intent extras or from a playlist or
	 * channel pick.
	 */
	private String                            libValue                      = "0";

	/** The name of category lib */
	private String                            libName                       = "0";

	/** The query to search for video */
	public String                             searchValue                   = "";

	/** The playlist type */
	public int                                playlistType                  = 3;

	/** The index of selected position in related list */
	public int                                relatedIndex                  = 0;

	/** The index of selected position in author list */
	public int                                authorIndex                   = 0;

	/** The index of selected position in favorite list */
	public int                                favoriteIndex                 = 0;

	/** The index of selected position in top youtube list */
	public int                                topIndex                      = 0;

	/**
	 * Chooses the list and index that playSelectedPosition, the index steppers and
	 * updateListSelection use. 0 is online, 2/7/12/14 are the favorite tab, 3 is author, 20 is
	 * related, and 5/11/13/15 are the top list.
	 */
	public int                                currentMode                   = 2;

	/**
	 * Which collection the favorite tab holds. libraryItemClickListener uses it to restore the
	 * subtitle when a row there is clicked.
	 */
	public int                                favoriteMode                  = 7;

	/**
	 * Which feed the top list holds. It selects the subtitle on row clicks, and in
	 * applyPendingToPopular it selects which dialog to dismiss: 5 means the bottom sheet.
	 */
	public int                                subMode                       = 11;

	/**
	 * Derived from the clicked row's list type and handed to the song menu. actionCallback later
	 * switches on it to choose which stored list to remove from.
	 */
	public int                                actionType                    = 3;

	/** The default tag for author list */
	private String                            authorTag                     = "Author";

	/** The default tag for related list */
	private String                            relatedTag                    = "Relate";

	/** The query to search for video */
	private String                            searchQuery                   = "";

	/** The title of the selected playlist */
	private String                            libTitle                      = "";

	/** The title of the selected channel */
	private String                            libValueTitle                 = "";

	/** The offset param for request api */
	private int                               pageOffset                    = 0;

	/** The list that loads more items */
	private int                               listMode                      = 5;

	/**
	 * Offset for the top, trend and channel requests. Each load sets it to topSongs.size() first,
	 * so the next page follows the songs already held.
	 */
	int                                       loadOffset                    = 0;

	int                                       defaultLimit                  = AppConfig.DEFAULT_LIMIT;

	boolean                                   autoLoad                      = false;

	boolean                                   autoFetch                     = true;

	boolean                                   isLoading                     = false;

	int                                       retryCount                    = 0;

	private boolean                           isPlayingSong                 = false;

	/** The flag to hide the control panel */
	private boolean                           controlsHidden                = false;

	/** The flag to retry the search once with another query */
	private boolean                           retryEnabled                  = true;

	private boolean                           isOnlineMode                  = false;

	private boolean                           searchActive                  = false;

	/**
	 * Set when the top feed is the start list. The first successful response plays
	 * topSongs[topIndex] and clears the flag, so later pages do not restart playback.
	 */
	private boolean                           pendingPlayTop                = false;

	/**
	 * Same as pendingPlayTop, but for the trending feed loaded by loadMoreTrend.
	 */
	private boolean                           pendingPlayTrend              = false;

	/**
	 * Set by a followed-channel pick, so that the first page of that channel's videos starts at
	 * its first entry.
	 */
	private boolean                           pendingPlayChannel            = false;

	/**
	 * Tells createPlaylist where it was called from. True means the create dialog, and the
	 * playlist list is reopened. False means the add-to-playlist dialog, and that dialog is
	 * rebuilt.
	 */
	private boolean                           addFromLibrary                = false;

	private long                              lastTickTime                  = 0L;

	private long                              lastSeekTime                  = 0L;

	private int                               pageIndex                     = 0;

	private int                               savedPageIndex                = 0;

	private String                            pageToken                     = "";

	private String                            savedPageToken                = "";

	/**
	 * Next-page token for the search-results feed in the top list. An online-song search (type 0)
	 * resets it to "".
	 */
	private String                            topNextToken                  = "";

	/**
	 * Next-page token for the related list. loadRelated resets it when the current video changes.
	 */
	private String                            relatedNextToken              = "";

	/**
	 * Next-page token shared by the author list and the channel feed in loadChannelVideos.
	 */
	private String                            authorNextToken               = "";

	/**
	 * Chooses which set of fullscreen flags onInitializationSuccess adds.
	 */
	private boolean                           fullscreenAllowed             = false;

	/**
	 * First stage of startup. onLoad finds the views and builds the adapters, and onPostLoad wires
	 * them into the tabs and starts the song load. onPostLoad depends on everything onLoad sets
	 * up.
	 */
	private LoadStateCallback                 initListener                  = new LoadStateCallback() {

		@Override
		public void onStart() {
			Logger.info("PlayerYoutube", "start scan media");
		}

		@Override
		public void onLoad() {
			// The layout was set in onCreate before this task started, so every id lookup here
			// finds its view.
			playbackControlLayout = (RelativeLayout) findViewById(R.id.playbackControl);
			rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

			// The three paging lists share loadMoreListener. SongLoadTask picks the list to page
			// from listMode, not from the view that asked.
			relatedListView = (LoadMoreListView) findViewById(R.id.songListViewRelate);
			relatedListView.setOnItemClickListener(relatedItemClickListener);
			relatedListView.setOnLoadMoreListener(loadMoreListener);

			authorListView = (LoadMoreListView) findViewById(R.id.songListViewAuthor);
			authorListView.setOnItemClickListener(authorItemClickListener);
			authorListView.setOnLoadMoreListener(loadMoreListener);

			favoriteListView = (ListView) findViewById(R.id.songListViewFavorite);
			favoriteListView.setOnItemClickListener(libraryItemClickListener);

			onlineListView = (ListView) findViewById(R.id.songOnlineListView);
			onlineListView.setOnItemClickListener(onlineItemClickListener);

			topListView = (LoadMoreListView) findViewById(R.id.songListViewTopYoutube);
			topListView.setOnItemClickListener(topListItemClickListener);
			topListView.setOnLoadMoreListener(loadMoreListener);

			// Portrait is the starting orientation. The player's orientation flags take over when
			// it goes fullscreen.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			screenMode = 4;

			logBuilder = new StringBuilder();

			youtubeLayout = (LinearLayout) findViewById(R.id.youtubeLayout);

			// The player listeners are created here and attached to the player in
			// onInitializationSuccess.
			playlistListener = new PlaylistListener();
			playerStateListener = new PlayerStateListener();
			playbackListener = new PlaybackListener();

			setPlaybackReady(false);

			// setupAdapters reads the intent extras first, so libType is known when the adapters
			// get their list type.
			setupAdapters();
		}

		@Override
		public void onPostLoad() {
			// Tabs are added only after the adapters are set. selectTab addresses tab widget
			// children by position, so it must run after addTabs.
			setAdapters();
			addTabs();

			tabHost.setVisibility(View.VISIBLE);

			// tabType is still its default of 2 here, so the favorite tab shows until the song
			// load picks the real tab.
			selectTab(tabType);

			updateShuffleRepeatIcons();

			BaseActivity.libraryName = libName;

			// This call also starts songsLoadTask, which chains into the first playback.
			registerJukeboxReceiver();
		}
	};

	/**
	 * Each scroll-to-end starts a new SongLoadTask. The list view stays in its loading state until
	 * the request calls onLoadMoreComplete.
	 */
	private LoadMoreListView.OnLoadMoreListener loadMoreListener            = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			new SongLoadTask().execute();
		}
	};

	/** Set when a video has to be loaded once the player is initialized */
	private boolean                           pendingVideoLoad              = false;

	/**
	 * Second stage of startup, also reused for playlist and channel picks. It turns libType into
	 * the tab to show and fills or requests that tab's list.
	 */
	private LoadStateCallback                 songsLoadListener             = new LoadStateCallback() {

		@Override
		public void onStart() {
			Logger.info("PlayerYoutube", "start scan media");
			DialogHelper.showLoading(activity);
		}

		@Override
		public void onLoad() {
			// Starts from 2, the playlist view of the favorite tab. Only the cases below change
			// it.
			tabType = 2;

			switch (libType) {
			case 2:
				showFavoriteList(SongDatabase.getInstance(activity).getPlaylistSongs(libValue));
				break;
			case 5:
				tabType = 5;
				listMode = 5;

				// A search start list: the songs passed through pendingSongs become the top list,
				// and loadOffset points past them for the next page.
				topSongs.clear();
				for (YoutubeVideo song : pendingSongs) {
					topSongs.add(song);
				}
				loadOffset = topSongs.size();
				pendingSongs.clear();
				break;
			case 7:
				tabType = 7;

				showFavorites();
				break;
			// The top feed arrives asynchronously. pendingPlayTop makes loadMoreTopYoutube play
			// the chosen index once it arrives.
			case 11:
				tabType = 11;
				listMode = 11;
				pendingPlayTop = true;
				loadOffset = topSongs.size();
				loadMoreTopYoutube();
				break;
			case 12:
				tabType = 12;

				showMarked();
				break;
			case 13:
				tabType = 13;
				listMode = 13;
				pendingPlayTrend = true;
				loadOffset = topSongs.size();
				loadMoreTrend();
				break;
			case 14:
				tabType = 14;

				showHistory();
				break;
			// Type 20 and unknown types, including 0 and 10 from loadAllSongs and
			// loadMostListened, show the Songs tab.
			case 20:
				tabType = 0;
				break;
			default:
				tabType = 0;
				break;
			}

			// Channel-style types load the channel whose id is in libValue into the top list, with
			// tabType 15.
			if (libType == 16 || libType == 15 || libType == 17 || libType == 19 || libType == 18) {
				tabType = 15;
				listMode = 15;
				loadOffset = topSongs.size();
				loadChannelVideos(libValue);
			}
		}

		@Override
		public void onPostLoad() {
			// Only the favorite-tab types changed favoriteAdapter's data. The top feeds notify
			// their adapter when their responses arrive.
			if (tabType == 7 || tabType == 14 || tabType == 12 || tabType == 2) {
				favoriteAdapter.setListType(tabType);
				favoriteAdapter.notifyDataSetChanged();
			} else if (tabType != 0) {
				topAdapter.setListType(tabType);
			}

			// currentMode takes the tab's type, so playSelectedPosition reads the matching list.
			// For example, libType 7 with favoriteIndex 2 from the intent plays favoriteSongs[2].
			selectTab(tabType);
			currentMode = tabType;

			DialogHelper.hideLoading();

			Logger.debug("--------------------timeInitDataFinish: " + (System.currentTimeMillis() - startTime));

			startTime = System.currentTimeMillis();

			// A top or trend feed still loading is played by its pending flag at the index given,
			// which playSelectedPosition would reset on the empty list.
			if (!pendingPlayTop && !pendingPlayTrend) {
				playSelectedPosition();
			}

			Logger.debug("--------------------timePlayYoutube: " + (System.currentTimeMillis() - startTime));
		}
	};

	/** Stores the playing song in the history */
	private LoadStateCallback                 playCountListener             = new LoadStateCallback() {

		@Override
		public void onStart() {
		}

		@Override
		public void onLoad() {
			// List type 0 is the history list, the same one that clearSongs(0) and removeSong(id,
			// 0) act on. The played time is the current millisecond clock, stored as a string.
			currentSong.setListType(0);
			currentSong.setPlayedTime(String.valueOf(System.currentTimeMillis()));

			SongDatabase.getInstance(activity).saveSong(currentSong);
		}

		@Override
		public void onPostLoad() {
		}
	};

	/**
	 * Switching tabs lazily loads the related or author list, or rebinds the songs and popular
	 * adapters. The Favorite tab needs no work.
	 */
	TabHost.OnTabChangeListener               tabChangeListener             = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Any exception, for example from loadRelated before a song has been chosen, is
			// ignored, so a tab switch cannot crash the activity.
			try {
				if (tabId.equals("Related")) {
					listMode = 20;
					loadRelated();
				} else if (tabId.equals("Author")) {
					listMode = 3;
					loadAuthorSongs();
				} else if (!tabId.equals("Favorite")) {
					if (tabId.equals("Songs")) {
						showSongsTab();
					} else if (tabId.equals("Most Popular")) {
						showPopularTab();
					}
				}
			} catch (Exception e) {
			}
		}
	};

	/** The item click listener for related list */
	private AdapterView.OnItemClickListener   relatedItemClickListener      = new AdapterView.OnItemClickListener() {

		// Playing a related video changes currentMode to 20. Next and previous then step through
		// relatedSongs.
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			relatedIndex = position;
			currentMode = 20;

			setSubtitle(getString(R.string.lu7djxh98r26lxtvsqsyrzzkel_sjkzw3cjuhbp5x));

			playSelectedPosition();
		}
	};

	private AdapterView.OnItemClickListener   artistItemClickListener       = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			topIndex = position;
			currentMode = 15;

			setSubtitle(getString(R.string.artist));

			playSelectedPosition();
		}
	};

	/** The item click listener for author list */
	private AdapterView.OnItemClickListener   authorItemClickListener       = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Playing from the author list sets currentMode 3, so stepping follows authorSongs.
			authorIndex = position;
			currentMode = 3;

			setSubtitle(getString(R.string.i144eoli9ipy7fpfwoxwj99d6zwruix7fpnqqssjc));

			playSelectedPosition();
		}
	};

	/**
	 * Row click in the history dialog. It shows the favorite tab with its history title, then
	 * moves the dialog's list into favoriteSongs and plays the clicked row.
	 */
	private AdapterView.OnItemClickListener   historyItemClickListener      = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			favoriteIndex = position;
			currentMode = 14;
			favoriteMode = 14;

			setSubtitle(getString(R.string.mcolnybioqjeqhdmwup1kmpzkr39f6dc26fozf658));

			selectTab(14);

			applyPendingToFavorites();
		}
	};

	/**
	 * Same as the history listener, but for the favorites dialog: mode 7.
	 */
	private AdapterView.OnItemClickListener   favoriteItemClickListener     = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			favoriteIndex = position;
			currentMode = 7;
			favoriteMode = 7;

			setSubtitle(getString(R.string.i98su2k84rlumyesvsrs0hj_f4j5g5zs7mx8unjrf));

			selectTab(7);

			applyPendingToFavorites();
		}
	};

	/** The item click listener for favorite list */
	private AdapterView.OnItemClickListener   libraryItemClickListener      = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// A click inside the favorite tab keeps currentMode as it is and only restores the
			// subtitle of whichever collection favoriteMode says the tab holds.
			favoriteIndex = position;

			if (favoriteMode == 7) {
				setSubtitle(getString(R.string.ykcb6v4z5lf_8vcp9abm19dpa81mwogz48cx80i5b));
			} else if (favoriteMode == 12) {
				setSubtitle(getString(R.string.i5uznhxk7ky7g10pdr7_e5cx0k_n03_kycdxmyv8q));
			} else if (favoriteMode == 14) {
				setSubtitle(getString(R.string.mcolnybioqjeqhdmwup1kmpzkr39f6dc26fozf658));
			} else if (favoriteMode == 2) {
				// For playlists, the subtitle is the playlist name saved in libTitle when the
				// playlist was opened.
				setSubtitle(libTitle);
			}

			playSelectedPosition();
		}
	};

	/**
	 * Same as the history listener, but for the marked dialog: mode 12.
	 */
	private AdapterView.OnItemClickListener   markedItemClickListener       = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			favoriteIndex = position;
			currentMode = 12;
			favoriteMode = 12;

			setSubtitle(getString(R.string.i5uznhxk7ky7g10pdr7_e5cx0k_n03_kycdxmyv8q));

			selectTab(12);

			applyPendingToFavorites();
		}
	};

	/** The item click listener for songs list */
	private AdapterView.OnItemClickListener   onlineItemClickListener       = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Mode 0 plays through a search built from the online song, not by video id.
			songIndex = position;
			currentMode = 0;

			setSubtitle(libName);

			selectTab(0);

			playSelectedPosition();

			Analytics.trackEvent("Youtube Screen", "Song row action", "");
		}
	};

	/** The item click listener for search results */
	private AdapterView.OnItemClickListener   searchItemClickListener       = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Row click in the search bottom sheet. subMode 5 makes applyPendingToPopular dismiss
			// the bottom sheet instead of the song list dialog.
			topIndex = position;
			currentMode = 5;
			subMode = 5;

			setSubtitle(getString(R.string.a04eisf__cjz3cn1lf_v7rtkcq8j43h9u4turmfma));

			selectTab(5);

			applyPendingToPopular();
		}
	};

	private AdapterView.OnItemClickListener   pendingItemClickListener      = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			topIndex = position;
			currentMode = 5;

			setSubtitle(getString(R.string.a04eisf__cjz3cn1lf_v7rtkcq8j43h9u4turmfma));

			playSelectedPosition();
		}
	};

	/** The item click listener for top youtube list */
	private AdapterView.OnItemClickListener   topItemClickListener          = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Row click in the top-songs dialog. These rows are Song entries from onlineSongs, so
			// the Songs tab is shown and the dialog closes before the search-based playback
			// starts.
			songIndex = position;
			currentMode = 0;

			setSubtitle(getString(R.string.aj2xnyjpdtibslmi0snd414lhinueiu8j1n7e8pll,
			        PreferenceStore.getInstance(activity).getTopCategory().getName()));

			selectTab(0);

			songListDialog.dismiss();

			isOnlineMode = false;

			playSelectedPosition();

			Analytics.trackEvent("Youtube Screen", "Top row action", "");
		}
	};

	private AdapterView.OnItemClickListener   topVideosItemClickListener    = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Row click in the top-videos dialog. libType 11 makes showPopularTab keep listMode
			// 11, so paging continues the same feed.
			topIndex = position;
			currentMode = 11;
			subMode = 11;
			libType = 11;

			setSubtitle(getString(R.string.aj2xnyjpdtibslmi0snd414lhinueiu8j1n7e8pll,
			        PreferenceStore.getInstance(activity).getRegion().getName()));

			selectTab(11);

			isOnlineMode = false;

			applyPendingToPopular();
		}
	};

	/** The item click listener for top youtube list view */
	private AdapterView.OnItemClickListener   topListItemClickListener      = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// A click in the top list keeps currentMode and uses subMode only to pick the
			// subtitle, which for a channel is the saved channel title.
			topIndex = position;

			if (subMode == 11) {
				setSubtitle(getString(R.string.aj2xnyjpdtibslmi0snd414lhinueiu8j1n7e8pll,
				        PreferenceStore.getInstance(activity).getRegion().getName()));
			} else if (subMode == 13) {
				setSubtitle(getString(R.string.zmipe2j_huvbfmr08zvwxqow8nl_p579bygrrn1vx,
				        PreferenceStore.getInstance(activity).getRegion().getName()));
			} else if (subMode == 5) {
				setSubtitle(getString(R.string.a04eisf__cjz3cn1lf_v7rtkcq8j43h9u4turmfma));
			} else if (subMode == 15) {
				setSubtitle(libValueTitle);
			}

			playSelectedPosition();
		}
	};

	/** The item click listener for trend top youtube */
	private AdapterView.OnItemClickListener   trendItemClickListener        = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Row click in the trending dialog: the same as the top-videos listener, but with mode
			// 13.
			topIndex = position;
			currentMode = 13;
			subMode = 13;
			libType = 13;

			setSubtitle(getString(R.string.zmipe2j_huvbfmr08zvwxqow8nl_p579bygrrn1vx,
			        PreferenceStore.getInstance(activity).getRegion().getName()));

			selectTab(13);

			isOnlineMode = false;

			applyPendingToPopular();
		}
	};

	private AdapterView.OnItemClickListener   trendDetailClickListener      = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			topIndex = position;
			currentMode = 13;

			setSubtitle(getString(R.string.zmipe2j_huvbfmr08zvwxqow8nl_p579bygrrn1vx,
			        PreferenceStore.getInstance(activity).getRegion().getName()));

			playSelectedPosition();
		}
	};

	private AdapterView.OnItemClickListener   playlistItemClickListener     = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Empty playlists only show a toast. Otherwise libType 2 and the playlist id drive
			// songsLoadListener, and the playlist list dialog closes.
			PlaybackHistory playlist = playlists.get(position);

			if (playlist.getSongCount() > 0) {
				libType = 2;
				libValue = playlist.getId();

				setSubtitle(playlist.getName());

				playlistType = playlist.getType();

				songsLoadTask = new ScanTask(songsLoadListener);
				songsLoadTask.execute();

				DialogHelper.dismissPlaylists();
			} else {
				ToastHelper.showShort(activity, R.string.klav50r843kysr7x0_c_9mqjsup_ew08i93bj1jh2);
			}
		}
	};

	private AdapterView.OnItemClickListener   playlistDetailClickListener   = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Also records favoriteMode 2 and the playlist name, so later clicks inside the
			// favorite tab restore this subtitle.
			PlaybackHistory playlist = playlists.get(position);

			if (playlist.getSongCount() > 0) {
				libType = 2;
				libValue = playlist.getId();

				setSubtitle(playlist.getName());

				playlistType = playlist.getType();

				favoriteMode = 2;
				libTitle = playlist.getName();

				songsLoadTask = new ScanTask(songsLoadListener);
				songsLoadTask.execute();

				DialogHelper.dismissPlaylists();
			} else {
				ToastHelper.showShort(activity, R.string.klav50r843kysr7x0_c_9mqjsup_ew08i93bj1jh2);
			}
		}
	};

	/** The item click listener for followed channels */
	private AdapterView.OnItemClickListener   channelItemClickListener      = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Opening a followed channel clears the top list and reloads it with libType 15 from
			// the channel's first page.
			// pendingPlayChannel then plays the channel's first video when it arrives.
			Track channel = followedChannels.get(position);

			libType = 15;
			listMode = 15;
			subMode = 15;

			libValue = channel.getChannelId();
			setSubtitle(channel.getName());

			pendingPlayChannel = true;

			libValueTitle = channel.getName();

			topSongs.clear();
			addedSongIds.clear();
			authorNextToken = "";

			songsLoadTask = new ScanTask(songsLoadListener);
			songsLoadTask.execute();

			DialogHelper.dismissPlaylists();
		}
	};

	/** The index from the tag of the clicked row */
	protected int                             tagIndex                      = 0;

	/** The list type from the tag of the clicked row */
	protected int                             tagType                       = 0;

	protected Song                            tempSong                      = new Song();

	private View.OnClickListener              playlistMoreClickListener     = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Row tags here are plain Integer indexes into playlists. dialogType 2 marks the menu
			// as a single-playlist menu for the later delete and add actions.
			tagIndex = (Integer) v.getTag();

			selectedPlaylist = playlists.get(tagIndex);

			dialogType = 2;

			DialogHelper.showPlaylistMenu(activity, selectedPlaylist.getName(), dialogType, songMoreActionListener);
		}
	};

	private View.OnClickListener              playlistMenuClickListener     = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// dialogType 6 makes playlistSelectListener copy every song of this playlist, and
			// makes showDeleteDialog use the plain confirm dialog.
			tagIndex = (Integer) v.getTag();

			selectedPlaylist = playlists.get(tagIndex);

			dialogType = 6;

			DialogHelper.showPlaylistMenu(activity, selectedPlaylist.getName(), dialogType, songMoreActionListener);
		}
	};

	/** The click listener for the more button of a followed channel */
	private View.OnClickListener              channelMoreClickListener      = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tags have the form "type,index". Only the index, the second part, is used here, to
			// pick the channel from followedChannels.
			String[] tagInfo = ((String) v.getTag()).split(",");

			tagIndex = Integer.valueOf(tagInfo[1]);

			actionType = 18;

			selectedChannel = followedChannels.get(tagIndex);

			DialogHelper.showChannelMenu(activity, selectedChannel.getName(), actionType, channelMenuCallback);
		}
	};

	private StateCallback                     channelMenuCallback           = new StateCallback() {

		// Channel menu actions, all acting on selectedChannel as set by channelMoreClickListener.
		@Override
		public void onOpenChannel() {
			openChannelInfo(selectedChannel);
		}

		@Override
		public void onShowDetails() {
			// Shows the channel's created time formatted by DurationFormatter, then closes the
			// menu.
			String time = DurationFormatter.formatDate(selectedChannel.getCreatedTime());

			showMessageDialog(getString(R.string.flhjbavqisw9vh2f2klwn7p6gahunj5z714pjvqz_), time);

			DialogHelper.dismissMenu();
		}

		@Override
		public void onUnfollow() {
			showConfirmDialog(confirmCallback);
		}

		@Override
		public void onFollow() {
			followChannel();
		}
	};

	/** Removes the selected followed channel */
	protected ToggleCallback                  confirmCallback               = new ToggleCallback() {

		@Override
		public void onConfirm(boolean confirmed) {
			// A result of -1 or lower from deleteChannel counts as failure. The followed list is
			// reloaded either way, so the dialog reflects the database.
			if (SongDatabase.getInstance(activity).deleteChannel(selectedChannel.getId()) > -1L) {
				ToastHelper.showShort(activity, R.string.yktyal7wcy3okz72q4sxc1zrdkbwi_hatvgyi2h7e);
				DialogHelper.dismissConfirm();
			} else {
				ToastHelper.showShort(activity, R.string.s699ovym_cq2u8xwewsk4_n0r1fjfe5tkm3wgvu56);
			}

			loadFollowed();

			DialogHelper.dismissMenu();
		}
	};

	/**
	 * Actions of the playlist menu opened from the playlist list. The empty methods leave those
	 * menu entries doing nothing.
	 */
	private SongMoreActionListener            songMoreActionListener        = new SongMoreActionListener() {

		@Override
		public void onShowSong() {
			showSelectedSongDetails();
		}

		@Override
		public void onRename() {
			showRenamePlaylistDialog();
		}

		@Override
		public void onShare() {
		}

		@Override
		public void onDownload() {
		}

		@Override
		public void onDelete() {
			actionType = 32;
			showDeleteDialog();
		}

		@Override
		public void onAddToPlaylist() {
			// Loads the playlists off the click path before showing the add-to-playlist dialog.
			loadLibraryAsync();
		}

		@Override
		public void onEdit() {
			onPlaylistEdit();
		}

		@Override
		public void onPlayAll() {
		}

		@Override
		public void onShuffleAll() {
		}

		@Override
		public void onAddToQueue() {
		}

		@Override
		public void onSort() {
		}
	};

	private View.OnClickListener              emptyClickListener            = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Builds the add-to-playlist dialog from a fresh playlist list. A playlist created from that
	 * dialog clears addFromLibrary, so createPlaylist rebuilds this dialog.
	 */
	private LoadStateCallback                 loadLibraryListener           = new LoadStateCallback() {

		@Override
		public void onStart() {
			DialogHelper.showLoading(activity);
		}

		@Override
		public void onLoad() {
			playlists = SongDatabase.getInstance(activity).getPlaylists(5);
		}

		@Override
		public void onPostLoad() {
			// playlistSelectListener indexes into the same playlists field filled in onLoad, so
			// the rows and the lookups match.
			DialogHelper.showAddToPlaylist(activity, playlists, playlistSelectListener, new ProgressCallback() {

				@Override
				public void onPlaylistCreated(String name, int type) {
					addFromLibrary = false;

					createPlaylist(name, type);
				}
			}, 2, "");

			DialogHelper.hideLoading();

			DialogHelper.dismissMenu();
		}
	};

	/**
	 * The add button in the playlist list dialog opens the create-playlist dialog.
	 */
	View.OnClickListener                      addPlaylistClickListener      = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showCreatePlaylistDialog();
		}
	};

	/** The item click listener for the playlist selection */
	private AdapterView.OnItemClickListener   playlistSelectListener        = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Adds either every song of the selected playlist (dialogType 6 or 2, a playlist's
			// menu) or only selectedSong to the picked playlist. A result of -1 counts as failure.
			PlaybackHistory playlist = playlists.get(position);

			ArrayList<YoutubeVideo> songs = new ArrayList<>();

			if (dialogType == 6 || dialogType == 2) {
				songs = (ArrayList<YoutubeVideo>) SongDatabase.getInstance(activity).getPlaylistSongs(selectedPlaylist.getId());
			} else {
				songs.add(selectedSong);
			}

			if (SongDatabase.getInstance(activity).addSongsToPlaylist(songs, playlist) != -1L) {
				ToastHelper.showShort(activity, R.string.oazsc5jhg5i75xn9coyhpegefyqqdtbkwe6l8vt0e);

				// When the action came from a playlist menu, the playlist dialog is reopened, so
				// its song counts are reloaded.
				if (dialogType == 6 || dialogType == 2) {
					loadPlaylists();
				}

				refreshPlaylists();
			} else {
				ToastHelper.showShort(activity, R.string.uvl31e8z9je2lxo87rdx_89xfq_x3tclfqwt3l9p5);
			}

			DialogHelper.dismissAddToPlaylist();
		}
	};

	/** The click listener for the more button of a list row */
	private View.OnClickListener              moreClickListener             = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Tags have the form "listType,index". For example "7,3" gives actionType 0 and
				// selectedSong = favoriteSongs[3]. A missing tag or a bad index is caught and
				// logged.
				String[] tagInfo = ((String) v.getTag()).split(",");

				tagIndex = Integer.valueOf(tagInfo[1]);
				tagType = Integer.valueOf(tagInfo[0]);

				// dialogType 40 makes showDeleteDialog use the plain confirm dialog.
				dialogType = 40;
				switch (tagType) {
				case 2:
					actionType = 5;
					selectedSong = favoriteSongs.get(tagIndex);
					break;
				case 3:
					actionType = 3;
					selectedSong = authorSongs.get(tagIndex);
					break;
				case 5:
					actionType = 3;

					// Search results first appear in the bottom sheet. While it is showing, the
					// index refers to pendingSongs rather than topSongs.
					if (bottomDialog != null && bottomDialog.isShowing()) {
						selectedSong = pendingSongs.get(tagIndex);
						break;
					}

					selectedSong = topSongs.get(tagIndex);
					break;
				case 7:
					actionType = 0;
					selectedSong = favoriteSongs.get(tagIndex);
					break;
				case 11:
					actionType = 3;
					selectedSong = topSongs.get(tagIndex);
					break;
				case 12:
					actionType = 6;
					selectedSong = favoriteSongs.get(tagIndex);
					break;
				case 13:
					actionType = 3;
					selectedSong = topSongs.get(tagIndex);
					break;
				case 14:
					actionType = 1;
					selectedSong = favoriteSongs.get(tagIndex);
					break;
				case 15:
					actionType = 3;
					selectedSong = topSongs.get(tagIndex);
					break;
				case 18:
					actionType = 3;
					selectedSong = topSongs.get(tagIndex);
					break;
				case 20:
					actionType = 3;
					selectedSong = relatedSongs.get(tagIndex);
					break;
				default:
					break;
				}

				// The action type tells the song menu which entries to show. The chosen entry then
				// reaches songMenuActionListener.
				DialogHelper.showSongMenu(activity, selectedSong.getTitle(), actionType, songMenuActionListener);

			} catch (Exception e) {
				Logger.log("Error more function youtube: " + e.toString());
			}
		}
	};

	/** The click listener for the more button of an online song */
	private View.OnClickListener              onlineMoreClickListener       = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rows of the online list, whose type is Song rather than YoutubeVideo, use this separate
			// menu. It stores the row for the songMenuListener callbacks.
			String[] tagInfo = ((String) v.getTag()).split(",");

			tagIndex = Integer.valueOf(tagInfo[1]);
			selectedKind = 1;
			actionType = 3;

			selectedOnlineSong = onlineSongs.get(tagIndex);

			dialogType = 20;

			DialogHelper.showOnlineSongMenu(activity, selectedOnlineSong, actionType, songMenuListener);
		}
	};

	/**
	 * Actions of the online-song menu. The empty methods leave those entries doing nothing.
	 */
	private SongMenuListener                  songMenuListener              = new SongMenuListener() {

		@Override
		public void onPlay() {
		}

		@Override
		public void onOpen() {
			openOnlineSong(selectedOnlineSong);
		}

		@Override
		public void onShare() {
		}

		@Override
		public void onDownload() {
		}

		@Override
		public void onAddToQueue() {
		}

		@Override
		public void onPlayNext() {
		}

		@Override
		public void onShowInfo() {
			showOnlineSongInfo(selectedOnlineSong);
		}

		@Override
		public void onSelectYoutube() {
			DialogHelper.dismissMenu();
			// PlayerFragment.isYoutubeMode puts the audio player into its video mode.
			PlayerFragment.isYoutubeMode = true;
		}

		@Override
		public void onRemove() {
			// Removal reuses actionCallback, which chooses the list from actionType.
			showRemoveConfirm(actionCallback);
		}

		@Override
		public void onSetRingtone() {
		}

		@Override
		public void onEdit() {
		}

		@Override
		public void onSort() {
		}

		@Override
		public void onFavorite() {
			DialogHelper.dismissMenu();
		}

		@Override
		public void onMark() {
			DialogHelper.dismissMenu();
		}
	};

	/** The click listener for the more button of a song in a dialog list */
	private View.OnClickListener              moreMenuClickListener         = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Used for the more buttons inside the dialogs, whose rows come from pendingSongs.
				// Favorites, history and marked get actionType 30, 31 and 33, so actionCallback
				// rebuilds the dialog after removing.
				String[] tagInfo = ((String) v.getTag()).split(",");

				tagIndex = Integer.valueOf(tagInfo[1]);
				tagType = Integer.valueOf(tagInfo[0]);

				dialogType = 40;
				switch (tagType) {
				case 2:
					actionType = 5;
					break;
				case 3:
					actionType = 3;
					break;
				case 5:
					actionType = 3;
					break;
				case 7:
					actionType = 30;
					break;
				case 11:
					actionType = 3;
					break;
				case 12:
					actionType = 33;
					break;
				case 13:
					actionType = 3;
					break;
				case 14:
					actionType = 31;
					break;
				case 15:
					actionType = 3;
					break;
				case 20:
					actionType = 3;
					break;
				default:
					break;
				}

				// The tag type only chooses actionType. The song always comes from the dialog's
				// pendingSongs.
				selectedSong = pendingSongs.get(tagIndex);

				DialogHelper.showSongMenu(activity, selectedSong.getTitle(), actionType, songMenuActionListener);

			} catch (Exception e) {
				Logger.log("Error more function youtube: " + e.toString());
			}
		}
	};

	/**
	 * Song-menu actions, all acting on selectedSong.
	 */
	private MenuActionListener                songMenuActionListener        = new MenuActionListener() {

		@Override
		public void onAddFavorite() {
			addToFavorites();
		}

		@Override
		public void onMark() {
			addToMarked();
		}

		@Override
		public void onFollowChannel() {
			followSelectedChannel();
		}

		@Override
		public void onShowInfo() {
			showSongInfo(selectedSong);
		}

		@Override
		public void onDelete() {
			showDeleteDialog();
		}

		@Override
		public void onAddToPlaylist() {
			loadLibraryAsync();
		}

		@Override
		public void onOpenDetails() {
			// Songs with source type 10 open through openLocalSong. The others show a message
			// built by DurationFormatter.formatVideoInfo.
			if (selectedSong.getSourceType() != 10) {
				String info = DurationFormatter.formatVideoInfo(selectedSong.getVideoId());

				showMessageDialog(getString(R.string.flhjbavqisw9vh2f2klwn7p6gahunj5z714pjvqz_), info);

				DialogHelper.dismissMenu();
			} else {
				openLocalSong(selectedSong);
			}
		}
	};

	/** Removes the selected song from the list given by the action type */
	protected ToggleCallback                  actionCallback                = new ToggleCallback() {

		@Override
		public void onConfirm(boolean confirmed) {
			// Removes the song from the database list that matches actionType, then drops row
			// tagIndex from the in-memory list. tagIndex must still point at the clicked row when
			// this runs.
			long id;
			switch (actionType) {
			case 0:
				// actionType 0 is a favorite-tab row of list type 1. The history dialog, if one
				// exists, shares favoriteSongs and is refreshed too.
				id = SongDatabase.getInstance(activity).removeSong(selectedSong.getVideoId(), 1);
				favoriteSongs.remove(tagIndex);
				favoriteAdapter.setSongs(favoriteSongs);
				favoriteAdapter.notifyDataSetChanged();

				if (historyDialog != null) {
					historyDialog.setSongs(favoriteSongs);
					historyDialog.refresh();
				}
				break;
			case 1:
				id = SongDatabase.getInstance(activity).removeSong(selectedSong.getVideoId(), 0);
				favoriteSongs.remove(tagIndex);
				favoriteAdapter.setSongs(favoriteSongs);
				favoriteAdapter.notifyDataSetChanged();

				if (historyDialog != null) {
					historyDialog.setSongs(favoriteSongs);
					historyDialog.refresh();
				}
				break;
			case 2:
			case 5:
				// Playlist rows are removed both from list type 2 and from the playlist in
				// libValue. The toast reports only the second result.
				SongDatabase.getInstance(activity).removeSong(selectedSong.getVideoId(), 2);
				id = SongDatabase.getInstance(activity).removeFromPlaylist(libValue, selectedSong.getVideoId());

				favoriteSongs.remove(tagIndex);
				favoriteAdapter.setSongs(favoriteSongs);
				favoriteAdapter.notifyDataSetChanged();
				break;
			case 6:
				id = SongDatabase.getInstance(activity).removeSong(selectedSong.getVideoId(), 3);
				favoriteSongs.remove(tagIndex);
				favoriteAdapter.setSongs(favoriteSongs);
				favoriteAdapter.notifyDataSetChanged();

				if (historyDialog != null) {
					historyDialog.setSongs(favoriteSongs);
					historyDialog.refresh();
				}
				break;
			// Removal from inside the favorites dialog. The dialog is rebuilt from pendingSongs
			// without the removed row.
			case 30:
				id = SongDatabase.getInstance(activity).removeSong(selectedSong.getVideoId(), 1);
				pendingSongs.remove(tagIndex);

				showHistoryDialog(getString(R.string.i98su2k84rlumyesvsrs0hj_f4j5g5zs7mx8unjrf),
				        7, pendingSongs, clearFavoritesClickListener, favoriteItemClickListener);
				break;
			case 31:
				id = SongDatabase.getInstance(activity).removeSong(selectedSong.getVideoId(), 0);
				pendingSongs.remove(tagIndex);

				showHistoryDialog(getString(R.string.mcolnybioqjeqhdmwup1kmpzkr39f6dc26fozf658),
				        14, pendingSongs, clearHistoryClickListener, historyItemClickListener);
				break;
			case 33:
				id = SongDatabase.getInstance(activity).removeSong(selectedSong.getVideoId(), 3);
				pendingSongs.remove(tagIndex);

				showHistoryDialog(getString(R.string.i5uznhxk7ky7g10pdr7_e5cx0k_n03_kycdxmyv8q),
				        12, pendingSongs, clearMarkedClickListener, markedItemClickListener);
				break;
			// The playlist menu's delete: the playlist and its songs, then the list reopens.
			case 32:
				id = SongDatabase.getInstance(activity).deletePlaylist(selectedPlaylist.getName());
				loadPlaylists();
				break;
			default:
				id = -1L;
				break;
			}

			// A result above -1 counts as a successful removal.
			if (id > -1L) {
				ToastHelper.showShort(activity, R.string.u2d62ev0s3pyskirq0dz7sm9tmxbml9yngkz2rgaz);
			} else {
				ToastHelper.showShort(activity, R.string.j94m1yyl7jq7_km6moma8c6enny25o2tuyljv3jfh);
			}

			DialogHelper.dismissConfirm();

			DialogHelper.dismissMenu();
		}
	};

	/**
	 * Clear button of the history dialog. It asks for confirmation before clearing list type 0.
	 */
	private View.OnClickListener              clearHistoryClickListener     = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogHelper.showClearConfirm(activity,
			        getString(R.string.ynbn7d5k27ezjhnpufqr63c7f20dkbc4remmwnlna),
			        getString(R.string.servz3j2ei89qtl6qbplvntoh7fp5zknoe6wguovo),
			        true, clearHistoryConfirmListener);
		}
	};

	private DialogInterface.OnClickListener   clearHistoryConfirmListener   = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This button only exists in the history dialog, so historyDialog is set when this
			// runs. The visible list and the tab are emptied to match the cleared table.
			if (SongDatabase.getInstance(activity).clearSongs(0) > -1L) {
				ToastHelper.showShort(activity, R.string.bf9cf274kbb2u48b8trncqoldtyh08hhuo3rxsaai);

				favoriteSongs.clear();

				historyDialog.setSongs(favoriteSongs);
				historyDialog.refresh();
				historyDialog.setCount(0);

				favoriteAdapter.setSongs(favoriteSongs);
				favoriteAdapter.notifyDataSetChanged();
			} else {
				ToastHelper.showShort(activity, R.string.b0e0z2wo4yqf_wni7bsiz8wz038qj9f80iighsaj_);
			}
		}
	};

	private View.OnClickListener              clearFavoritesClickListener   = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogHelper.showClearConfirm(activity,
			        getString(R.string.ynbn7d5k27ezjhnpufqr63c7f20dkbc4remmwnlna),
			        getString(R.string.rre5ynk5x77kh4zfzea8r6dy2enkopbku_65lb5jn),
			        true, clearFavoritesConfirmListener);
		}
	};

	private DialogInterface.OnClickListener   clearFavoritesConfirmListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clears list type 1 (favorites), then empties the dialog and the favorite tab in the
			// same way.
			if (SongDatabase.getInstance(activity).clearSongs(1) > -1L) {
				ToastHelper.showShort(activity, R.string.zd0la3whimj56nffknqlv6w8zzgf96zh7gq8v03ec);

				favoriteSongs.clear();

				historyDialog.setSongs(favoriteSongs);
				historyDialog.refresh();
				historyDialog.setCount(0);

				favoriteAdapter.setSongs(favoriteSongs);
				favoriteAdapter.notifyDataSetChanged();
			} else {
				ToastHelper.showShort(activity, R.string.r7jeux5n2cp98ewowu2nlgubrros81hdcda0dczub);
			}
		}
	};

	private View.OnClickListener              clearMarkedClickListener      = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogHelper.showClearConfirm(activity,
			        getString(R.string.v8_7blf1gjtzvozzgbl61dlqyg5cu1y1xb_tbhmb9),
			        getString(R.string.igysb7vufkivqq3svns0z9y0j9t6z_eqq4o_mui_m),
			        true, clearMarkedConfirmListener);
		}
	};

	private DialogInterface.OnClickListener   clearMarkedConfirmListener    = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clears list type 3 (marked), the list type that addToMarked saves with.
			if (SongDatabase.getInstance(activity).clearSongs(3) > -1L) {
				ToastHelper.showShort(activity, R.string.dc5aecbud79v3d34oi552wq47vnuyt4et7a27e94y);

				favoriteSongs.clear();

				historyDialog.setSongs(favoriteSongs);
				historyDialog.refresh();
				historyDialog.setCount(0);

				favoriteAdapter.setSongs(favoriteSongs);
				favoriteAdapter.notifyDataSetChanged();
			} else {
				ToastHelper.showShort(activity, R.string.orfxvjzk02_d1g1akp47zr9bdse0krfvgwc4lj63s);
			}
		}
	};

	SearchView.OnQueryTextListener            queryTextListener             = new SearchView.OnQueryTextListener() {

		// Returns false so the SearchView keeps its default submit handling after the bottom sheet
		// opens.
		@Override
		public boolean onQueryTextSubmit(String query) {
			searchSongs(query);

			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Every keystroke rebuilds the suggestion list from the saved searches.
			showSuggestions(newText);

			return false;
		}
	};

	SearchView.OnSuggestionListener           suggestionListener            = new SearchView.OnSuggestionListener() {

		@Override
		public boolean onSuggestionSelect(int position) {
			return false;
		}

		@Override
		public boolean onSuggestionClick(int position) {
			// The adapter's cursor row holds the saved query in SUGGEST_COLUMN_TEXT_1. Setting it
			// with submit true runs onQueryTextSubmit, which calls searchSongs.
			Cursor cursor = (Cursor) suggestionAdapter.getItem(position);

			String value = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
			searchView.setQuery(value, true);

			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a4gv4c6k4s4k3mr9b52gbn9c66cjgn4_9cmzv21ah);

		// initViews must run before Analytics.init, because it assigns the activity field that
		// init receives.
		initViews(savedInstanceState);

		Analytics.init(activity);

		Analytics.trackScreen("Youtube Screen");
	}

	private void initViews(Bundle savedInstanceState) {
		// Set before anything else, because the tasks and listeners started below use it.
		activity = this;

		setupActionBar();
		setLibraryTitle(libraryName);
		initTabs(savedInstanceState);

		// Startup continues in initListener. The view lookups that follow do not depend on it.
		initLoadTask = new ScanTask(initListener);
		initLoadTask.execute();

		playButton = (ImageButton) findViewById(R.id.playBtn);
		playButton.setOnClickListener(this);

		nextButton = (ImageButton) findViewById(R.id.nextBtn);
		nextButton.setOnClickListener(this);

		prevButton = (ImageButton) findViewById(R.id.prevBtn);
		prevButton.setOnClickListener(this);

		repeatButton = (ImageButton) findViewById(R.id.repeatBtn);
		repeatButton.setOnClickListener(this);

		shuffleButton = (ImageButton) findViewById(R.id.shuffleBtn);
		shuffleButton.setOnClickListener(this);

		// The player fragment is added into youtubeLayout. initialize reports back through
		// onInitializationSuccess or onInitializationFailure on this activity.
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		playerFragment = new YouTubePlayerSupportFragment();
		tx.add(R.id.youtubeLayout, playerFragment);
		tx.commit();
		playerFragment.initialize(ApiConfig.YOUTUBE_API_KEY, this);

		fullscreenAllowed = true;

		// The static flag lets other code see whether this screen is open. onDestroy clears it.
		isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The receiver is registered only in onPostLoad, so it is null if the activity is
		// destroyed before startup finishes.
		if (activity != null && jukeboxReceiver != null) {
			unregisterReceiver(jukeboxReceiver);
		}

		isVisible = false;

		// Removes the stored YouTube state key, so it is not read after the screen closes.
		PrefsHelper.getInstance(activity).remove(AppConfig.YOUTUBE_STATE_KEY);

		super.onDestroy();
	}

	/**
	 * Updates the icons of the shuffle and repeat buttons.
	 */
	private void updateShuffleRepeatIcons() {
		// Shows the stored shuffle and repeat modes. The repeat icon has three states, matching
		// the cycle in toggleRepeat.
		if (PreferenceStore.getInstance(activity).getShuffleMode() == PlayOrder.SHUFFLE_OFF) {
			shuffleButton.setImageResource(R.drawable.uwl8hu9ipbse6g9p0yd9pvseqkrae9s27x45cos9z);
		} else {
			shuffleButton.setImageResource(R.drawable.b1on70n6yxa9qixa4uzd_vkqhrvfzm53ecxp_xwl4);
		}

		if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_OFF) {
			repeatButton.setImageResource(R.drawable.o0jp7uw65mpcff04mzz_cwgei214wy4vploqtp3aj);
		} else if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_ALL) {
			repeatButton.setImageResource(R.drawable.g5f98d7jf5bglyrzqw0e4lpfivfnx0vg7g3vndmdp);
		} else {
			repeatButton.setImageResource(R.drawable.w_12gq40ehahb6t99b6onqebd12gb5s3ujvptdqx2);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The SearchView is built in code and placed as the action view of the search item. Its
		// listeners drive suggestions and searchSongs.
		getSupportMenuInflater().inflate(R.menu.menu_youtube, menu);

		searchView = new SearchView(activity);

		searchView.setQueryHint(getString(R.string.a5p8pxi07eyzb6kqgbn66k6wgv1av530yjdbcl240));

		searchView.setOnQueryTextListener(queryTextListener);

		searchView.setOnSuggestionListener(suggestionListener);

		// The internal text field and close icon are found by identifier names held in string
		// resources, then recolored and given a new icon.
		int searchAutoCompleteId = searchView.getContext().getResources()
		        .getIdentifier(getString(R.string.taypoub1hjypk7y7dnlp9bowrliclotlzzd9u8z5y), null, null);

		TextView searchAutoComplete = (TextView) searchView.findViewById(searchAutoCompleteId);

		searchAutoComplete.setTextColor(activity.getResources().getColor(R.color.bg_white_light));
		searchAutoComplete.setHintTextColor(activity.getResources().getColor(R.color.text_gray_light));
		int searchCloseIconId = searchView.getContext().getResources()
		        .getIdentifier(getString(R.string.rzttwx2257mt_w0oo7c2x7tzpg0as2yjqru46mi1x), null, null);
		ImageView searchClose = (ImageView) searchView.findViewById(searchCloseIconId);
		searchClose.setImageResource(R.drawable.kf0rc6y1cnt60e82_gbgmy8ag89yp3m39bjbgrfdm);

		menu.findItem(R.id.actionSearch).setActionView(searchView);

		// The library entries are grouped under one always-visible submenu.
		SubMenu subMenu = menu.addSubMenu(getString(R.string.do2asp3ht9m7uwiw6ik3i89fj0l14ysqok0psot1e));
		subMenu.add(0, R.id.favorites, 0, getString(R.string.i98su2k84rlumyesvsrs0hj_f4j5g5zs7mx8unjrf))
		        .setIcon(R.drawable.og4jobi9e1hansrs89app6rw8k_x1j5_ydy2ok872)
		        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		subMenu.add(0, R.id.actionTopYoutube, 0, getString(R.string.ad9doz0fx2pqmtk7s6itksgeho6r54wlgbsgvtynm))
		        .setIcon(R.drawable.kzyerafwetiom06kkjpnam_318vr97yjifn9kopwm)
		        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		subMenu.add(0, R.id.actionTrendYoutube, 0, getString(R.string.e6o556p73lytjd9afdppg108yz8idq7hxk4_rwpse))
		        .setIcon(R.drawable.zonqjdzc017m04zcmai8lrvlpts32t350vkui2cf0)
		        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		subMenu.add(0, R.id.actionHistory, 0, getString(R.string.mcolnybioqjeqhdmwup1kmpzkr39f6dc26fozf658))
		        .setIcon(R.drawable.frdap3tuddr8g4_ctlsie4avl3kwer2idbnof8j6h)
		        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		subMenu.add(0, R.id.actionSleepTime, 0, getString(R.string.erwd1fw1ik2uge76705svj7cjwkgzb5f9xzxwo0i3))
		        .setIcon(R.drawable.jwyf_gvjhf4ykp20gvghow3i5iq411bggmk2s7yj2)
		        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		MenuItem subMenuItem = subMenu.getItem();
		subMenuItem.setIcon(R.drawable.gi45qpfjnr1yq88kx9xuf70skcmpr88x70o6zdemn);
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The up button closes the screen.
		case android.R.id.home:
			finish();
			return true;

		case R.id.actionSearch:
			return true;

		case R.id.actionSleepTime:
			showSleepTimerDialog();
			return true;

		case R.id.actionAdd:
			showCurrentSongMenu();
			return true;

		case R.id.actionInfo:
			showSongInfo(currentSong);
			return true;

		case R.id.actionTopYoutube:
			loadTopYoutube();
			return true;

		case R.id.actionTrendYoutube:
			loadTrendYoutube();
			return true;

		case R.id.favorites:
			loadFavoriteSongs();
			return true;

		case R.id.markReview:
			loadMarkedSongs();
			return true;

		case R.id.actionHistory:
			loadHistory();
			return true;

		case R.id.actionFollowed:
			loadFollowed();
			return true;

		case R.id.actionMostListen:
			loadMostListened();
			return true;

		case R.id.actionPlaylists:
			loadPlaylists();
			return true;

		case R.id.actionAllSongs:
			loadAllSongs();
			return true;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Action type 4 selects the menu variant for the playing song. The song also becomes
	 * selectedSong for the chosen action.
	 */
	private void showCurrentSongMenu() {
		if (currentSong != null && !currentSong.getTitle().equals("")) {
			selectedSong = currentSong;
			dialogType = 40;
			actionType = 4;

			DialogHelper.showSongMenu(activity, currentSong.getTitle(), 4, songMenuActionListener);
		} else {
			ToastHelper.showShort(activity, R.string.jh1pont1ot8e7_nyu73z46bwaoacii9gm7nu7wijr);
		}
	}

	/**
	 * Reopens the playlist list dialog with freshly loaded playlists. Rows open a playlist, and
	 * their buttons reach the playlist menu.
	 */
	private void loadPlaylists() {
		playlists = SongDatabase.getInstance(activity).getPlaylists(5);

		DialogHelper.showPlaylists(this, playlists, playlistItemClickListener,
		        playlistDetailClickListener,
		        playlistMoreClickListener,
		        playlistMenuClickListener,
		        emptyClickListener,
		        emptyClickListener,
		        addPlaylistClickListener, true);
	}

	/**
	 * libType 10 reaches the default case of songsLoadListener, so the result appears in the Songs
	 * tab.
	 */
	private void loadMostListened() {
		libType = 10;
		songIndex = 0;
		playlistType = 3;

		setSubtitle(getString(R.string.mbq7of0epnsyedeomy212gx2wxtb4ry9h9hr72rjj));

		songsLoadTask = new ScanTask(songsLoadListener);
		songsLoadTask.execute();
	}

	/**
	 * libType 0 also ends in the Songs tab, with songIndex starting at 0.
	 */
	private void loadAllSongs() {
		libType = 0;
		songIndex = 0;
		playlistType = 3;

		setSubtitle(getString(R.string.k1xaz4p3dsorcaa5g_w18aajxykbkpqbjktap1k48));

		songsLoadTask = new ScanTask(songsLoadListener);
		songsLoadTask.execute();
	}

	/**
	 * A null song or one with an empty title only shows a toast.
	 */
	private void showSongInfo(YoutubeVideo song) {
		if (song != null && !song.getTitle().equals("")) {
			showSongDetail(song);

			DialogHelper.dismissMenu();
		} else {
			ToastHelper.showShort(activity, R.string.jh1pont1ot8e7_nyu73z46bwaoacii9gm7nu7wijr);
		}
	}

	/**
	 * The dialog gets the emptied shared list. Whatever the list holds when a row is clicked is
	 * what applyPendingToFavorites copies.
	 */
	private void loadHistory() {
		pendingSongs.clear();

		showHistoryDialog(getString(R.string.mcolnybioqjeqhdmwup1kmpzkr39f6dc26fozf658),
		        14, pendingSongs, clearHistoryClickListener, historyItemClickListener);
	}

	private void loadFollowed() {
		followedChannels = (ArrayList<Track>) SongDatabase.getInstance(activity).getChannels();

		DialogHelper.showChannels(activity, followedChannels, channelItemClickListener, channelMoreClickListener);
	}

	/**
	 * Online mode reads the stored top songs for the chosen category. The dialog's rows play
	 * through topItemClickListener.
	 */
	private void loadTopYoutube() {
		isOnlineMode = true;

		pendingSongs.clear();
		tagMap.clear();

		String category = PreferenceStore.getInstance(activity).getTopCategory().getId();

		onlineSongs = SongDatabase.getInstance(activity).getTopSongs(category);

		showOnlineSongsDialog(onlineSongs, topItemClickListener,
		        getString(R.string.aj2xnyjpdtibslmi0snd414lhinueiu8j1n7e8pll,
		                PreferenceStore.getInstance(activity).getRegion().getName()),
		        11);
	}

	/**
	 * The trending dialog starts from an empty shared list and an empty tagMap.
	 */
	private void loadTrendYoutube() {
		isOnlineMode = true;

		pendingSongs.clear();
		tagMap.clear();

		showVideoListDialog(pendingSongs, trendItemClickListener,
		        getString(R.string.zmipe2j_huvbfmr08zvwxqow8nl_p579bygrrn1vx,
		                PreferenceStore.getInstance(activity).getRegion().getName()),
		        13);
	}

	private void loadFavoriteSongs() {
		pendingSongs.clear();
		showHistoryDialog(getString(R.string.i98su2k84rlumyesvsrs0hj_f4j5g5zs7mx8unjrf),
		        7, pendingSongs, clearFavoritesClickListener, favoriteItemClickListener);
	}

	private void loadMarkedSongs() {
		pendingSongs.clear();
		showHistoryDialog(getString(R.string.i5uznhxk7ky7g10pdr7_e5cx0k_n03_kycdxmyv8q),
		        12, pendingSongs, clearMarkedClickListener, markedItemClickListener);
	}

	/**
	 * One history dialog serves history, favorites and marked. mode selects its kind, and
	 * moreMenuClickListener handles row buttons for all three.
	 */
	private void showHistoryDialog(String title, int mode, ArrayList<YoutubeVideo> items,
	        View.OnClickListener clearListener, AdapterView.OnItemClickListener itemListener) {

		if (historyDialog != null) {
			historyDialog.dismiss();
		}

		historyDialog = new HistoryDialog(activity, title, mode, items,
		        itemListener, clearListener, moreMenuClickListener);

		historyDialog.show();
	}

	private void showBottomSheet(String title, ArrayList<YoutubeVideo> items,
	        View.OnClickListener clearListener, AdapterView.OnItemClickListener itemListener) {

		if (bottomDialog != null) {
			bottomDialog.dismiss();
		}
		bottomDialog = new BottomDialog(activity, title, items,
		        itemListener, moreMenuClickListener);

		bottomDialog.show();
	}

	/**
	 * The trend and top dialogs share songListDialog, so opening one closes the other.
	 */
	private void showVideoListDialog(ArrayList<YoutubeVideo> items, AdapterView.OnItemClickListener itemClickListener,
	        String title, int mode) {
		if (songListDialog != null) {
			songListDialog.dismiss();
		}

		songListDialog = new SongListDialog(activity, items, tagMap, itemClickListener, moreMenuClickListener,
		        title, mode);
		songListDialog.show();
	}

	private void showOnlineSongsDialog(ArrayList<Song> items, AdapterView.OnItemClickListener itemClickListener,
	        String title, int mode) {
		if (songListDialog != null) {
			songListDialog.dismiss();
		}

		songListDialog = new SongListDialog(activity, items, tagMap, itemClickListener, onlineMoreClickListener,
		        title, mode, 0);
		songListDialog.show();
	}

	private void showSongDetail(YoutubeVideo song) {
		if (songInfoDialog != null) {
			songInfoDialog.dismiss();
		}

		songInfoDialog = new CommentDialog(activity, song);
		songInfoDialog.show();
	}

	private void initTabs(Bundle savedInstanceState) {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// The TabHost is set up with a LocalActivityManager, even though each tab's content is a
		// view already in this layout.
		LocalActivityManager localActivityManager = new LocalActivityManager(this, false);

		localActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(localActivityManager);

		// The tags passed to newTabSpec are the ids that tabChangeListener compares against.
		relatedTab = tabHost.newTabSpec("Related");
		relatedTab.setIndicator("Related");
		relatedTab.setContent(R.id.songListViewRelate);

		authorTab = tabHost.newTabSpec("Author");
		authorTab.setIndicator("Author");
		authorTab.setContent(R.id.songListViewAuthor);

		favoriteTab = tabHost.newTabSpec("Favorite");
		favoriteTab.setIndicator("Favorite");
		favoriteTab.setContent(R.id.songListViewFavorite);

		songsTab = tabHost.newTabSpec("Songs");
		songsTab.setIndicator("Songs");
		songsTab.setContent(R.id.songOnlineListView);

		popularTab = tabHost.newTabSpec("Most Popular");
		popularTab.setIndicator("Most Popular");
		popularTab.setContent(R.id.songListViewTopYoutube);

		tabHost.setOnTabChangedListener(tabChangeListener);
	}

	/**
	 * The add order fixes the widget positions: 0 Favorite, 1 Most Popular, 2 Songs, 3 Related, 4
	 * Author. selectTab and playCurrentSong use these numbers.
	 */
	private void addTabs() {
		tabHost.addTab(favoriteTab);

		tabHost.addTab(popularTab);

		tabHost.addTab(songsTab);

		tabHost.addTab(relatedTab);

		tabHost.addTab(authorTab);
	}

	/**
	 * Shows the tab of the given list type and sets its title.
	 */
	private void selectTab(int type) {
		// Only one of the first three tabs is visible at a time. Related and Author are never
		// hidden. Type 0 shows Songs.
		if (type == 0) {
			tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
			tabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);

			tabHost.getTabWidget().getChildAt(2).setVisibility(View.VISIBLE);
			tabHost.setCurrentTab(2);
		} else if (type != 2 && type != 7 && type != 12 && type != 14) {
			tabHost.getTabWidget().getChildAt(1).setVisibility(View.VISIBLE);
			tabHost.getTabWidget().getChildAt(0).setVisibility(View.GONE);
			tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);

			tabHost.setCurrentTab(1);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);

			switch (type) {
			case 5:
				tv.setText(getString(R.string.a04eisf__cjz3cn1lf_v7rtkcq8j43h9u4turmfma));
				listMode = 5;
				subMode = 5;
				break;
			case 11:
				tv.setText(getString(R.string.ad9doz0fx2pqmtk7s6itksgeho6r54wlgbsgvtynm));
				listMode = 11;
				subMode = 11;
				break;
			case 13:
				tv.setText(getString(R.string.e6o556p73lytjd9afdppg108yz8idq7hxk4_rwpse));
				listMode = 13;
				subMode = 13;
				break;
			case 15:
				tv.setText(getString(R.string.artist));
				listMode = 15;
				subMode = 15;
				break;
			default:
				break;
			}
		} else {
			// The favorite group (2, 7, 12, 14) shares the Favorite tab. favoriteMode records
			// which collection it now holds.
			tabHost.getTabWidget().getChildAt(0).setVisibility(View.VISIBLE);

			tabHost.getTabWidget().getChildAt(1).setVisibility(View.GONE);
			tabHost.getTabWidget().getChildAt(2).setVisibility(View.GONE);

			tabHost.setCurrentTab(0);
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);

			switch (type) {
			case 2:
				tv.setText(getString(R.string.yg14pdf1bfy25k1nejmu0zdfd93vdkjji81xtfses));
				favoriteMode = 2;
				break;
			case 7:
				tv.setText(getString(R.string.ykcb6v4z5lf_8vcp9abm19dpa81mwogz48cx80i5b));
				favoriteMode = 7;
				break;
			case 12:
				tv.setText(getString(R.string.i5uznhxk7ky7g10pdr7_e5cx0k_n03_kycdxmyv8q));
				favoriteMode = 12;
				break;
			case 14:
				tv.setText(getString(R.string.mcolnybioqjeqhdmwup1kmpzkr39f6dc26fozf658));
				favoriteMode = 14;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// FULLSCREEN_FLAG_CUSTOM_LAYOUT leaves resizing to this activity, which does it in
		// onFullscreen.
		youtubePlayer = player;
		/** Specify that we want to handle fullscreen behavior ourselves. */
		youtubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		youtubePlayer.setOnFullscreenListener(this);

		// Both sets add orientation control, system UI control and automatic fullscreen in
		// landscape.
		if (fullscreenAllowed) {
			youtubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION
			        | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI
			        | YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT
			        | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
		} else {
			youtubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION
			        | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI
			        | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
		}

		youtubePlayer.setPlayerStateChangeListener(playerStateListener);
		youtubePlayer.setPlaybackEventListener(playbackListener);

		// A song picked before the player was ready was recorded by pendingVideoLoad and is loaded
		// now.
		if (pendingVideoLoad) {
			playCurrentSong();
		}
		setPlaybackReady(true);
		Logger.log("youtube init");
	}

	/** Plays the current song, or remembers it until the player is initialized. */
	private void playCurrentSong() {
		// Loads currentSong into the player, or defers it until the player exists.
		try {
			if (youtubePlayer != null) {
				pendingVideoLoad = false;

				// loadVideo starts playback as well as loading. The state is set to playing now,
				// ahead of the player's onPlaying callback.
				youtubePlayer.loadVideo(currentSong.getVideoId());

				playerState = PlayOrder.STATE_PLAYING;

				// If Author (position 4) or Related (position 3) is the visible tab and not the
				// list being played, that tab is refreshed for the new video.
				int tabIndex = tabHost.getCurrentTab();

				if (currentMode != 3 && tabIndex == 4) {
					loadAuthorSongs();
				}

				if (currentMode != 20 && tabIndex == 3) {
					loadRelated();
				}
			} else {
				pendingVideoLoad = true;
				Logger.log("Error play youtube " + " Player is null");
			}
		} catch (Exception e) {
			Logger.log("Error play youtube " + e.toString() + " id song" + currentSong.getVideoId());
			ToastHelper.showLong(activity, R.string.e9jao9dnkncfwf5v7kjtmednyujj2ft60dsyadzqs);
		}
	}

	/** Reads the list to play from the intent extras. */
	private void readIntentExtras() {
		// Every key is read without a null check, so the launching intent must supply these
		// extras.
		Bundle bundle = getIntent().getExtras();

		libType = bundle.getInt("type_lib");

		libValue = bundle.getString("value_lib_selected");

		songIndex = bundle.getInt("order_song_playing");

		libName = bundle.getString("value_name_lib");

		playlistType = bundle.getInt("type_playlist");

		libTitle = libName;

		// The intent's index is copied into the index field that playSelectedPosition will read
		// for this libType.
		if (libType == 5) {
			topIndex = songIndex;
			searchQuery = searchValue = bundle.getString("value_query_search");

			libName = searchValue;
		} else if (libType == 11 || libType == 13) {
			topIndex = songIndex;
		} else if (libType == 2 || libType == 7 || libType == 14 || libType == 12) {
			favoriteIndex = songIndex;
		} else if (libType == 18 || libType == 15 || libType == 16 || libType == 17 || libType == 19) {
			topIndex = songIndex;
			libValueTitle = libValue;
		}

		setLibraryTitle(libName);
	}

	private void setupAdapters() {
		readIntentExtras();

		// The last argument is the list type each adapter gives its rows, which is where
		// moreClickListener's tag types come from.
		relatedAdapter = new VideoAdapter(activity, relatedSongs, null, moreClickListener, 20);
		authorAdapter = new VideoAdapter(activity, authorSongs, null, moreClickListener, 3);
		favoriteAdapter = new VideoAdapter(activity, favoriteSongs, null, moreClickListener, libType);
		topAdapter = new VideoAdapter(activity, topSongs, null, moreClickListener, libType);
		onlineAdapter = new SongAdapter(activity, onlineSongs, null, onlineMoreClickListener, libType);
	}

	private void setAdapters() {
		relatedListView.setAdapter(relatedAdapter);
		authorListView.setAdapter(authorAdapter);
		favoriteListView.setAdapter(favoriteAdapter);
		topListView.setAdapter(topAdapter);
		onlineListView.setAdapter(onlineAdapter);
	}

	/**
	 * Loads the songs and registers the receiver that stops the playback.
	 */
	private void registerJukeboxReceiver() {
		// Starts the song load, then registers for the broadcast that pauses playback.
		songsLoadTask = new ScanTask(songsLoadListener);
		songsLoadTask.execute();

		jukeboxReceiver = new JukeboxReceiver(new ReceiverCallback() {

			@Override
			public void onAction(String action) {
				Logger.log("JUKEBOX - Using add song response to update jukebox ui after add song");

				handleJukeboxBroadcast(action);
			}
		});

		if (activity != null) {
			try {
				// Unregistering first avoids a double registration. Android throws when the
				// receiver was not registered, and that exception is ignored.
				activity.unregisterReceiver(jukeboxReceiver);
			} catch (Exception e) {
			}

			activity.registerReceiver(jukeboxReceiver,
			        new IntentFilter("com.pririvik.playeryoutube.broadcast.DATA_YOUTUBE_STOP"));
		}
	}

	private void handleJukeboxBroadcast(String action) {
		// Pauses only while a video is playing. A stop broadcast while paused or before the player
		// exists does nothing.
		if (action.equals("com.pririvik.playeryoutube.broadcast.DATA_YOUTUBE_STOP") && youtubePlayer != null
		        && youtubePlayer.isPlaying()) {
			youtubePlayer.pause();
		}
	}

	/**
	 * libName keeps the subtitle, which the Songs-tab row click reuses.
	 */
	private void setSubtitle(String title) {
		libName = title;

		actionBar.setTitle(libName);

		titleText.setText(actionBar.getTitle());
	}

	/**
	 * Plays the song at the selected position of the current list.
	 */
	private void playSelectedPosition() {
		clearLog();

		switch (currentMode) {
		// The online entry is turned into a search query. pageOffset 0 and topNextToken request
		// the first page, and the result plays later in loadSongList.
		case 0:
			if (songIndex >= 0 && songIndex < onlineSongs.size()) {
				pageOffset = 0;

				loadSongList(FormatUtils.buildSearchQuery(onlineSongs.get(songIndex)), 0, topNextToken, "");
			} else {
				songIndex = 0;
			}
			break;
		case 11:
			// Indexes out of range reset to 0 and play nothing.
			if (topIndex >= 0 && topIndex < topSongs.size()) {
				currentSong = topSongs.get(topIndex);
				playCurrentSong();
			} else {
				topIndex = 0;
			}
			break;

		case 2:
			if (favoriteIndex >= 0 && favoriteIndex < favoriteSongs.size()) {
				currentSong = favoriteSongs.get(favoriteIndex);
				playCurrentSong();
			} else {
				favoriteIndex = 0;
			}
			break;

		case 3:
			if (authorIndex >= 0 && authorIndex < authorSongs.size()) {
				currentSong = authorSongs.get(authorIndex);
				playCurrentSong();
			} else {
				authorIndex = 0;
			}
			break;

		case 5:
			if (topIndex >= 0 && topIndex < topSongs.size()) {
				currentSong = topSongs.get(topIndex);
				playCurrentSong();
			} else {
				topIndex = 0;
			}
			break;

		case 7:
			if (favoriteIndex >= 0 && favoriteIndex < favoriteSongs.size()) {
				currentSong = favoriteSongs.get(favoriteIndex);
				// Source type 10 songs are not played by id. A search built from the song runs
				// instead, and its first usable result plays.
				if (currentSong.getSourceType() != 10) {
					playCurrentSong();

					// Marked, favorite and history plays also post the video id through ApiClient.
					// Only a failure is shown.
					postSongAction(currentSong.getVideoId(), 7);
				} else {
					loadSongList(FormatUtils.buildVideoQuery(currentSong), 0, "", "");
				}
			} else {
				favoriteIndex = 0;
			}
			break;

		case 12:
			if (favoriteIndex >= 0 && favoriteIndex < favoriteSongs.size()) {
				currentSong = favoriteSongs.get(favoriteIndex);

				playCurrentSong();

				postSongAction(currentSong.getVideoId(), 12);
			} else {
				favoriteIndex = 0;
			}
			break;

		case 13:
			if (topIndex >= 0 && topIndex < topSongs.size()) {
				currentSong = topSongs.get(topIndex);

				playCurrentSong();
			} else {
				topIndex = 0;
			}
			break;

		case 14:
			if (favoriteIndex >= 0 && favoriteIndex < favoriteSongs.size()) {
				currentSong = favoriteSongs.get(favoriteIndex);

				playCurrentSong();

				postSongAction(currentSong.getVideoId(), 14);
			} else {
				favoriteIndex = 0;
			}
			break;

		case 15:
			if (topIndex >= 0 && topIndex < topSongs.size()) {
				currentSong = topSongs.get(topIndex);

				playCurrentSong();
			} else {
				topIndex = 0;
			}
			break;

		case 20:
			if (relatedIndex >= 0 && relatedIndex < relatedSongs.size()) {
				currentSong = relatedSongs.get(relatedIndex);

				playCurrentSong();
			} else {
				relatedIndex = 0;
			}
			break;

		default:
			break;
		}

		// Runs even when nothing played, so the highlight follows the index that was reset.
		updateListSelection();
	}

	/**
	 * Highlights the playing row in the current list.
	 */
	private void updateListSelection() {
		// Clears the highlight on every adapter, then marks the playing row in the list that
		// currentMode names and scrolls to it.
		clearListSelection();

		if (currentMode == 0) {
			onlineAdapter.setSelectedPosition(songIndex);

			onlineAdapter.notifyDataSetChanged();

			onlineListView.setSelection(songIndex);
		} else if (currentMode == 2 || currentMode == 7 || currentMode == 12 || currentMode == 14) {
			favoriteAdapter.setSelectedPosition(favoriteIndex);

			favoriteAdapter.notifyDataSetChanged();

			favoriteListView.setSelection(favoriteIndex);
		} else if (currentMode == 20) {
			relatedAdapter.setSelectedPosition(relatedIndex);

			relatedAdapter.notifyDataSetChanged();

			relatedListView.setSelection(relatedIndex);
		} else if (currentMode == 3) {
			authorAdapter.setSelectedPosition(authorIndex);

			authorAdapter.notifyDataSetChanged();

			authorListView.setSelection(authorIndex);
		} else if (currentMode == 11 || currentMode == 13 || currentMode == 15 || currentMode == 5) {
			topAdapter.setSelectedPosition(topIndex);

			topAdapter.notifyDataSetChanged();

			topListView.setSelection(topIndex);
		}
	}

	/**
	 * INVALID_POSITION means no row is highlighted.
	 */
	private void clearListSelection() {
		relatedAdapter.setSelectedPosition(AbsListView.INVALID_POSITION);
		relatedAdapter.notifyDataSetChanged();

		authorAdapter.setSelectedPosition(AbsListView.INVALID_POSITION);
		authorAdapter.notifyDataSetChanged();

		favoriteAdapter.setSelectedPosition(AbsListView.INVALID_POSITION);
		favoriteAdapter.notifyDataSetChanged();

		onlineAdapter.setSelectedPosition(AbsListView.INVALID_POSITION);
		onlineAdapter.notifyDataSetChanged();

		topAdapter.setSelectedPosition(AbsListView.INVALID_POSITION);
		topAdapter.notifyDataSetChanged();
	}

	/**
	 * Searches the videos and fills the list of the given type with them.
	 */
	public void loadSongList(final String query, final int type, final String token, final String extra) {
		// Runs a video search. type tells the callback where results go: 0 plays a result, 20/3/5
		// append to related, author or top, and 2 is ignored.
		ApiClient.searchVideos(this, type, token, extra, new ResponseCallback() {

			@Override
			public void onSuccess(String result) {
				if (type != 2) {
					if (type == 0) {
						topNextToken = "";

						// Parses the results into searchResults, which onError in
						// PlayerStateListener later walks from the first when a video fails.
						searchResults = SongParser.parseVideos(result);
						searchIndex = 0;

						if (searchResults.size() > 0) {
							retryEnabled = true;

							clearLog();

							// Remembers the page that produced a result.
							savedPageIndex = pageIndex;
							savedPageToken = pageToken;

							// Plays result searchIndex only if it has a title. An untitled result
							// only shows a toast.
							if (!searchResults.get(searchIndex).getTitle().equalsIgnoreCase("")) {
								currentSong = searchResults.get(searchIndex);

								playCurrentSong();
							} else {
								ToastHelper.showLong(activity, R.string.e9jao9dnkncfwf5v7kjtmednyujj2ft60dsyadzqs);
							}
						} else if (retryEnabled && currentMode == 0) {
							/** Retry once with another query */
							retryEnabled = false;

							// The first empty result of a Songs-tab search retries once with an
							// alternate query from the same song. A second empty result, or an empty
							// one for a favorite, shows a toast and re-arms the retry for the next song.
							loadSongList(FormatUtils.buildAlternateQuery(onlineSongs.get(songIndex)), 0, token, extra);
						} else {
							retryEnabled = true;

							ToastHelper.showShort(activity, R.string.b2sn6v_l27pazmixm5sffnkdeubv0_4uqsenq6og_);
						}
					} else {
						// Paged results: store the next-page token, append the page, refresh the
						// adapter, and end the list's loading state.
						if (type == 20) {
							relatedNextToken = SongParser.parseNextPageToken(result);

							for (YoutubeVideo song : SongParser.parseVideos(result)) {
								relatedSongs.add(song);
							}

							relatedAdapter.notifyDataSetChanged();
							relatedListView.onLoadMoreComplete();
							return;
						}

						if (type == 3) {
							authorNextToken = SongParser.parseNextPageToken(result);

							for (YoutubeVideo song : SongParser.parseVideos(result)) {
								authorSongs.add(song);
							}

							authorAdapter.notifyDataSetChanged();
							authorListView.onLoadMoreComplete();
							return;
						}

						if (type == 5) {
							topNextToken = SongParser.parseNextPageToken(result);

							for (YoutubeVideo song : SongParser.parseVideos(result)) {
								topSongs.add(song);
							}

							topAdapter.notifyDataSetChanged();
							topListView.onLoadMoreComplete();
							return;
						}
					}
				}
			}

			@Override
			public void onError(int errorCode) {
				// On failure, only the loading state of the paged list is ended. Its contents stay
				// as they were.
				switch (type) {
				case 3:
					authorListView.onLoadMoreComplete();
					break;
				case 5:
					topListView.onLoadMoreComplete();
					break;
				case 11:
					topListView.onLoadMoreComplete();
					break;
				case 20:
					relatedListView.onLoadMoreComplete();
					break;
				default:
					break;
				}
			}
		}, query, pageOffset);
	}

	/**
	 * Reports a play to the API. The response body is ignored, and a failure only shows a toast.
	 */
	public void postSongAction(String videoId, int type) {
		ApiClient.sendSongAction(this, videoId, new ResponseCallback() {

			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onError(int errorCode) {
				ToastHelper.showShortText(activity, getString(R.string.slkwf4y5dfa6o8vko6bgfysfnaokg2likiasfx0jj));
			}
		});
	}

	/**
	 * Loads the videos related to the current song.
	 */
	private void loadRelated() {
		// relatedTag caches the video the related list was built for, so returning to the tab does
		// not reload it. It starts as "Relate".
		if (!currentSong.getVideoId().equalsIgnoreCase(relatedTag)) {
			relatedTag = currentSong.getVideoId();

			relatedNextToken = "";

			relatedSongs.clear();

			pageOffset = 0;

			loadSongList(relatedTag, 20, relatedNextToken, currentSong.getVideoId());
		}
	}

	/**
	 * Loads the videos of the channel of the current song.
	 */
	private void loadAuthorSongs() {
		// authorTag likewise caches the channel id the author list belongs to.
		if (!currentSong.getChannelId().equalsIgnoreCase(authorTag)) {
			authorTag = currentSong.getChannelId();

			authorNextToken = "";

			authorSongs.clear();

			pageOffset = 0;

			loadSongList(authorTag, 3, authorNextToken, currentSong.getChannelId());
		}
	}

	/**
	 * The favorite tab always shows favoriteSongs, filled here from the database list of its kind.
	 */
	private void showFavorites() {
		showFavoriteList(SongDatabase.getInstance(activity).getOnlineVideoSongs());
	}

	private void showHistory() {
		showFavoriteList(SongDatabase.getInstance(activity).getRecentSongs());
	}

	private void showMarked() {
		showFavoriteList(SongDatabase.getInstance(activity).getOtherSongs());
	}

	/**
	 * The list is read wherever the caller runs (the load phase runs in the background); the
	 * adapter gets it on the main thread, so a layout never sees a list swapped under it.
	 */
	private void showFavoriteList(final List<YoutubeVideo> songs) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				favoriteSongs = (ArrayList<YoutubeVideo>) songs;
				favoriteAdapter.setSongs(favoriteSongs);
			}
		});
	}

	/**
	 * listMode 0 has no paging case in SongLoadTask, so scrolling the Songs tab loads nothing.
	 */
	private void showSongsTab() {
		listMode = 0;

		onlineAdapter.setSongs(onlineSongs);
		onlineAdapter.notifyDataSetChanged();
	}

	/**
	 * Chooses the paging feed from libType. Anything not listed falls back to the channel feed,
	 * 15.
	 */
	private void showPopularTab() {
		if (libType == 5) {
			listMode = 5;
		} else if (libType == 11) {
			listMode = 11;
		} else if (libType == 13) {
			listMode = 13;
		} else if (libType == 8) {
			listMode = 8;
		} else {
			listMode = 15;
		}

		topAdapter.setSongs(topSongs);
		topAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the songs of the dialog list into the favorite list and plays.
	 */
	private void applyPendingToFavorites() {
		// Only the dialog item listeners call this, so historyDialog is set. The dialog's list
		// replaces favoriteSongs and the chosen row plays.
		historyDialog.dismiss();

		favoriteSongs.clear();

		for (YoutubeVideo song : pendingSongs) {
			favoriteSongs.add(song);
		}

		favoriteAdapter.setListType(currentMode);
		favoriteAdapter.setSongs(favoriteSongs);

		favoriteAdapter.notifyDataSetChanged();

		pendingSongs.clear();

		playSelectedPosition();
	}

	/**
	 * Moves the songs of the dialog list into the top list and plays.
	 */
	private void applyPendingToPopular() {
		// Search results live in the bottom sheet, and every other feed lives in songListDialog.
		if (subMode != 5) {
			songListDialog.dismiss();
		} else {
			bottomDialog.dismiss();
		}

		topSongs.clear();

		for (YoutubeVideo song : pendingSongs) {
			topSongs.add(song);
		}

		// The dialog's tagMap becomes the set of ids already in the top list, so later pages of
		// the same feed skip duplicates.
		addedSongIds = new HashMap<>(tagMap);

		// The adapter's list type becomes currentMode, so more-button tags carry the feed that
		// moreClickListener expects.
		topAdapter.setListType(currentMode);
		topAdapter.setSongs(topSongs);
		topAdapter.notifyDataSetChanged();

		pendingSongs.clear();
		tagMap.clear();

		playSelectedPosition();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedPosition = position;

		playCurrentSong();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Handles the buttons of the playback control layout.
	 */
	@Override
	public void onClick(View v) {
		// The up and down buttons hide and show the control panel.
		switch (v.getId()) {
		case R.id.repeatBtn:
			toggleRepeat();
			break;
		case R.id.prevBtn:
			playPrevious();
			break;
		case R.id.playBtn:
			togglePlay();
			break;
		case R.id.nextBtn:
			playNext();
			break;
		case R.id.shuffleBtn:
			toggleShuffle();
			break;
		case R.id.upToTopBtn:
			hideControls();
			break;
		case R.id.downToButtomBtn:
			showControls();
			break;
		default:
			break;
		}
	}

	private void hideControls() {
		controlsHidden = true;

		toggleControls();
	}

	private void showControls() {
		controlsHidden = false;

		toggleControls();
	}

	/**
	 * Shows or hides the control panel and the action bar.
	 */
	private void toggleControls() {
		// Hiding also hides the action bar, giving the video more room.
		if (controlsHidden) {
			playbackControlLayout.setVisibility(View.GONE);

			actionBar.hide();
		} else {
			playbackControlLayout.setVisibility(View.VISIBLE);
			actionBar.show();
		}
	}

	/**
	 * A three-state toggle. Stopped restarts the selected song, playing pauses, and paused
	 * resumes. Before the player exists, pause or play throws and only a toast appears.
	 */
	private void togglePlay() {
		try {
			if (playerState == PlayOrder.STATE_STOPPED) {
				playSelectedPosition();
			} else if (playerState == PlayOrder.STATE_PLAYING) {
				youtubePlayer.pause();

				playerState = PlayOrder.STATE_PAUSED;

				updatePlayIcon();
			} else if (playerState == PlayOrder.STATE_PAUSED) {
				youtubePlayer.play();

				playerState = PlayOrder.STATE_PLAYING;

				updatePlayIcon();
			}
		} catch (Exception e) {
			ToastHelper.showShortText(activity, getString(R.string.t0cex7xh84g5g39ansgg9opu_cdzor69xoqs1_7wc));
		}
	}

	/**
	 * Saves the flipped shuffle mode and updates the icon to match.
	 */
	private void toggleShuffle() {
		if (PreferenceStore.getInstance(activity).getShuffleMode() == PlayOrder.SHUFFLE_OFF) {
			PreferenceStore.getInstance(activity).setShuffleMode(PlayOrder.SHUFFLE_ON);
			shuffleButton.setImageResource(R.drawable.b1on70n6yxa9qixa4uzd_vkqhrvfzm53ecxp_xwl4);
			ToastHelper.showShort(activity, R.string.od4ukk9ntpl8yr3bncq5c53s3fr8u2_5txuon03i1);
		} else {
			PreferenceStore.getInstance(activity).setShuffleMode(PlayOrder.SHUFFLE_OFF);
			shuffleButton.setImageResource(R.drawable.uwl8hu9ipbse6g9p0yd9pvseqkrae9s27x45cos9z);
			ToastHelper.showShort(activity, R.string.eaycva56bful9405g_ykju2mg2us35b_3va_4hmfk);
		}
	}

	/**
	 * Repeat cycles off, then all, then one, then off again, with the icon following.
	 */
	private void toggleRepeat() {
		if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_OFF) {
			PreferenceStore.getInstance(activity).setRepeatMode(PlayOrder.REPEAT_ALL);
			repeatButton.setImageResource(R.drawable.g5f98d7jf5bglyrzqw0e4lpfivfnx0vg7g3vndmdp);
			ToastHelper.showShort(activity, R.string.eks0llbtdl0agzxm991ppx7ltrnxb76v2tdjj2xrt);
		} else if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_ALL) {
			PreferenceStore.getInstance(activity).setRepeatMode(PlayOrder.REPEAT_ONE);
			repeatButton.setImageResource(R.drawable.w_12gq40ehahb6t99b6onqebd12gb5s3ujvptdqx2);
			ToastHelper.showShort(activity, R.string.np3owegkl5jpm8u54qgvlvjs5_09ko7zygavw4af6);
		} else {
			PreferenceStore.getInstance(activity).setRepeatMode(PlayOrder.REPEAT_OFF);
			repeatButton.setImageResource(R.drawable.o0jp7uw65mpcff04mzz_cwgei214wy4vploqtp3aj);
			ToastHelper.showShort(activity, R.string.zocpg7un6jdqenpe7n3h4x3gans934exb9k7iy8ny);
		}
	}

	private void playPrevious() {
		skipToPrevious();
	}

	private void playNext() {
		skipToNext();
	}

	/**
	 * Plays the next song.
	 */
	private void skipToNext() {
		// Stops, steps the index forward and plays. Nothing happens before the player exists.
		playerState = PlayOrder.STATE_STOPPED;

		if (youtubePlayer != null) {
			advanceToNext();

			playSelectedPosition();
		}
	}

	/**
	 * Stops the current video and plays the previous song.
	 */
	private void skipToPrevious() {
		playerState = PlayOrder.STATE_STOPPED;

		if (youtubePlayer != null) {
			// The seek to 0 is logged through the listener, then the video is paused and the
			// previous index plays.
			youtubePlayer.seekToMillis(0);
			playbackListener.onSeekTo(0);
			youtubePlayer.pause();

			advanceToPrevious();

			playSelectedPosition();
		}
	}

	/**
	 * Shuffle picks a random index in the current list. Otherwise the index moves forward. With
	 * repeat off, stepping past the end, for example topIndex 4 to 5 in a list of 5, makes
	 * playSelectedPosition reset to 0 without playing.
	 */
	public void advanceToNext() {
		if (PreferenceStore.getInstance(activity).getShuffleMode() == PlayOrder.SHUFFLE_ON) {
			setIndexRandom();
		} else {
			incrementIndex();

			if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_ALL
			        || PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_ONE) {
				wrapIndexToStart();
			}
		}
	}

	/**
	 * Shuffle also picks a random index when going back. Otherwise the index steps back.
	 */
	public void advanceToPrevious() {
		if (PreferenceStore.getInstance(activity).getShuffleMode() == PlayOrder.SHUFFLE_ON) {
			setIndexRandom();
		} else {
			decrementIndex();

			if ((PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_ALL
			        || PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_ONE)
			        && currentIndex() == -1) {
				setIndexToLast();
			}
		}
	}

	/**
	 * The list and index are chosen by the same currentMode groups as in playSelectedPosition, and
	 * randomIndex gets that list's size.
	 */
	private void setIndexRandom() {
		if (currentMode == 20) {
			relatedIndex = FormatUtils.randomIndex(relatedSongs.size());
		} else if (currentMode == 3) {
			authorIndex = FormatUtils.randomIndex(authorSongs.size());
		} else if (currentMode != 2 && currentMode != 7 && currentMode != 12 && currentMode != 14) {
			if (currentMode == 0) {
				songIndex = FormatUtils.randomIndex(onlineSongs.size());
			} else {
				topIndex = FormatUtils.randomIndex(topSongs.size());
			}
		} else {
			favoriteIndex = FormatUtils.randomIndex(favoriteSongs.size());
		}
	}

	/**
	 * Favorite-group modes share favoriteIndex. Top feeds share topIndex, and mode 0 uses
	 * songIndex.
	 */
	private void incrementIndex() {
		if (currentMode == 20) {
			relatedIndex++;
		} else if (currentMode == 3) {
			authorIndex++;
		} else if (currentMode != 2 && currentMode != 7 && currentMode != 12 && currentMode != 14) {
			if (currentMode == 0) {
				songIndex++;
			} else {
				topIndex++;
			}
		} else {
			favoriteIndex++;
		}
	}

	/** The index of the list that currentMode plays, chosen as decrementIndex chooses it. */
	private int currentIndex() {
		if (currentMode == 20) {
			return relatedIndex;
		} else if (currentMode == 3) {
			return authorIndex;
		} else if (currentMode != 2 && currentMode != 7 && currentMode != 12 && currentMode != 14) {
			return currentMode == 0 ? songIndex : topIndex;
		}
		return favoriteIndex;
	}

	private void decrementIndex() {
		if (currentMode == 20) {
			relatedIndex--;
		} else if (currentMode == 3) {
			authorIndex--;
		} else if (currentMode != 2 && currentMode != 7 && currentMode != 12 && currentMode != 14) {
			if (currentMode == 0) {
				songIndex--;
			} else {
				topIndex--;
			}
		} else {
			favoriteIndex--;
		}
	}

	private void wrapIndexToStart() {
		if (currentMode == 20) {
			if (relatedIndex == relatedSongs.size()) {
				relatedIndex = 0;
			}
		} else if (currentMode == 3) {
			if (authorIndex == authorSongs.size()) {
				authorIndex = 0;
			}
		} else if (currentMode != 2 && currentMode != 7 && currentMode != 12 && currentMode != 14) {
			if (currentMode == 0) {
				if (songIndex == onlineSongs.size()) {
					songIndex = 0;
				}
			} else if (topIndex == topSongs.size()) {
				topIndex = 0;
			}
		} else if (favoriteIndex == favoriteSongs.size()) {
			favoriteIndex = 0;
		}
	}

	/**
	 * On an empty list this gives -1, which playSelectedPosition resets to 0.
	 */
	private void setIndexToLast() {
		if (currentMode == 20) {
			relatedIndex = relatedSongs.size() - 1;
		} else if (currentMode == 3) {
			authorIndex = authorSongs.size() - 1;
		} else if (currentMode != 2 && currentMode != 7 && currentMode != 12 && currentMode != 14) {
			if (currentMode == 0) {
				songIndex = onlineSongs.size() - 1;
			} else {
				topIndex = topSongs.size() - 1;
			}
		} else {
			favoriteIndex = favoriteSongs.size() - 1;
		}
	}

	/** Moves to the next index when a video ends, following the repeat and shuffle modes. */
	public void advanceOnVideoEnd() {
		// Repeat one leaves the index unchanged, so the same song plays again. Repeat all steps or
		// shuffles. Repeat off steps forward and stops after the last song.
		if (PreferenceStore.getInstance(activity).getRepeatMode() != PlayOrder.REPEAT_ONE) {
			if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_ALL) {
				if (PreferenceStore.getInstance(activity).getShuffleMode() == PlayOrder.SHUFFLE_ON) {
					setIndexRandom();
				} else {
					incrementIndex();

					wrapIndexToStart();
				}
			} else {
				incrementIndex();
			}
		}
	}

	/**
	 * Paused and stopped share the play icon, and playing shows the pause icon.
	 */
	private void updatePlayIcon() {
		if (playerState == PlayOrder.STATE_PLAYING) {
			playButton.setImageResource(R.drawable.afbc72obvof2gzrhl6rs56bghcfogjbjhvah1c6oq);
		} else if (playerState == PlayOrder.STATE_PAUSED || playerState == PlayOrder.STATE_STOPPED) {
			playButton.setImageResource(R.drawable.agxa75yix7708mr24p2w_qddw0k2xilchwmrb44_r);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
	}

	/** Saves the ID of the currently selected video when orientation changes. */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Only selectedId is saved. Lists and indexes survive recreation only through the static
		// lists.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("currentlySelectedId", selectedId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedId = savedInstanceState.getString("currentlySelectedId");
	}

	/** Appends a line with the specified {@code event} to the log. */
	private void logEvent(String event) {
		logBuilder.append(event + "\n");
	}

	private void setPlaybackReady(boolean ready) {
	}

	/**
	 * Example: 3725000 ms gives 3725 s, 62 min and 1 h, which formats as "1:02:05". 65000 ms has
	 * no hour part and gives "01:05".
	 */
	private String formatTime(int millis) {
		int seconds = millis / 1000;
		int minutes = seconds / 60;
		int hours = minutes / 60;
		return (hours == 0 ? "" : hours + ":") + String.format("%02d:%02d", minutes % 60, seconds % 60);
	}

	/**
	 * Saves selectedChannel as a followed channel with type 0. A result of -1 shows the failure toast,
	 * and the menu closes either way.
	 */
	protected void followChannel() {
		if (selectedChannel != null) {
			selectedChannel.setType(0);

			if (SongDatabase.getInstance(activity).saveChannel(selectedChannel) != -1L) {
				ToastHelper.showShort(activity, R.string.otn2h1yv_te20hp1f4wrajjmd55thf8qyu724eujo);
			} else {
				ToastHelper.showShort(activity, R.string.jhgdq58xqc6afd6ev8oxu4nwg7vtg48py2qydsmxw);
			}
		}

		DialogHelper.dismissMenu();
	}

	private void openChannelInfo(Track channel) {
		DialogHelper.showChannelInfo(activity, channel);
	}

	protected void showConfirmDialog(ToggleCallback callback) {
		DialogHelper.showConfirm(activity, getString(R.string.etqlyj9k82jsqeyyypv78uzji56mck8kll7w673c9),
		        getString(R.string.n0tjmem23ogqur9z81u6u8pdf6qxgt4a11p9npz0o), callback);
	}

	private void onPlaylistEdit() {
	}

	/**
	 * The new name is passed to renamePlaylist, which acts on selectedPlaylist.
	 */
	private void showRenamePlaylistDialog() {
		DialogHelper.showRenameDialog(activity, selectedPlaylist.getName(), new StringCallback() {

			@Override
			public void onInput(String name) {
				renamePlaylist(name);
			}
		});
	}

	/**
	 * An empty name is rejected with a toast. Type 5 is kept and other types become 3 before the
	 * update.
	 */
	private void renamePlaylist(String name) {
		if (!"".equals(name)) {
			selectedPlaylist.setName(name);

			if (selectedPlaylist.getType() != 5) {
				selectedPlaylist.setType(3);
			}

			if (SongDatabase.getInstance(activity).updatePlaylist(selectedPlaylist) > -1L) {
				ToastHelper.showShort(activity, R.string.ezjso1ugax0u22jfuek9615pq_s6necy88zrqo9bp);

				loadPlaylists();

				DialogHelper.dismissMenu();
			} else {
				ToastHelper.showShort(activity, R.string.hab50h0_ne70ytw10crwy7dh9bvf2g31l5cao3rmd);
			}

			DialogHelper.dismissInput();
		} else {
			ToastHelper.showShort(activity, R.string.rtfv7udhr29qiyvvtkh_9l7sur8bjt3pleh3wjf6c);
		}
	}

	@Override
	protected void loadLibraryAsync() {
		// The add-to-playlist dialog is shown from loadLibraryListener.onPostLoad once the
		// playlists are loaded.
		libraryTask = new ScanTask(loadLibraryListener);
		libraryTask.execute();
	}

	@Override
	protected void showSelectedSongDetails() {
		DialogHelper.dismissMenu();

		DialogHelper.showOnlineSongDetails(activity, selectedOnlineSong);
	}

	/**
	 * addFromLibrary true makes createPlaylist reopen the playlist list dialog afterwards.
	 */
	private void showCreatePlaylistDialog() {
		DialogHelper.showCreatePlaylist(activity, new ProgressCallback() {

			@Override
			public void onPlaylistCreated(String name, int type) {
				addFromLibrary = true;

				createPlaylist(name, type);
			}
		}, 2);
	}

	private void createPlaylist(String name, int type) {
		PlaybackHistory playlist = new PlaybackHistory();
		// The id is the current millisecond clock as a string.
		playlist.setId(String.valueOf(System.currentTimeMillis()));
		playlist.setName(name);
		// Dialog choice 0 is stored as type 3 and choice 1 as type 4. Anything else becomes type
		// 5.
		if (type == 0) {
			playlist.setType(3);
		} else if (type == 1) {
			playlist.setType(4);
		} else {
			playlist.setType(5);
		}

		long id = SongDatabase.getInstance(activity).insertPlaylist(playlist);

		// Lists are refreshed only when the insert returned an id above -1. The result toast shows
		// either way.
		if (id > -1L) {
			refreshPlaylists();

			if (addFromLibrary) {
				loadPlaylists();
			} else {
				libraryTask = new ScanTask(loadLibraryListener);
				libraryTask.execute();
			}
		}

		ToastHelper.showResult(activity, id, getString(R.string.afb6un9zs6xbwcxi1jw5dnmbnistp1zfkgl5acfn5),
		        getString(R.string.cysuilv66vrxr70iq0eskljpjbqmpwlavvoqh4eqy));

		DialogHelper.dismissInput();
	}

	/**
	 * Follows the channel of the selected song.
	 */
	@Override
	protected void followSelectedChannel() {
		// Fetches the selected song's channel and follows it. An empty channel id in the response
		// saves nothing.
		String channelId = selectedSong.getChannelId();

		ApiClient.getChannelInfo(activity, new ResponseCallback() {

			@Override
			public void onSuccess(String information) {
				Track channel = SongParser.parseChannel(information);

				if (!channel.getChannelId().equalsIgnoreCase("")) {
					channel.setType(0);

					long id = SongDatabase.getInstance(activity).followChannel(channel);

					ToastHelper.showResult(activity, id,
					        activity.getString(R.string.otn2h1yv_te20hp1f4wrajjmd55thf8qyu724eujo),
					        activity.getString(R.string.jhgdq58xqc6afd6ev8oxu4nwg7vtg48py2qydsmxw));

					refreshLibrary();
				}
			}

			@Override
			public void onError(int errorCode) {
				ToastHelper.showLongText(activity,
				        activity.getString(R.string.jhgdq58xqc6afd6ev8oxu4nwg7vtg48py2qydsmxw));
			}
		}, channelId);

		DialogHelper.dismissMenu();
	}

	/** Shows the confirm dialog for the remove actions. */
	protected void showDeleteDialog() {
		// The defaults apply to dialog types without a case, including 40.
		String title = getString(R.string.d_0bk8_z3j59377vgm2rfr2b_7ea7or_4811036_x);
		String message = getString(R.string.fhl1re0gwt_vchficvz0_sk905prmi63qxlhhex6x);

		switch (dialogType) {
		case 1:
			title = getString(R.string.etqlyj9k82jsqeyyypv78uzji56mck8kll7w673c9);
			message = getString(R.string.n0tjmem23ogqur9z81u6u8pdf6qxgt4a11p9npz0o);
			break;
		case 2:
			title = getString(R.string.ha0boqc6wyzx9kkkdp40ao1_wrd9vueab7rrf8biu);
			message = getString(R.string.lwd7kjt0hhhv6ctb6lzdc3kn98p2wn7zk35t7i12n);
			break;
		case 3:
			title = getString(R.string.l7fbr6rxmmtdtoem4qo_26e6qlkhpydsqlmf_cq9w);
			message = getString(R.string.dtl6_97avigrrkp1lutde9l9v4im88145sm069j1p);
			break;
		case 4:
			title = getString(R.string.ah7s4h0wsadd6cdsdyt4l2teuk0pt0qaybq6es1yi);
			message = getString(R.string.tf9mzhppwr5194cbeb7odrx6qvcwkjlp28zfl37b8);
			break;
		case 6:
			title = getString(R.string.ha0boqc6wyzx9kkkdp40ao1_wrd9vueab7rrf8biu);
			message = getString(R.string.lwd7kjt0hhhv6ctb6lzdc3kn98p2wn7zk35t7i12n);
			break;
		default:
			break;
		}

		// Row removals (40) and the playlist menu of playlistMenuClickListener (6) use the plain
		// confirm dialog. Other types use the delete variant. Both call actionCallback.
		if (dialogType != 40 && dialogType != 6) {
			DialogHelper.showDeleteConfirm(activity, title, message, actionCallback);
		} else {
			DialogHelper.showConfirm(activity, title, message, actionCallback);
		}
	}

	/**
	 * Stores selectedSong with list type 1, the favorites list. On success it is also appended to
	 * favoriteSongs, whatever collection the tab shows.
	 */
	private void addToFavorites() {
		if (selectedSong != null) {
			selectedSong.setListType(1);

			if (SongDatabase.getInstance(activity).saveSong(selectedSong) != -1L) {
				ToastHelper.showShort(activity, R.string.k0szimzpwzpvj4cco7d4276664wu6lcn48jawaeel);

				favoriteSongs.add(selectedSong);
				favoriteAdapter.setSongs(favoriteSongs);
				favoriteAdapter.notifyDataSetChanged();

				refreshSongLists();
			} else {
				ToastHelper.showShort(activity, R.string.al5zrpxtqeegfocnkdr40i3g61893kwuvkplcl5ri);
			}
		}
		DialogHelper.dismissMenu();
	}

	/**
	 * Same as addToFavorites, but with list type 3, the marked list.
	 */
	private void addToMarked() {
		if (selectedSong != null) {
			selectedSong.setListType(3);

			if (SongDatabase.getInstance(activity).saveSong(selectedSong) != -1L) {
				ToastHelper.showShort(activity, R.string.luijjyy4o7zbrbm5fyaf3xzdw6fq4dxv6sfnaylx4);

				favoriteSongs.add(selectedSong);
				favoriteAdapter.setSongs(favoriteSongs);
				favoriteAdapter.notifyDataSetChanged();

				refreshSongLists();
			} else {
				ToastHelper.showShort(activity, R.string.qn6gruby6vgn3f0mszgnqed6pxuyosg4smw72g17p);
			}
		}
		DialogHelper.dismissMenu();
	}

	/**
	 * Called through onFullscreen. The player area fills the screen while the controls and tabs
	 * are hidden.
	 */
	private void enterFullscreen() {
		LinearLayout.LayoutParams youtubeLayoutParams = (LinearLayout.LayoutParams) youtubeLayout
		        .getLayoutParams();
		youtubeLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		youtubeLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
		playbackControlLayout.setVisibility(View.GONE);
		tabHost.setVisibility(View.GONE);
		rootLayout.setBackgroundResource(R.color.text_black);
	}

	private void exitFullscreen() {
		LinearLayout.LayoutParams youtubeLayoutParams = (LinearLayout.LayoutParams) youtubeLayout
		        .getLayoutParams();
		youtubeLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		youtubeLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		tabHost.setVisibility(View.VISIBLE);
		rootLayout.setBackgroundResource(R.color.bg_white_light);
		// The control panel comes back only if the user had not hidden it, because toggleControls
		// follows controlsHidden.
		toggleControls();
	}

	@Override
	public void onFullscreen(boolean isFullscreen) {
		if (isFullscreen) {
			enterFullscreen();
		} else {
			exitFullscreen();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rotating tells the player to enter or leave fullscreen. Its onFullscreen callback then
		// resizes the layout.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && youtubePlayer != null) {
			youtubePlayer.setFullscreen(true);
		}

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && youtubePlayer != null) {
			youtubePlayer.setFullscreen(false);
		}
	}

	private void clearLog() {
	}

	/**
	 * Loads the top youtube videos.
	 */
	private void loadMoreTopYoutube() {
		// Requests the top videos at loadOffset. Results with empty titles or ids already in
		// addedSongIds are skipped, so page overlaps add nothing.
		ApiClient.getTopVideos(activity, loadOffset, "", new ResponseCallback() {

			@Override
			public void onSuccess(String result) {
				ToastHelper.showInfo(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);

				for (YoutubeVideo song : SongParser.parseTopVideos(result)) {
					if (!song.getTitle().trim().equals("") && !addedSongIds.containsKey(song.getVideoId())) {
						topSongs.add(song);

						addedSongIds.put(song.getVideoId(), "");
					}
				}

				topAdapter.notifyDataSetChanged();
				topListView.onLoadMoreComplete();

				// The first arrival after a top-list start plays the chosen index, if the list
				// reaches it, then the flag is cleared.
				if (pendingPlayTop) {
					clearLog();

					if (topIndex < topSongs.size()) {
						currentSong = topSongs.get(topIndex);

						playCurrentSong();
					}

					pendingPlayTop = false;
				}
			}

			@Override
			public void onError(int errorCode) {
				topListView.onLoadMoreComplete();

				ToastHelper.showInfo(activity, R.string.g_arwz8ihegqakdi3zs5f5s8opzd01i9w7txph60q);
			}
		});
	}

	/**
	 * Loads the trending youtube videos.
	 */
	private void loadMoreTrend() {
		// The trending feed, filtered and deduplicated like the top feed.
		ApiClient.getTrendingVideos(activity, loadOffset, "", new ResponseCallback() {

			@Override
			public void onSuccess(String result) {
				for (YoutubeVideo song : SongParser.parseTopVideos(result)) {
					if (!song.getTitle().trim().equals("") && !addedSongIds.containsKey(song.getVideoId())) {
						topSongs.add(song);

						addedSongIds.put(song.getVideoId(), "");
					}
				}

				topAdapter.notifyDataSetChanged();
				topListView.onLoadMoreComplete();

				if (pendingPlayTrend) {
					clearLog();

					if (topIndex < topSongs.size()) {
						currentSong = topSongs.get(topIndex);

						playCurrentSong();
					}

					pendingPlayTrend = false;
				}
			}

			@Override
			public void onError(int errorCode) {
				topListView.onLoadMoreComplete();
			}
		});
	}

	/**
	 * Loads the videos of the given channel into the top list.
	 */
	private void loadChannelVideos(String channelId) {
		// Pages through a channel's videos with the author page token and loadOffset.
		ApiClient.searchVideos(activity, 3, authorNextToken, channelId, new ResponseCallback() {

			@Override
			public void onSuccess(String result) {
				authorNextToken = SongParser.parseNextPageToken(result);

				for (YoutubeVideo song : SongParser.parseVideos(result)) {
					if (!song.getTitle().trim().equals("") && !addedSongIds.containsKey(song.getVideoId())) {
						topSongs.add(song);

						addedSongIds.put(song.getVideoId(), "");
					}
				}

				topAdapter.notifyDataSetChanged();
				topListView.onLoadMoreComplete();

				// A channel pick plays the first video of the list, if it has one.
				if (pendingPlayChannel) {
					clearLog();

					if (!topSongs.isEmpty()) {
						currentSong = topSongs.get(0);

						playCurrentSong();
					}

					pendingPlayChannel = false;
				}
			}

			@Override
			public void onError(int errorCode) {
				topListView.onLoadMoreComplete();
			}
		}, channelId, loadOffset);
	}

	@Override
	public void searchSongs(String query) {
		// Clears focus so the keyboard closes. The bottom sheet is bound to the emptied
		// pendingSongs, and the query is saved for suggestions.
		searchView.clearFocus();
		pendingSongs.clear();
		searchQuery = query;

		searchActive = true;

		showBottomSheet(query, pendingSongs, null, searchItemClickListener);

		saveSearchQuery(query);
	}

	@Override
	public long saveSearchQuery(String query) {
		// Saved with the current millisecond clock and a trailing 0, as SearchHistory's
		// constructor takes them.
		SearchHistory searchHistory = new SearchHistory(query, String.valueOf(System.currentTimeMillis()), 0);

		return SongDatabase.getInstance(activity).saveSearch(searchHistory);
	}

	@Override
	public void showSuggestions(String query) {
		ArrayList<SearchHistory> suggestions = (ArrayList<SearchHistory>) SongDatabase.getInstance(activity)
		        .getSearches(query);
		MatrixCursor cursor = new MatrixCursor(SuggestionAdapter.COLUMNS);

		for (int i = 0; i < suggestions.size(); i++) {
			// Each row is the position as its id, plus the saved query text.
			cursor.addRow(new String[] { String.valueOf(i), suggestions.get(i).getQuery() });
		}

		// A new adapter is made for every change, using the action bar's themed context so it
		// matches the bar.
		suggestionAdapter = new SuggestionAdapter(getSupportActionBar().getThemedContext(), cursor);

		searchView.setSuggestionsAdapter(suggestionAdapter);
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
	}

	/**
	 * Loads the next page of the current list in the background.
	 */
	private class SongLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			// After a fixed delay, starts the request for the list that listMode names. Paths that
			// return early skip the top-feed load at the end.
			if (!isCancelled()) {
				try {
					Thread.sleep(AppConfig.LOAD_MORE_DELAY);
				} catch (InterruptedException ie) {
				}

				switch (listMode) {
				case 3:
					pageOffset = authorSongs.size();
					loadSongList(authorTag, 3, authorNextToken, authorTag);
					return null;
				case 5:
					pageOffset = topSongs.size();
					loadSongList(searchQuery, 5, topNextToken, searchQuery);
					return null;
				// Cases 8 and 11 leave the switch and reach the top-feed load below. There
				// loadOffset is reset to topSongs.size().
				case 8:
					loadOffset = onlineSongs.size();
					break;
				case 11:
					break;
				case 13:
					loadOffset = topSongs.size();
					loadMoreTrend();
					return null;
				case 15:
					loadOffset = topSongs.size();
					loadChannelVideos(libValue);
					return null;
				case 20:
					pageOffset = relatedSongs.size();
					loadSongList(relatedTag, 20, relatedNextToken, relatedTag);
					return null;
				default:
					return null;
				}

				loadOffset = topSongs.size();
				loadMoreTopYoutube();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Refreshes the adapter of the paged list. Results arriving later refresh it again in
			// their own callbacks.
			switch (listMode) {
			case 0:
				onlineAdapter.notifyDataSetChanged();
				break;
			case 3:
				authorAdapter.notifyDataSetChanged();
				break;
			case 5:
				topAdapter.notifyDataSetChanged();
				break;
			case 11:
				topAdapter.notifyDataSetChanged();
				break;
			case 13:
				topAdapter.notifyDataSetChanged();
				break;
			case 15:
				topAdapter.notifyDataSetChanged();
				break;
			case 20:
				relatedAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// If the task is cancelled, the list's loading state is ended so it can page again.
			if (listMode == 20) {
				relatedListView.onLoadMoreComplete();
			} else if (listMode == 3) {
				authorListView.onLoadMoreComplete();
			} else if (listMode == 5 || listMode == 11 || listMode == 13 || listMode == 15) {
				topListView.onLoadMoreComplete();
			}
		}
	}

	private final class PlaybackListener implements YouTubePlayer.PlaybackEventListener {

		@Override
		public void onPlaying() {
			// Each onPlaying, including after a pause or buffering, refreshes the play icon, saves
			// the song to history with a new played time, and starts the progress tick.
			playerState = PlayOrder.STATE_PLAYING;

			updatePlayIcon();

			if (currentSong != null) {
				playLoadTask = new ScanTask(playCountListener);
				playLoadTask.execute();

				startProgressTick();
			}
		}

		@Override
		public void onBuffering(boolean isBuffering) {
		}

		/**
		 * Stopped and paused only update the state and icon. Advancing is handled in onVideoEnded.
		 */
		@Override
		public void onStopped() {
			playerState = PlayOrder.STATE_STOPPED;

			updatePlayIcon();
		}

		@Override
		public void onPaused() {
			playerState = PlayOrder.STATE_PAUSED;

			updatePlayIcon();
		}

		@Override
		public void onSeekTo(int newPositionMillis) {
			logEvent(String.format("\tSEEKTO: (%s/%s)", formatTime(newPositionMillis),
			        formatTime(youtubePlayer.getDurationMillis())));
		}
	}

	private final class PlayerStateListener implements YouTubePlayer.PlayerStateChangeListener {

		String state = "UNINITIALIZED";

		@Override
		public void onLoading() {
		}

		@Override
		public void onLoaded(String videoId) {
		}

		@Override
		public void onAdStarted() {
		}

		@Override
		public void onVideoStarted() {
		}

		@Override
		public void onVideoEnded() {
			advanceOnVideoEnd();
			playSelectedPosition();
		}

		/** Tries the next search result when a video of the online list fails. */
		@Override
		public void onError(YouTubePlayer.ErrorReason errorReason) {
			// Only online-list plays recover from errors, by trying the next search result. When
			// none are left, a toast names the online song.
			if (currentMode == 0) {
				ToastHelper.showShort(activity, R.string.i8_ka14th5w1uvssq21godja3mhdff3ejqvm5xvij);

				if (searchIndex < searchResults.size() - 1) {
					searchIndex++;

					currentSong = searchResults.get(searchIndex);

					playCurrentSong();
				} else {
					ToastHelper.showShortText(activity,
					        activity.getString(R.string.ehshgs_bhjtb3jhvby6pb3as5g9i3avtjv1mm9pu_,
					                onlineSongs.get(songIndex).getTitle()));
				}
			}
		}
	}

	/**
	 * Only appends the playlist navigation events to the log.
	 */
	private final class PlaylistListener implements YouTubePlayer.PlaylistEventListener {

		@Override
		public void onNext() {
			logEvent("NEXT VIDEO");
		}

		@Override
		public void onPrevious() {
			logEvent("PREVIOUS VIDEO");
		}

		@Override
		public void onPlaylistEnded() {
			logEvent("PLAYLIST ENDED");
		}
	}
}
