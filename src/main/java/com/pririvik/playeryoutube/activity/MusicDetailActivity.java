/*
 * Shows the songs of one library selection, picked by a numeric library type and a selected value,
 * in a host activity that adds a single MusicDetailFragment. The fragment reads its type, value
 * and title from its arguments and then from the activity's intent extras. It runs a ScanTask
 * whose callback fills songList or topSongList from SongDatabase, then picks which of its two list
 * views is visible, fetching through ApiClient when a cached top list is empty. Row taps and
 * per-row menu buttons write shared selection fields (selectedIndex, selectedSong, selectionMode,
 * topListType) that the dialog listeners and deleteCallback read later. Two broadcast receivers
 * registered in setupAdapters refresh the now-playing bar and the top list until onDestroy
 * unregisters them.
 */
package com.pririvik.playeryoutube.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.UiLifecycleHelper;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.config.DurationFormatter;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.fragment.LibraryFragment;
import com.pririvik.playeryoutube.fragment.PlayerFragment;
import com.pririvik.playeryoutube.gui.a.ItemAdapter;
import com.pririvik.playeryoutube.gui.a.SongAdapter;
import com.pririvik.playeryoutube.gui.loadmore.LoadMoreListView;
import com.pririvik.playeryoutube.helper.Analytics;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.DebugLog;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.callback.MoreMenuListener;
import com.pririvik.playeryoutube.callback.SongMenuListener;
import com.pririvik.playeryoutube.callback.SongMoreActionListener;
import com.pririvik.playeryoutube.callback.ToggleCallback;
import com.pririvik.playeryoutube.model.CachedSong;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.Track;
import com.pririvik.playeryoutube.receiver.CacheReceiver;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.receiver.StatusReceiver;
import com.pririvik.playeryoutube.i.MusicPlayerService;
import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.task.ScanTask;
import com.pririvik.playeryoutube.util.FormatUtils;
import com.pririvik.playeryoutube.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts MusicDetailFragment in the content container and records a screen-view event.
 */
public class MusicDetailActivity extends BaseActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		// The fragment is added only when the container is empty, so a recreated activity keeps
		// the fragment the FragmentManager restored instead of stacking a second one.
		if (fragment == null) {
			fragment = new MusicDetailFragment();
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}

		Analytics.init(context);
		Analytics.trackScreen("Detail Screen");
	}

	
	/**
	 * Acts as its own listener for the library spinner; many of the views and helpers it uses,
	 * such as headerView, countView, playSongs and shareSong, are not declared in this class.
	 */
	public static class MusicDetailFragment extends BaseFragment
			implements OnClickListener, OnItemSelectedListener, OnNavigationListener {

		/**
		 * Kept per instance, with libraryName, libraryType and playlistType, so a second screen
		 * leaves this one's library alone.
		 */
		private String librarySelectedValue = "0";
		private TextView noSongText;
		private ListView songListView;
		private LoadMoreListView topListView;

		private ScanTask scanTask;

		private StatusReceiver statusReceiver;
		private CacheReceiver cacheReceiver;
		/**
		 * songList feeds songListView through songAdapter for the local library types, and
		 * topSongList feeds topListView through topAdapter. Scans and loaders often replace these
		 * objects, so each new list has to be handed to its adapter with setSongs before
		 * notifyDataSetChanged.
		 */
		private ArrayList<Song> songList = new ArrayList<Song>();
		private ArrayList<Song> topSongList = new ArrayList<Song>();
		private SongAdapter topAdapter = null;
		private SongAdapter songAdapter = null;
		
		private ActionBar actionBar;
		
		private LinearLayout nowPlayingLayout;
        TextView cleanHistoryText;
        TextView numberSongHistoryText;

		// Items of the action bar navigation list
		private String[] navigationItems;
		LinearLayout cleanHistoryLayout;
		/**
		 * libraryName becomes the action bar title, and libraryType selects the scan branch, the
		 * visible list and the menu behaviour. topListType is set per row by topMoreButtonListener
		 * and decides whether a delete removes anything.
		 */
		public String libraryName = AppConfig.DEFAULT_LIBRARY_NAME;
		public int libraryType = 0;
		public int topListType = 3;
		public int playlistType = 3;
		/**
		 * These three are static, so their values are shared by every instance of the fragment.
		 * countryCode is refreshed from preferences in setupAdapters. libraryKeyword is read by
		 * the type 5 scan but is not assigned anywhere in this class.
		 */
		public static int resumeMode = 0;
		public static String countryCode = "us";
		public static String libraryKeyword = "";
		int topCount = 0;
		int pageSize = AppConfig.PAGE_SIZE;
		boolean isLoading = false;
		/**
		 * Holds the ids of songs already appended by loadRemoteSongs and loadRemoteSongsAlt. Only
		 * the keys matter, so a song returned again by a later trending fetch is not added to
		 * topSongList a second time.
		 */
		private HashMap<String, String> addedIds = new HashMap<String, String>();
		protected Bundle extras = null;
		protected boolean autoRefresh = true;

		private ArrayList<PlaybackHistory> playlists = new ArrayList<PlaybackHistory>();
		private ItemAdapter playlistAdapter = null;

		SongDatabase databaseHelper = null;

		/*
		 * Custom Factory method which takes arguments
		 */
		public static MusicDetailFragment newInstance(int libType, String libValue) {
			MusicDetailFragment fragment = new MusicDetailFragment();
			Bundle args = new Bundle();
			args.putInt("typeLibSelected", libType);
			args.putString("valueLibSelected", libValue);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			Bundle bundle = this.getArguments();
			if (bundle != null) {
				// With a bundle present, a missing type falls back to 20. loadArguments later
				// overwrites both fields from the activity's intent extras whenever those exist.
				libraryType = bundle.getInt("typeLibSelected", 20);
				librarySelectedValue = bundle.getString("valueLibSelected", "0");
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// The Facebook lifecycle helper is created with sessionCallback and given
			// savedInstanceState here. onActivityResult forwards results to it with
			// statusCallback, so it has to exist before any result arrives.
			uiHelper = new UiLifecycleHelper(activity, sessionCallback);
	        uiHelper.onCreate(savedInstanceState);
			layoutInflater = inflater;
			View v = layoutInflater.inflate(R.layout.s8rl1be8cw003gygjnf8o55vw8ggpd0_lmnelzkd4, container, false);

			noSongText = (TextView) v.findViewById(R.id.noSongTxt);
			cleanHistoryText = (TextView) v.findViewById(R.id.cleanHistoryTxt);
	        cleanHistoryLayout = (LinearLayout) v.findViewById(R.id.cleanHistoryLayout);
	        cleanHistoryLayout.setOnClickListener(cleanHistoryClickListener);
			numberSongHistoryText = (TextView) v.findViewById(R.id.numberSongHistoryTxt);
			songListView = (ListView) v.findViewById(R.id.songYoutubeListView);
			songListView.setOnItemClickListener(songItemClickListener);
			songListView.setFastScrollEnabled(true);
			// The header takes adapter position 0, which is why the item click listeners subtract
			// 1 before indexing their lists: tapping the first song gives position 1 and index 0.
			songListView.addHeaderView(headerView, null, true);
			loadingView.setVisibility(View.GONE);
			
			countView.setVisibility(View.VISIBLE);
			sortSpinner.setVisibility(View.VISIBLE);
			filterView.setVisibility(View.VISIBLE);
			librarySpinner.setOnItemSelectedListener(this);
			// The spinner starts at the stored sort order. A selection event raised by this call
			// therefore finds no change in onItemSelected and returns before touching songAdapter,
			// which stays null until setupAdapters runs.
			librarySpinner.setSelection(PreferenceStore.getInstance(activity).getSortOrder());

			topListView = (LoadMoreListView) v.findViewById(R.id.songYoutubeTopListView);
			topListView.setOnItemClickListener(topItemClickListener);
			topListView.setFastScrollEnabled(true);
			topListView.addHeaderView(headerView);

			nowPlayingLayout = (LinearLayout) v.findViewById(R.id.nowplaying);
			return v;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			setHasOptionsMenu(true);
			// loadArguments must run before setupAdapters, because the adapters are built with
			// libraryType and the scan reads libraryType and librarySelectedValue.
			loadArguments();
			setupAdapters();
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			uiHelper.onActivityResult(requestCode, resultCode, data, statusCallback);
		}

		private void loadArguments() {
			// The action bar is fetched first because the title is set on it at the end of this
			// method, whether or not extras exist.
			setupActionBar();
			extras = getActivity().getIntent().getExtras();
			// When the intent carries extras they replace the values taken from the fragment
			// arguments, and the static resumeMode goes back to 0. Without extras, libraryName
			// keeps AppConfig.DEFAULT_LIBRARY_NAME.
			if (extras != null) {
				resumeMode = 0;
				libraryName = extras.getString("value_name_lib");
				// getInt returns 0 for a missing key. Type 0 matches no case in the scan and falls
				// into the songList branch of onPostLoad.
				libraryType = extras.getInt("type_lib"); 
				librarySelectedValue = extras.getString("value_lib_selected");
                // A missing "type_playlist" gives 0; onPostLoad's non-history branch skips its
                // update only when playlistType is 5.
                playlistType = extras.getInt("type_playlist");
			}
			actionBar.setTitle(libraryName);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only a real change is acted on. With stored order 1 and position 2, the preference
			// becomes 2 and both lists are re-sorted and rebound; reselecting 1 does nothing.
			if (PreferenceStore.getInstance(activity).getSortOrder() != position) {
				PreferenceStore.getInstance(activity).setSortOrder(position);
				songList = sortSongs(songList, position);
				topSongList = sortSongs(topSongList, position);
				songAdapter.setSongs(songList);
				topAdapter.setSongs(topSongList);
				songAdapter.notifyDataSetChanged();
				topAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, view, menuInfo);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			inflater.inflate(R.menu.menu_popup, menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				activity.finish();
				break;
			case R.id.actionMoreMenu:
				// The menu's entries act on the list shown.
				lastLibraryType = libraryType;
				selectedItem.setName(libraryName);
				selectedItem.setId(librarySelectedValue);
				DialogHelper.showMoreMenuDialog(activity, libraryName, libraryType, moreMenuListener);
				break;
			case R.id.actionSleepTime:
				showSleepTimer();
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
			return false;
		}

		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			ToastHelper.showShortText(activity, "Selected: " + navigationItems[itemPosition]);
			return true;
		}

		private void setupActionBar() {
			actionBar = getSherlockActivity().getSupportActionBar();
		}

		private void setupAdapters() {
			// countryCode is read from preferences before startScan, so the type 25 fallback in
			// onPostLoad passes the current country to loadPlaylistByName.
			countryCode = PreferenceStore.getInstance(activity).getCountry().getCode();
			songAdapter = new SongAdapter(activity, songList, null, songMoreButtonListener, libraryType);
			songListView.setAdapter(songAdapter);

			topAdapter = new SongAdapter(activity, topSongList, null, topMoreButtonListener, libraryType);
			topListView.setAdapter(topAdapter);

			startScan();

			statusReceiver = new StatusReceiver(new ReceiverCallback() {
				@Override
				public void onAction(String action) {
					handleBroadcast(action);
				}
			});
            
            cacheReceiver = new CacheReceiver(new ReceiverCallback() {
				@Override
				public void onAction(String action) {
					// Any cache-update broadcast rebinds topAdapter to whatever topSongList
					// currently is, without looking at the action string.
					topAdapter.setSongs(topSongList);
					topAdapter.notifyDataSetChanged();
				}
			});
			
			if(activity != null){
				// If registering throws, each receiver is unregistered and registered again.
				// Should that also throw, only a short toast reports it.
				try {
					activity.registerReceiver(statusReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING"));
		            activity.registerReceiver(cacheReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_CACHE"));
				} catch (Exception e) {
					try {
						activity.unregisterReceiver(statusReceiver);
						activity.registerReceiver(statusReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING"));

						activity.unregisterReceiver(cacheReceiver);
			            activity.registerReceiver(cacheReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_CACHE"));
					} catch (Exception ex) {
						ToastHelper.showShortText(activity, "UnregisterReceiver fail");
					}
				}
			}
		}

		private void handleBroadcast(String action) {
			// Every received action refreshes the now-playing view, and only DATA_SONG_STOP also
			// hides nowPlayingLayout. This method never makes that layout visible again.
			MusicPlayerService.updateNowPlayingView(this);
			if (action.equals("com.pririvik.playeryoutube.broadcast.DATA_SONG_STOP")) {
				nowPlayingLayout.setVisibility(View.GONE);
			}
		}

		private void startScan() {
			// scanCallback is handed to ScanTask. Its onStart opens the loading dialog that
			// onPostLoad closes, and its onLoad fills a list that onPostLoad then displays.
			scanTask = new ScanTask(scanCallback);
			scanTask.execute();
			MusicPlayerService.updateNowPlayingView(this);
		}

		private LoadStateCallback scanCallback = new LoadStateCallback() {

			@Override
			public void onStart() {
				// Show loading bar
				Logger.info(logTag, "start scan media");
				DialogHelper.showLoading(activity);
			}

			@Override
			public void onLoad() {
				// Perform scan in background
				switch (libraryType) {
				// Types 1 to 5 fill songList and types 20 to 36 fill topSongList. Types not listed
				// here, such as 28, 29 and 38, leave both lists as they were, and onPostLoad then
				// fetches them from the network.
				case 1:
					songList = (ArrayList<Song>) SongDatabase.getInstance(activity).getSongsByArtist(librarySelectedValue);
					break;
				case 2:
					songList = (ArrayList<Song>) SongDatabase.getInstance(activity).getLocalPlaylistSongs(librarySelectedValue);
					break;
				case 3:
					songList = (ArrayList<Song>) SongDatabase.getInstance(activity).getSongsByAlbum(librarySelectedValue);
					break;
				case 4:
					// librarySelectedValue must be a decimal number here, since Long.valueOf
					// throws NumberFormatException otherwise; the default "0" parses to 0.
					songList = PlayOrder.getRecentSongs(activity, Long.valueOf(librarySelectedValue).longValue());
					break;
				case 5:
					// The search uses the static libraryKeyword, not librarySelectedValue.
					songList = SongDatabase.getInstance(activity).searchSongs(libraryKeyword);
					break;
				case 20:
					topSongList = SongDatabase.getInstance(activity).getTopSongs(1);
					break;
				case 25:
					topSongList = SongDatabase.getInstance(activity).getChartSongs(2, librarySelectedValue);
					break;
				case 30:
					topSongList = (ArrayList<Song>) SongDatabase.getInstance(activity).getOnlinePlaylistSongs(librarySelectedValue);
					break;
				case 31:
					topSongList = SongDatabase.getInstance(activity).getTopChartSongs(6, librarySelectedValue);
					break;
				case 32:
					topSongList = SongDatabase.getInstance(activity).getChartSongs(6, librarySelectedValue);
					break;
				case 33: {
					// The country comes from preferences, the same source loadPlaylistFromRemote
					// uses when it stores cache rows. A category fetched once is therefore found
					// here on the next visit.
					String currentCountry = PreferenceStore.getInstance(activity).getCountry().getCode();
					topSongList = SongDatabase.getInstance(activity).getCachedSongs(currentCountry, librarySelectedValue);
					break;
				}
				case 34:
					topSongList = SongDatabase.getInstance(activity).getCategorySongs(librarySelectedValue);
					break;
				case 36:
					topSongList = SongDatabase.getInstance(activity).getChartSongs(2, librarySelectedValue);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPostLoad() {
				// Update screen after scan finished
				cleanHistoryLayout.setVisibility(View.GONE);

				if (libraryType == 20 || libraryType == 33 || libraryType == 34 || libraryType == 25
						|| libraryType == 28 || libraryType == 29 || libraryType == 31 || libraryType == 32
						|| libraryType == 35 || libraryType == 36 || libraryType == 30 || libraryType == 38) {
					topCount = topSongList.size();
					// The empty-list message is shown up front; updateTopListView hides it again
					// once topSongList has songs.
					noSongText.setText(getString(R.string.vuyzvyynx037cvjn3reyqfa6nncmgfa3rqo3uji_a));
					noSongText.setVisibility(View.VISIBLE);
					// Types 20, 25, 33, 34, 31 and 32 show the scan result when it is non-empty
					// and fetch only when it is empty. Type 20 fetches trending songs, 25 a named
					// playlist for countryCode, and 33 a category through the cache table. Type 34
					// calls loadSongsPage with 7 and cache true; 31 and 32 call it with 6, with
					// cache false and true.
					if (libraryType == 20) {
						if (topSongList.size() == 0) {
							loadRemoteSongs();
						} else {
							updateListVisibility(false);
							updateTopListView();
							topAdapter.setSongs(topSongList);
							topAdapter.notifyDataSetChanged();
						}
					} else if (libraryType == 25) {
						if (topSongList.size() == 0) {
							loadPlaylistByName(librarySelectedValue, countryCode);
						} else {
							updateListVisibility(false);
							updateTopListView();
							topAdapter.setSongs(topSongList);
							topAdapter.notifyDataSetChanged();
						}
					} else if (libraryType == 33) {
						if (topSongList.size() == 0) {
							loadPlaylistFromRemote(librarySelectedValue );
						} else {
							updateListVisibility(false);
							updateTopListView();
							topAdapter.setSongs(topSongList);
							topAdapter.notifyDataSetChanged();
						}
					} else if (libraryType == 34) {
						if (topSongList.size() == 0) {
							loadSongsPage(librarySelectedValue, 7, true);
						} else {
							updateListVisibility(false);
							updateTopListView();
							topAdapter.setSongs(topSongList);
							topAdapter.notifyDataSetChanged();
						}
					} else if (libraryType == 28) {
						// Types 28, 29, 36 and 38 fetch on every visit, whatever the scan read.
						// Type 28 passes cache true, so a network failure falls back to stored
						// category rows; the others only show a toast on failure.
						loadSongsPage(librarySelectedValue, 4, true);
					} else if (libraryType == 29 || libraryType == 36 || libraryType == 38) {
						loadSongsPage(librarySelectedValue, 4, false);
					} else if (libraryType == 31) {
						if (topSongList.size() == 0) {
							loadSongsPage(librarySelectedValue, 6, false);
						} else {
							updateListVisibility(false);
							updateTopListView();
							topAdapter.setSongs(topSongList);
							topAdapter.notifyDataSetChanged();
						}
					} else if (libraryType == 32) {
						if (topSongList.size() == 0) {
							loadSongsPage(librarySelectedValue, 6, true);
						} else {
							updateListVisibility(false);
							updateTopListView();
							topAdapter.setSongs(topSongList);
							topAdapter.notifyDataSetChanged();
						}
					} else if (libraryType == 30) {
						// Type 30 shows the scan result as it is, with no network fallback. Type
						// 35 passes the outer test but matches no branch here, so its list is left
						// as it was.
						updateListVisibility(false);
						updateTopListView();
						topAdapter.setSongs(topSongList);
						topAdapter.notifyDataSetChanged();
					}
				} else {
                    // History types 7, 14 and 12 use the song list but add the clear-history bar,
                    // titled per type, with the song count in parentheses.
                    if (libraryType == 7 || libraryType == 14 || libraryType == 12){
                        updateListVisibility(false);
                        if (songList.size() > 0) {
                            updateListHeader(songListView, songList);
                            noSongText.setVisibility(View.GONE);
                            songListView.setVisibility(View.VISIBLE);
                            cleanHistoryLayout.setVisibility(View.VISIBLE);
                            String playlistHistoryName = activity.getString(R.string.gfqsotu9s_43xa2ftc6x3qx7ldleiipj01f_vtu0s);
                            if (libraryType == 14){
                                playlistHistoryName = activity.getString(R.string.ynbn7d5k27ezjhnpufqr63c7f20dkbc4remmwnlna);
                            } else if (libraryType == 12){
                                playlistHistoryName = activity.getString(R.string.v8_7blf1gjtzvozzgbl61dlqyg5cu1y1xb_tbhmb9);
                            }
                            cleanHistoryText.setText(playlistHistoryName);
                            numberSongHistoryText.setText("(" + FormatUtils.formatCount(songList.size()) + ")");
                            songAdapter.setSongs(songList);
                            songAdapter.notifyDataSetChanged();
                        } else {
                            noSongText.setText(getString(R.string.o0l291i_an7rkjx8trbjo_vddtvkuntbpddqkizts));
                            noSongText.setVisibility(View.VISIBLE);
                            songListView.setVisibility(View.GONE);
                            cleanHistoryLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // When playlistType is 5 this branch changes nothing, leaving the list
                        // views as the layout or an earlier call left them.
                        if (playlistType != 5) {
                            updateListVisibility(false);
                            if (songList.size() > 0) {
                                updateListHeader(songListView, songList);
                                noSongText.setVisibility(View.GONE);
                                songListView.setVisibility(View.VISIBLE);
                                songAdapter.setSongs(songList);
                                songAdapter.notifyDataSetChanged();
                            } else {
                                noSongText.setText(getString(R.string.o0l291i_an7rkjx8trbjo_vddtvkuntbpddqkizts));
                                noSongText.setVisibility(View.VISIBLE);
                                songListView.setVisibility(View.GONE);
                            }
                        }
                    }

				}
				// This runs at the end of every path, so the loading dialog closes even when a
				// network fetch has just started; that fetch updates the list later through its
				// own callback.
				DialogHelper.hideLoading();
			}
		};

		private OnClickListener emptyClickListener = new OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		};
		
		private AdapterView.OnItemClickListener songItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				PlayerFragment.isYoutubeMode = false;
				// Clearing isYoutubeMode resets the flag that the more-menu's onPlayVideo actions
				// set to true.
				playSongs(songList, position - 1, libraryType, libraryName, librarySelectedValue, false);
			}
		};

		private AdapterView.OnItemClickListener topItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The static LibraryFragment.playingSongs is pointed at this same topSongList
				// object before playback, so later changes to this list object are visible through
				// it.
				LibraryFragment.playingSongs = topSongList;
				playOnlineSongs(libraryType, libraryName, librarySelectedValue, position - 1, playlistType);
				sendPlayerAction("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY");
				sendServiceAction("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY");
			}
		};

		private OnClickListener songMoreButtonListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				String tag = (String) view.getTag();
				// The row tag is a comma-separated string whose second field is the row index: a
				// tag whose second field is 3 selects songList.get(3).
				String fields[] = tag.split(",");
				selectedIndex = Integer.valueOf(fields[1]);
				selectedSong = songList.get(selectedIndex);
				dialogTitle = getString(R.string.k1xaz4p3dsorcaa5g_w18aajxykbkpqbjktap1k48);
				songMode = 0;
				// selectionMode 0 marks a local-list selection, which routes deleteCallback to its
				// songList branch.
				selectionMode = 0;
				lastLibraryType = 0;
				DialogHelper.showSongMoreDialog(activity, selectedSong.getTitle(), songMode, songMoreActionListener);
			}
		};
		
		/**
		 * These actions work on selectedSong and selectedIndex as songMoreButtonListener left
		 * them, so that listener has to run first.
		 */
		private SongMoreActionListener songMoreActionListener = new SongMoreActionListener() {
			@Override
			public void onViewInfo() {
				DebugLog.log("view info more action");
				showSongInfo();
			}

            @Override
            public void onEdit() {
            }

            @Override
			public void onPlayVideo() {
				DebugLog.log("play video more action");
				PlayerFragment.isYoutubeMode = true;
				// Unlike a row tap, video playback from this menu passes 0 as the library type.
				playSongs(songList, selectedIndex, 0, libraryName, librarySelectedValue, false);
			}

            @Override
            public void onDetails() {
            }

            @Override
			public void onDelete() {
				DebugLog.log("delete more action");
				// Confirming runs deleteCallback with selectionMode 0, which deletes the song and
				// drops it from songList.
				showDeleteConfirm(deleteCallback, getString(R.string.d_0bk8_z3j59377vgm2rfr2b_7ea7or_4811036_x), getString(R.string.fhl1re0gwt_vchficvz0_sk905prmi63qxlhhex6x));
			}

			@Override
			public void onAddToPlaylist() {
				DebugLog.log("add playlist more action");
                addToPlaylist(selectedSong);
			}

            @Override
            public void onRename() {
            }

            @Override
            public void onShare() {
                shareSong(selectedSong);
            }
            
            @Override
            public void onDownload() {
                DialogHelper.dismissDialog();
                downloadSong(selectedSong);
            }

            @Override
            public void onPost() {
                dialogMessage = activity.getString(R.string.nsm7r_3qsig_6ia24uzkv181s5ow_95rkz76a6lrk, selectedSong.getTitle());
                showShareDialog();
            }

            @Override
            public void onSend() {
                dialogMessage = activity.getString(R.string.wk3qn8wu4rq6wyvp3179ptqhrywn_1m250zkch5be, selectedSong.getTitle());
                showSendDialog();
            }
		};

		private OnClickListener topMoreButtonListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				String tag = (String) view.getTag();
				String fields[] = tag.split(",");
				selectedIndex = Integer.valueOf(fields[1]);
				// selectionMode 1 tells deleteCallback that the selection came from this top-list
				// menu.
				selectionMode = 1;
				// topListType is passed to the menu dialog and also decides deletion: only 2, set
				// for type 30, lets deleteCallback remove the song. Types 22 and 23 take the song
				// from songList instead of topSongList. For example, type 30 with index 4 selects
				// topSongList.get(4), and a delete then removes it from playlist
				// librarySelectedValue.
				switch (libraryType) {
				case 20:
					topListType = 3;
                    selectedSong = topSongList.get(selectedIndex);
					break;
				case 21:
					topListType = 3;
                    selectedSong = topSongList.get(selectedIndex);
					break;
				case 22:
					topListType = 0;
                    selectedSong = songList.get(selectedIndex);
					break;
				case 23:
					topListType = 1;
                    selectedSong = songList.get(selectedIndex);
					break;
				case 30:
					topListType = 2;
					selectedSong = topSongList.get(selectedIndex);
					break;
				case 33:
					topListType = 3;
					selectedSong = topSongList.get(selectedIndex);
					break;
				default:
					topListType = 3;
					selectedSong = topSongList.get(selectedIndex);
					break;
				}

				lastLibraryType = libraryType;
				DialogHelper.showSongMenuDialog(activity, selectedSong, topListType, topMoreActionListener);
			}
		};

		/**
		 * Acts on selectedSong and selectedIndex from topMoreButtonListener. onDelete goes through
		 * the showDeleteDialog override below to deleteCallback.
		 */
		private SongMenuListener topMoreActionListener = new SongMenuListener() {

			@Override
			public void onAddToPlaylist() {
				showPlaylistPicker();
			}

			@Override
			public void onShare() {
                shareSong(selectedSong);
			}

			@Override
			public void onSave() {
                saveToLibrary(selectedSong);
			}

            @Override
            public void onDetails() {
            }

            @Override
			public void onPost() {
                dialogMessage = activity.getString(R.string.nsm7r_3qsig_6ia24uzkv181s5ow_95rkz76a6lrk, selectedSong.getTitle());
                showShareDialog();
			}

			@Override
			public void onSend() {
				dialogMessage = activity.getString(R.string.wk3qn8wu4rq6wyvp3179ptqhrywn_1m250zkch5be, selectedSong.getTitle());
                showSendDialog();
			}
            
            @Override
            public void onOpenPage() {
                openSongPage(selectedSong);
            }

			@Override
			public void onPlayVideo() {
                DialogHelper.dismissDialog();
				PlayerFragment.isYoutubeMode = true;
				// Plays topSongList from the chosen row with video mode on, passing this screen's
				// own library type and value.
				playSongs(topSongList, selectedIndex, libraryType, libraryName, librarySelectedValue, false);
			}
			
			@Override
            public void onDelete() {
                showDeleteDialog(deleteCallback);
            }

            @Override
            public void onPlayNext() {
                playNext(selectedSong);
            }

            @Override
            public void onAddToQueue() {
                addToQueue(selectedSong);
            }

            @Override
            public void onSetRingtone() {
                setAsRingtone(selectedSong);
            }

            @Override
            public void onDownload() {
                DialogHelper.dismissDialog();
                downloadSong(selectedSong);
            }

            @Override
            public void onDownloadVideo() {
                DialogHelper.dismissDialog();
                downloadVideo(selectedSong);
            }
		};

		/**
		 * Whole-list actions from the action bar's more menu, which sets selectedItem to this
		 * screen's name and id before it opens.
		 */
		private MoreMenuListener moreMenuListener = new MoreMenuListener() {
			@Override
			public void onAddToPlaylist() {
				lastLibraryType = libraryType;
				lastLibraryValue = librarySelectedValue;
				showPlaylistPicker();
			}

			@Override
			public void onPlayAll() {
				playAllSongs(true);
			}

			@Override
			public void onOpenItem() {
                openCollection(selectedItem);
			}

			@Override
			public void onAddAllToQueue() {
				addAllToQueue(true);
			}

			@Override
			public void onRename() {
				lastLibraryType = libraryType;
				// For every type but 30 the dialog text defaults to libraryName; when
				// selectedItemMeta has a non-empty name, the text and librarySelectedValue switch
				// to selectedItem's. Type 30 always takes selectedPlaylist's. Either overwrite
				// changes the librarySelectedValue that later deletes and playback on this screen
				// read.
				if (libraryType != 30) {
					dialogMessage = libraryName;
					if (selectedItemMeta.getName().length() > 0) {
						librarySelectedValue = selectedItem.getId();
						dialogMessage = selectedItem.getName();
					}
					editLibrary(librarySelectedValue);
				} else {
					dialogMessage = selectedPlaylist.getName();
					librarySelectedValue = selectedPlaylist.getId();
					editCollection(selectedPlaylist);
				}
			}

			@Override
			public void onOpen() {
				// Outside type 30, a selectedItem with a non-empty link opens that link; otherwise
				// the library for librarySelectedValue opens. Type 30 opens selectedPlaylist.
				if (libraryType != 30) {
					if (selectedItem.getLink().length() > 0) {
						openCollectionLink(selectedItem);
					} else {
						openLibrary(librarySelectedValue);
					}
				} else {
					openCollection(selectedPlaylist);
				}
			}


            @Override
            public void onShowInfo() {
                // The info dialog shows currentTrack's duration as formatted by DurationFormatter;
                // the menu dialog is dismissed afterwards.
                String totalDuration = DurationFormatter.format(currentTrack.getDuration());
                showInfoDialog(getString(R.string.flhjbavqisw9vh2f2klwn7p6gahunj5z714pjvqz_), totalDuration);
                DialogHelper.dismissDialog();
            }

            @Override
			public void onDownloadAudio() {
                downloadCollection(selectedItem, false);
			}

			@Override
			public void onDownloadVideo() {
                downloadCollection(selectedItem, true);
			}

			@Override
			public void onEdit() {
				editCollection(selectedItem);
			}

			@Override
			public void onCancel() {
				DialogHelper.dismissDialog();
			}
		};

		protected ToggleCallback deleteCallback = new ToggleCallback() {
			@Override
			public void onConfirm(boolean isChecked) {
				// result stays -1 unless a database call runs. With selectionMode 1 and a topListType
				// other than 2, nothing is removed and the failure toast shows.
				long result = -1;
				if (selectionMode == 1) {
					if (topListType == 2) {
						result = SongDatabase.getInstance(activity).removeFromPlaylist(librarySelectedValue, selectedSong.getId());
						// The row is removed by selectedIndex whatever removeFromPlaylist returns.
						topSongList.remove(selectedIndex);
						topAdapter.setSongs(topSongList);
						topAdapter.notifyDataSetChanged();
					}
				} else if (selectionMode == 0) {
					// When isChecked is true, the song's cache is deleted through PlayOrder before
					// the database row.
					if (isChecked) {
						PlayOrder.deleteCache(activity, selectedSong);
					}
					// deleteSong runs for every local selection, type 2 included, and the row
					// leaves songList whatever the database reports.
					result = SongDatabase.getInstance(activity).deleteSong(selectedSong);

					if (libraryType == 2) {
						// For type 2, result is overwritten with what removeFromPlaylist returns, so the
						// toast reports that call instead of deleteSong.
						result = SongDatabase.getInstance(activity).removeFromPlaylist(librarySelectedValue, selectedSong.getId());
						songList.remove(selectedIndex);
						songAdapter.setSongs(songList);
						songAdapter.notifyDataSetChanged();

					} else {
						songList.remove(selectedIndex);
						songAdapter.setSongs(songList);
						songAdapter.notifyDataSetChanged();

					}
				}
				// Any non-negative result counts as success, so a call returning 0 still shows the
				// success toast.
				if (result > -1) {
					ToastHelper.showShortToast(activity, R.string.yktyal7wcy3okz72q4sxc1zrdkbwi_hatvgyi2h7e);
				} else {
					ToastHelper.showShortToast(activity, R.string.s699ovym_cq2u8xwewsk4_n0r1fjfe5tkm3wgvu56);
				}
				// Both the confirm dialog and the menu dialog close, on success or failure.
				DialogHelper.closeConfirmDialog();
				DialogHelper.dismissDialog();
			}
		};

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			MusicPlayerService.updateNowPlayingView(this);
		}

		@Override
		public void onDestroy() {
			// Each receiver is unregistered only if setupAdapters created it, so a fragment
			// destroyed before its view was set up skips unregisterReceiver.
			if(activity != null && statusReceiver != null){
				activity.unregisterReceiver(statusReceiver);
			}
			if(activity != null && cacheReceiver != null){
				activity.unregisterReceiver(cacheReceiver);
			}
			super.onDestroy();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}

		@Override
		protected void downloadCurrentTrack() {
			// The request link is AppConfig.YOUTUBE_LINK_PREFIX plus the video id, so id "abc"
			// gives prefix + "abc". With an empty id, the track's URL is used whole instead.
			String youtubSongLink = AppConfig.YOUTUBE_LINK_PREFIX;
			String videoId = currentTrack.getVideoId();
			String youtubSongLinkFull = youtubSongLink + videoId;
			if (videoId.equalsIgnoreCase("")) {
				videoId = currentTrack.getUrl();
				youtubSongLinkFull = videoId;
			}
			ApiClient.downloadTrack(activity, new ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					Track track = SongParser.parseTrack(response);
					// A parsed track is stored only when its link is non-empty, with its completed
					// tag set to 0 first. An empty link ends the callback without any toast.
					if (!track.getLink().equalsIgnoreCase("")) {

						track.setCompletedTag(0);
						long result = SongDatabase.getInstance(activity).saveTrack(track);
						ToastHelper.showResult(activity, result, activity.getString(R.string.otn2h1yv_te20hp1f4wrajjmd55thf8qyu724eujo), activity.getString(R.string.jhgdq58xqc6afd6ev8oxu4nwg7vtg48py2qydsmxw));
					}
				}

				@Override
				public void onError(int error) {
					ToastHelper.showError(activity, activity.getString(R.string.jhgdq58xqc6afd6ev8oxu4nwg7vtg48py2qydsmxw));
				}
			}, youtubSongLinkFull);
			// The dialog is dismissed as soon as downloadTrack returns, without waiting for either
			// callback.
			DialogHelper.dismissDialog();
		}

		@Override
		protected void showDeleteDialog(ToggleCallback toggleCallback) {
            // Uses the same title and message strings as songMoreActionListener.onDelete.
            DialogHelper.showDeleteDialog(activity, getString(R.string.d_0bk8_z3j59377vgm2rfr2b_7ea7or_4811036_x), getString(R.string.fhl1re0gwt_vchficvz0_sk905prmi63qxlhhex6x), toggleCallback);

		}

		/**
		 * Runs for type 20 when the database has no top songs, and from LoadDataTask for type 11.
		 * Parsed songs are appended to topSongList in place when their title is not blank and
		 * their id is not in addedIds, then the whole list is saved. For example, three songs
		 * where one title is "  " and one id was seen before add only one.
		 */
		private void loadRemoteSongs() {
			ApiClient.getTrendingSongs(activity, new ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					ToastHelper.showLong(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);
					ArrayList<Song> songs = SongParser.parseSongs(response, 1);
					for (Song song : songs) {
						if (!song.getTitle().trim().equals("") && !addedIds.containsKey(song.getId())) {
							topSongList.add(song);
							addedIds.put(song.getId(), "");
						}
					}
					updateListVisibility(false);
					updateTopListView();
					SongDatabase.getInstance(activity).saveSongs(topSongList);
					topAdapter.notifyDataSetChanged();
					topListView.onLoadMoreComplete();
				}

				@Override
				public void onError(int error) {
					updateTopListView();
					ToastHelper.showLong(activity, R.string.g_arwz8ihegqakdi3zs5f5s8opzd01i9w7txph60q);
					topListView.onLoadMoreComplete();
				}
			});
		}

		/**
		 * Works like loadRemoteSongs and runs from LoadDataTask for type 13, except that nothing
		 * is written to the database.
		 */
		private void loadRemoteSongsAlt() {
			ApiClient.getTrendingSongs(activity, new ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					ToastHelper.showLong(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);
					ArrayList<Song> songs = SongParser.parseSongs(response, 1);
					for (Song song : songs) {
						if (!song.getTitle().trim().equals("") && !addedIds.containsKey(song.getId())) {
							topSongList.add(song);
							addedIds.put(song.getId(), "");
						}
					}
					updateListVisibility(false);
					updateTopListView();
					topAdapter.notifyDataSetChanged();
					topListView.onLoadMoreComplete();
				}

				@Override
				public void onError(int error) {
					updateTopListView();
					ToastHelper.showLong(activity, R.string.g_arwz8ihegqakdi3zs5f5s8opzd01i9w7txph60q);
					topListView.onLoadMoreComplete();
				}
			});
		}


		/**
		 * For type 25, the parsed playlist replaces topSongList, is saved, and is rebound to
		 * topAdapter. The countryCode parameter shadows the static field of the same name.
		 */
		private void loadPlaylistByName(final String playlist, final String countryCode) {
			ApiClient.getPlaylist(activity, playlist, countryCode, new ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					ToastHelper.showLong(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);
					topSongList = SongParser.parsePlaylist(response, playlist);
					updateListVisibility(false);
					updateTopListView();
					SongDatabase.getInstance(activity).saveSongs(topSongList);
					topAdapter.setSongs(topSongList);
					topAdapter.notifyDataSetChanged();
					topListView.onLoadMoreComplete();
				}

				@Override
				public void onError(int error) {
					updateTopListView();
					ToastHelper.showLong(activity, R.string.g_arwz8ihegqakdi3zs5f5s8opzd01i9w7txph60q);
					topListView.onLoadMoreComplete();
				}
			});
		}


		private void loadPlaylistFromRemote(final String category) {
			ApiClient.getCategorySongs(activity, category, new ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					ToastHelper.showLong(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);
					ArrayList<Song> songs = SongParser.parseCategorySongs(response, 1, category);
					ArrayList<CachedSong> cachedSongs = new ArrayList<CachedSong>();
					ArrayList<Song> newSongs = new ArrayList<Song>();
					// Stored ids are fetched once, so only songs missing from the database are
					// inserted, while every song still gets a cache row with its list position.
					// For example, three songs with the second already stored give two new songs
					// and cache rows at positions 0, 1 and 2.
					HashMap<String, String> storedIds = SongDatabase.getInstance(activity).getSongIds();

					String countryCode = PreferenceStore.getInstance(activity).getCountry().getCode();
					for (int i = 0; i < songs.size(); i++) {
						Song song = songs.get(i);
						if (!storedIds.containsKey(song.getId())) {
							newSongs.add(song);
						}
						cachedSongs.add(new CachedSong(song.getId(), i, countryCode, category));
					}
					// Update ui
					updateListVisibility(false);
					updateTopListView();
					// Cache request & response
					SongDatabase.getInstance(activity).clearCachedSongs(countryCode, category);
					SongDatabase.getInstance(activity).saveCachedSongs(cachedSongs);
					SongDatabase.getInstance(activity).saveSongs(newSongs);

					// topSongList is read back from the cache table with the same query the type
					// 33 scan uses, so the screen shows what the next visit will load.
					topSongList = SongDatabase.getInstance(activity).getCachedSongs(countryCode, category);
					topAdapter.setSongs(topSongList);
					topAdapter.notifyDataSetChanged();
					topListView.onLoadMoreComplete();
				}

				@Override
				public void onError(int error) {
					updateTopListView();
					ToastHelper.showLong(activity, R.string.g_arwz8ihegqakdi3zs5f5s8opzd01i9w7txph60q);
					topListView.onLoadMoreComplete();
				}
			});
		}

		/**
		 * The parsed chart for the category and type replaces topSongList and is saved only for
		 * library types 31, 32 and 34. On error a toast shows and loadFromDatabase gets the same
		 * arguments.
		 */
		private void loadSongsPage(final String category, final int type, final boolean cache) {
			ApiClient.getChartSongs(activity, category, new ResponseCallback() {
				@Override
				public void onSuccess(String response) {
					ToastHelper.showLong(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);
					topSongList = SongParser.parseChartSongs(response, category, type, cache);
					updateListVisibility(false);
					updateTopListView();
					if (libraryType == 31 || libraryType == 32 || libraryType == 34) {
						SongDatabase.getInstance(activity).saveSongs(topSongList);
					}
					topAdapter.setSongs(topSongList);
					topAdapter.notifyDataSetChanged();
					topListView.onLoadMoreComplete();
				}

				@Override
				public void onError(int error) {
					ToastHelper.showLong(activity, R.string.x7th0kfdx3d7_yl8egh41t0h218_9nbf9a97arxn1);
					loadFromDatabase(category, type, cache);
				}
			});
		}

		/**
		 * Acts only when cache is true. It reloads topSongList from the stored rows for the
		 * category, showing the list when it has songs and the empty state otherwise. With cache
		 * false nothing changes and onLoadMoreComplete is not called.
		 */
		private void loadFromDatabase(String category, int libraryType, boolean cache) {
			if (cache) {
				topSongList = SongDatabase.getInstance(activity).getCategorySongs(category);
				if (topSongList.size() > 0) {
					updateListVisibility(false);
					updateTopListView();
					topAdapter.setSongs(topSongList);
					topAdapter.notifyDataSetChanged();
				} else {
					updateTopListView();
				}
				topListView.onLoadMoreComplete();
			}
		}

		/**
		 * doInBackground delegates to loadMore and onPostExecute to finishLoad. loadMore waits
		 * AppConfig.LOAD_MORE_DELAY unless the task is cancelled, then repeats the trending fetch
		 * for type 11 or 13. Cancellation ends the list's load-more state.
		 */
		private class LoadDataTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected void onCancelled() {
				topListView.onLoadMoreComplete();
			}

			protected Void loadMore(Void... result) {
				if (!isCancelled()) {
					try {
						// An interrupted sleep is ignored and the fetch still goes ahead.
						Thread.sleep(AppConfig.LOAD_MORE_DELAY);
					} catch (InterruptedException ignored) {
					}
					if (libraryType == 11) {
						topCount = topSongList.size();
						loadRemoteSongs();
					} else if (libraryType == 13) {
						topCount = topSongList.size();
						loadRemoteSongsAlt();
					}
				}
				return null;
			}

			protected void finishLoad(Void result) {
				topAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}

			@Override
			protected Void doInBackground(Void... params) {
				return loadMore(params);
			}

			@Override
			protected void onPostExecute(Void result) {
				finishLoad(result);
			}
		}

		private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Each load-more request runs a new LoadDataTask, since an AsyncTask instance can
				// be executed only once.
				new LoadDataTask().execute();
			}
		};

		private void updateTopListView() {
			// With songs, the header is refreshed and the message hidden. With none, topListView
			// stays visible but shows noSongText as its empty view.
			if (topSongList.size() > 0) {
				updateListHeader(topListView, topSongList);
				noSongText.setVisibility(View.GONE);
				topListView.setVisibility(View.VISIBLE);
			} else {
				topListView.setVisibility(View.VISIBLE);
				noSongText.setText(getString(R.string.o0l291i_an7rkjx8trbjo_vddtvkuntbpddqkizts));
				topListView.setEmptyView(noSongText);
			}
		}

		private void updateListVisibility(boolean toggle) {
			hideLists();
			// This type set must match the one in scanCallback.onPostLoad. hideLists runs first, so
			// exactly one list is visible afterwards.
			if (libraryType == 20 || libraryType == 33 || libraryType == 34 || libraryType == 25
					|| libraryType == 28 || libraryType == 29 || libraryType == 31 || libraryType == 32
					|| libraryType == 35 || libraryType == 36 || libraryType == 30 || libraryType == 38) {
				// The chosen list is re-sorted by the stored sort order and made visible, and
				// countView shows its size: type 30 with 12 songs shows
				// FormatUtils.formatCount(12).
				topSongList = sortSongs(topSongList, PreferenceStore.getInstance(activity).getSortOrder());
				topListView.setVisibility(View.VISIBLE);
                countView.setText(FormatUtils.formatCount(topSongList.size()));
			} else {
			    songList = sortSongs(songList, PreferenceStore.getInstance(activity).getSortOrder());
                songListView.setVisibility(View.VISIBLE);
                countView.setText(FormatUtils.formatCount(songList.size()));
			}
		}
		
		private void hideLists() {
			songListView.setVisibility(View.GONE);
			topListView.setVisibility(View.GONE);
		}
		
		private OnClickListener cleanHistoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types other than 7, 14 and 12 open the confirm dialog with an empty title and
                // message, and confirming it then takes the failure path in cleanConfirmListener.
                String cleanDialogTitle = "";
                String cleanDialogMessage = "";
                switch (libraryType) {
                    case 7:
                        cleanDialogTitle = getString(R.string.gfqsotu9s_43xa2ftc6x3qx7ldleiipj01f_vtu0s);
                        cleanDialogMessage = getString(R.string.rre5ynk5x77kh4zfzea8r6dy2enkopbku_65lb5jn);
                        break;
                    case 14:
                        cleanDialogTitle = getString(R.string.ynbn7d5k27ezjhnpufqr63c7f20dkbc4remmwnlna);
                        cleanDialogMessage = getString(R.string.servz3j2ei89qtl6qbplvntoh7fp5zknoe6wguovo);
                        break;
                    case 12:
                        cleanDialogTitle = getString(R.string.v8_7blf1gjtzvozzgbl61dlqyg5cu1y1xb_tbhmb9);
                        cleanDialogMessage = getString(R.string.igysb7vufkivqq3svns0z9y0j9t6z_eqq4o_mui_m);
                        break;
                    default:
                        break;
                }
                DialogHelper.showConfirmDialog(activity, cleanDialogTitle, cleanDialogMessage, true, cleanConfirmListener);
            }
        };

        private DialogInterface.OnClickListener cleanConfirmListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // result stays -1 for types other than 7, 14 and 12, which shows the failure toast. The
                // argument passed to clearHistory is 1 for type 7, 0 for type 14 and 3 for type
                // 12.
                long result = -1;
                switch (libraryType) {
                    case 7:
                        result = SongDatabase.getInstance(activity).clearHistory(1);
                        break;
                    case 14:
                        result = SongDatabase.getInstance(activity).clearHistory(0);
                        break;
                    case 12:
                        result = SongDatabase.getInstance(activity).clearHistory(3);
                        break;
                    default:
                        break;
                }
                // On success the count shows zero and songList is emptied in place and rebound; on
                // failure the list is left untouched.
                if (result > -1) {
                    ToastHelper.showShortToast(activity, R.string.ztj1l4152u_4p32d0ze6fdtfsy47zdf6i2e2u_thh);
                    numberSongHistoryText.setText("(" + FormatUtils.formatCount(0) + ")");
                    songList.clear();
                    songAdapter.setSongs(songList);
                    songAdapter.notifyDataSetChanged();
                } else {
                    ToastHelper.showShortToast(activity, R.string.yvjibyqklmneo7dxaxe8nec43w13c1zfkdwg7saws);
                }
            }
        };

	}
}
