/*
 * Shows one library's songs in a list, hosted by a single fragment that the activity adds to its
 * content view only when none is attached yet. Once its view exists, the fragment reads the
 * library type and value from the activity intent, builds the adapter and starts a scan. The
 * scan's callbacks fill songList from the database and, for some types, fall back to network
 * requests that parse the response, store it and refresh the adapter. songList is the shared
 * state: loaders replace it, while the adapter, row clicks, player start and cache receiver all
 * read it. A row's menu tag supplies selectedPosition and selectedSong, which every song-menu
 * action then works on.
 */
package com.pririvik.playeryoutube.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.UiLifecycleHelper;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.config.DurationFormatter;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.CachedSong;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.fragment.NowPlayingFragment;
import com.pririvik.playeryoutube.fragment.PlayerFragment;
import com.pririvik.playeryoutube.callback.MenuActionListener;
import com.pririvik.playeryoutube.callback.SongMenuListener;
import com.pririvik.playeryoutube.callback.ToggleCallback;
import com.pririvik.playeryoutube.gui.a.ItemAdapter;
import com.pririvik.playeryoutube.gui.a.SongAdapter;
import com.pririvik.playeryoutube.gui.loadmore.LoadMoreListView;
import com.pririvik.playeryoutube.helper.Analytics;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.task.ScanTask;
import com.pririvik.playeryoutube.util.FormatUtils;
import com.pririvik.playeryoutube.util.Logger;
import com.pririvik.playeryoutube.receiver.CacheReceiver;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity showing the songs of one library.
 */
public class DetailActivity extends BaseActivity {

    /**
     * The fragment manager is checked before adding, because after a configuration change the
     * framework restores the old fragment into the container, and adding one unconditionally would
     * stack a second LibraryFragment on top of it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        // android.R.id.content is the activity's root container, so the fragment fills the whole
        // screen without a layout file of its own.
        Fragment fragment = fm.findFragmentById(android.R.id.content);

        if (fragment == null) {
            fragment = new LibraryFragment();
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }

        // Runs on every creation, recreations included, so the screen view is recorded again after
        // each rotation.
        Analytics.init(context);
        Analytics.trackScreen("Detail Screen");

    }

    /**
     * Owns the list view, its adapter and all load state, and also serves as the action bar's
     * navigation listener and as a view click listener.
     */
    public static class LibraryFragment extends BaseFragment implements View.OnClickListener,
            ActionBar.OnNavigationListener {

        private TextView noSongText;

        private LoadMoreListView listView;

        /**
         * Loaders reassign this to a new list rather than refilling it, so the adapter has to be
         * handed the new reference with setSongs after each load; loadMoreSongs is the one path
         * that appends in place.
         */
        private ArrayList<Song> songList = new ArrayList<Song>();

        private ArrayList<Song> chartItems = new ArrayList<Song>();

        private SongAdapter adapter = null;

        /**
         * Chooses the song menu layout passed to showSongMenu; menuClickListener sets it again on
         * every tap from libType, and most types use 3.
         */
        public int menuType = 3;

        /**
         * Size of songList taken before a load, by onPostLoad and LoadMoreTask; for type 20 a
         * count of zero is what triggers the network top-songs request.
         */
        int songCount = 0;

        int limit = AppConfig.LIMIT;

        boolean loadingMore = false;

        /**
         * Used as a set of song ids (values are empty strings) so that loadMoreSongs never appends
         * the same song twice; the other loaders do not fill it.
         */
        private HashMap<String, String> addedIds = new HashMap<String, String>();

        /**
         * Null when the activity was started without extras, in which case readIntentExtras leaves
         * the library fields as onCreate set them.
         */
        protected Bundle extras = null;

        protected boolean firstLoad = true;

        /**
         * Kept per instance, so a second screen leaves this one's library alone. It is set first
         * from the fragment arguments in onCreate and then from the activity intent in
         * readIntentExtras, and the last writer wins.
         */
        private String libValue = "0";

        /**
         * Set by startScan, which builds a new task on each call.
         */
        private ScanTask scanTask;

        private ActionBar actionBar;

        /**
         * Kept per instance. readIntentExtras overwrites it from the intent, and the action bar
         * title is read from it.
         */
        public String libName = AppConfig.DEFAULT_LIB_NAME;

        // Library type
        public int libType = 33;

        /**
         * Registered in initList and unregistered in onDestroy; each broadcast it receives
         * re-points the adapter at the current songList.
         */
        private CacheReceiver cacheReceiver;

        private ArrayList<PlaybackHistory> histories = new ArrayList<PlaybackHistory>();

        private ItemAdapter historyAdapter = null;

        // history button
        TextView cleanHistoryText;

        // History number
        TextView historyCountText;

        /**
         * Clickable bar that asks to clear history; onPostLoad hides it, and its listener knows
         * only types 7, 12 and 14.
         */
        LinearLayout cleanHistoryLayout;

        SongDatabase database = null;

        /**
         * Labels for action bar navigation; onNavigationItemSelected indexes it by the selected
         * position.
         */
        private String[] navigationItems;

        /**
         * Drives the ScanTask: onStart shows the loading dialog, onLoad reads the database, and
         * onPostLoad chooses between showing the stored list and fetching from the network, then
         * hides the dialog.
         */
        private LoadStateCallback loadStateCallback = new LoadStateCallback() {

            @Override
            public void onStart() {
                Logger.info(logTag, "start scan media");
                /** start loading : trigger when aSync start */
                DialogHelper.showLoading(activity);

            }

            @Override
            public void onLoad() {
                // Replaces songList from the database for types 20, 31 and 33 only. Other types
                // keep the current list, so onPostLoad sees its size.
                switch (libType) {
                    // The top-songs library sets viewMode 30 and reads the stored list keyed by
                    // the signed-in account's id.
                    case 20:
                        viewMode = 30;
                        String userKey = PreferenceStore.getInstance(activity).getAccount().getId();
                        songList = SongDatabase.getInstance(activity).getTopSongs(userKey);
                        break;
                    case 31:
                        // Reads songs under source 6 for libValue, the same source number
                        // onPostLoad passes to loadNetworkPage for this type.
                        songList = SongDatabase.getInstance(activity).getSongs(6, libValue);
                        break;
                    case 33:
                        // Keyed by the same account id and collection value that loadSongs deletes
                        // and rewrites after a network fetch.
                        String accountId = PreferenceStore.getInstance(activity).getAccount().getId();
                        songList = SongDatabase.getInstance(activity).getCollectionSongs(accountId, libValue);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPostLoad() {

                // Hidden for every library type here, whatever it showed before.
                cleanHistoryLayout.setVisibility(View.GONE);

                // Types 21 and 25 pass this check but match no branch below, so they end with the
                // list as initialised and the empty text visible; types outside the check skip
                // straight to hiding the dialog.
                if (libType == 20 || libType == 21 || libType == 25 || libType == 35
                        || libType == 31 || libType == 33 || libType == 37) {
                    showList(false);
                    songCount = songList.size();
                    // Show empty text when load list done
                    noSongText.setText(activity.getString(R.string.vuyzvyynx037cvjn3reyqfa6nncmgfa3rqo3uji_a));
                    // The empty text is shown first; branches with stored songs call
                    // updateEmptyState, which hides it again, while network branches leave it
                    // until their callback runs.
                    noSongText.setVisibility(View.VISIBLE);

                    if (libType == 20) {
                        // The network is used only when the database had nothing: a first launch
                        // with songCount 0 calls loadTopSongs, while a later one with, say, 50
                        // stored rows shows them directly.
                        if (songCount == 0) {
                            loadTopSongs();
                        } else {
                            // Show lst know size > 0
                            showList(false);
                            updateEmptyState();
                            adapter.setSongs(songList);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (libType == 35) {
                        if (songList.size() == 0) {
                            // onLoad has no database step for type 35, so songList is whatever it
                            // already held, the initial empty list on a fresh fragment, and the
                            // playlist is requested with source 4.
                            loadNetworkPage(libValue, 4, false);
                        } else {
                            // Show lst know size > 0
                            showList(false);
                            updateEmptyState();
                            adapter.setSongs(songList);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (libType == 31) {
                        if (songList.size() == 0) {
                            loadNetworkPage(libValue, 6, false);
                        } else {
                            // Show lst know size > 0
                            showList(false);
                            updateEmptyState();
                            adapter.setSongs(songList);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (libType == 33) {
                        // Type 33 also fetches again when FormatUtils.shouldRefresh is true, even
                        // with stored songs; otherwise the stored collection is shown as it is.
                        if (songList.size() == 0 || FormatUtils.shouldRefresh(activity)) {
                            loadSongs(libValue);
                        } else {
                            // Show lst know size > 0
                            showList(false);
                            updateEmptyState();
                            adapter.setSongs(songList);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (libType == 37) {
                        if (songList.size() == 0) {
                            // Type 37 has no database step either, so on a fresh fragment it
                            // always requests videos for libValue.
                            loadHistory(libValue);
                        } else {
                            // Show lst know size > 0
                            showList(false);
                            updateEmptyState();
                            adapter.setSongs(songList);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
                // The loading dialog is hidden at the end of every branch, including those that
                // only started a network request above.
                DialogHelper.hideLoading();
            }
        };

        private View.OnClickListener emptyClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        };

        private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The player reads the static PlayerFragment.songs, so the current list is
                // published there before startPlayer, and the tapped position indexes that same
                // list.
                PlayerFragment.songs = songList;
                startPlayer(libType, libName, libValue, position, playlistType);

                sendPlayBroadcast("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY");
                sendMediaBroadcast("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY");
            }
        };

        private View.OnClickListener menuClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The row tag is a comma-separated string whose second field is the row position,
                // so a tag "x,4" selects index 4; a tag with one field throws
                // ArrayIndexOutOfBoundsException and a non-numeric field throws
                // NumberFormatException.
                String[] content = ((String) v.getTag()).split(",");
                selectedPosition = Integer.valueOf(content[1]);
                menuMode = 1;

                // Types 22 and 23 set only a menu type and keep selectedSong from the previous
                // tap; every other type takes the song at the tapped position, and types 20 and 31
                // also record menuLibType.
                switch (libType) {
                    // Top page
                    case 20:

                        menuType = 3;
                        selectedSong = songList.get(selectedPosition);
                        menuLibType = 20;
                        break;
                    case 21:
                        menuType = 3;
                        selectedSong = songList.get(selectedPosition);
                        break;
                    case 22:
                        menuType = 0;
                        break;
                    case 23:
                        menuType = 1;
                        break;
                    case 31:
                        menuType = 3;
                        selectedSong = songList.get(selectedPosition);
                        menuLibType = 31;
                        break;

                    default:
                        menuType = 3;
                        selectedSong = songList.get(selectedPosition);
                        break;
                }

                currentLibType = libType;
                // The menu opens for the song chosen above and reports the user's pick to
                // songMenuListener.
                DialogHelper.showSongMenu(activity, selectedSong, menuType, songMenuListener);
            }
        };

        /**
         * Every action uses selectedSong or selectedPosition as menuClickListener last set them,
         * so it relies on that listener having run before the menu opened.
         */
        private SongMenuListener songMenuListener = new SongMenuListener() {

            @Override
            public void onPlayNow() {
                playNow(selectedSong);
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
            public void onShareFacebook() {
                // The title goes into a formatted string resource; shareToFacebook and
                // shareToOthers take no argument and read shareText instead.
                shareText = activity.getString(R.string.nsm7r_3qsig_6ia24uzkv181s5ow_95rkz76a6lrk,
                        selectedSong.getTitle());
                shareToFacebook();
            }

            @Override
            public void onShareOthers() {
                shareText = activity.getString(R.string.wk3qn8wu4rq6wyvp3179ptqhrywn_1m250zkch5be,
                        selectedSong.getTitle());
                shareToOthers();
            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onAddToPlaylist() {
                addToPlaylist(selectedSong);
            }

            @Override
            public void onPlayAll() {
                // hide dialog menu
                DialogHelper.dismissMenu();
                // play with the library
                NowPlayingFragment.playAllRequested = true;
                // Plays the whole songList from the row whose menu was opened, with
                // playAllRequested raised just before so the now-playing screen can tell this call
                // apart.
                playLibrary(songList, selectedPosition, libType, libName, libValue, false);
            }

            @Override
            public void onToggle() {
                showToggleDialog(toggleCallback);
            }

            @Override
            public void onDownload() {
                downloadSong(selectedSong);
            }

            @Override
            public void onSetRingtone() {
                setAsRingtone(selectedSong);
            }

            @Override
            public void onShowInfo() {
                showSongInfo(selectedSong);
            }

            @Override
            public void onAddToFavorites() {
                // Hide dialog
                DialogHelper.dismissMenu();
                // The menu is closed before the action runs, so any dialog the action opens is not
                // layered under it.
                addToFavorites(selectedSong);
            }

            @Override
            public void onRemove() {
                // Hide dialog
                DialogHelper.dismissMenu();

                removeSong(selectedSong);
            }

        };

        /**
         * Handles the screen-level menu rather than a row's; it shares selectedSong and shareText
         * with the song menu, so onAddToQueue and the share actions use whatever the song menu
         * last set.
         */
        private MenuActionListener menuActionListener = new MenuActionListener() {

            @Override
            public void onRefresh() {
                refreshContent();
            }

            @Override
            public void onShareOthers() {
                shareToOthers();
            }

            @Override
            public void onShareFacebook() {
                shareToFacebook();
            }

            @Override
            public void onAddToQueue() {
                addToQueue(selectedSong);
            }

            @Override
            public void onToggle() {
                showToggleDialog(toggleCallback);
            }

            @Override
            public void onTimer() {
                showTimerDialog();
            }

            @Override
            public void onShowTime() {

                // Formats the sleep timer's remaining time for the message dialog, and the menu is
                // closed after that dialog is shown.
                String formatTime = DurationFormatter.format(sleepTimer.getRemainingTime());

                showMessageDialog(getString(R.string.flhjbavqisw9vh2f2klwn7p6gahunj5z714pjvqz_),
                        formatTime);

                DialogHelper.dismissMenu();
            }

        };

        protected ToggleCallback toggleCallback = new ToggleCallback() {

            @Override
            public void onConfirm(boolean confirmed) {

                long success = -1;
                if (success > -1) {
                    ToastHelper.show(activity, R.string.yktyal7wcy3okz72q4sxc1zrdkbwi_hatvgyi2h7e);
                    DialogHelper.dismissToggleDialog();
                } else {
                    ToastHelper.show(activity, R.string.s699ovym_cq2u8xwewsk4_n0r1fjfe5tkm3wgvu56);
                }

                DialogHelper.dismissMenu();
            }
        };

        private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // A fresh LoadMoreTask is created for each event, because an AsyncTask instance
                // can be executed only once.
                new LoadMoreTask().execute();
            }
        };

        /** For clear history */
        private android.view.View.OnClickListener cleanHistoryClickListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Types other than 7, 12 and 14 leave both strings empty, and the confirm dialog
                // is still shown with them.
                String title = "";
                String message = "";

                switch (libType) {
                    case 7:
                        title = getString(R.string.gfqsotu9s_43xa2ftc6x3qx7ldleiipj01f_vtu0s);
                        message = getString(R.string.rre5ynk5x77kh4zfzea8r6dy2enkopbku_65lb5jn);
                        break;
                    case 14:
                        title = getString(R.string.ynbn7d5k27ezjhnpufqr63c7f20dkbc4remmwnlna);
                        message = getString(R.string.servz3j2ei89qtl6qbplvntoh7fp5zknoe6wguovo);
                        break;
                    case 12:
                        title = getString(R.string.v8_7blf1gjtzvozzgbl61dlqyg5cu1y1xb_tbhmb9);
                        message = getString(R.string.igysb7vufkivqq3svns0z9y0j9t6z_eqq4o_mui_m);
                        break;

                    default:
                        break;
                }
                // This only asks the user; the clearing itself happens in
                // cleanHistoryDialogListener once they confirm.
                DialogHelper.showConfirmDialog(activity, title, message, true, cleanHistoryDialogListener);
            }
        };

        private DialogInterface.OnClickListener cleanHistoryDialogListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // -1 means failure; only types 7, 14 and 12 call clearHistory, with arguments 1, 0
                // and 3, so any other type ends with the failure toast.
                long success = -1;
                switch (libType) {
                    case 7:
                        success = SongDatabase.getInstance(activity)
                                .clearHistory(1);
                        break;
                    case 14:
                        success = SongDatabase.getInstance(activity)
                                .clearHistory(0);
                        break;
                    case 12:
                        success = SongDatabase.getInstance(activity)
                                .clearHistory(3);
                        break;
                    default:
                        break;
                }

                if (success > -1) {
                    ToastHelper.show(activity, R.string.ztj1l4152u_4p32d0ze6fdtfsy47zdf6i2e2u_thh);
                    // The count label is set to a formatted zero in parentheses rather than read
                    // again from the database.
                    historyCountText.setText("(" + FormatUtils.formatCount(0) + ")");
                } else {
                    ToastHelper.show(activity, R.string.yvjibyqklmneo7dxaxe8nec43w13c1zfkdwg7saws);
                }

            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The arguments come from newInstance; without them libType stays 33 and libValue
            // stays "0", while a bundle lacking the value key sets libValue to null.
            Bundle args = getArguments();
            if (args != null) {
                libType = args.getInt("typeLibSelected", 33);
                libValue = args.getString("valueLibSelected");
            }

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        /**
         * Stores type and value under the keys onCreate reads, so they survive the framework
         * recreating the fragment.
         */
        public static LibraryFragment newInstance(int type, String value) {
            LibraryFragment fragment = new LibraryFragment();
            Bundle args = new Bundle();
            args.putInt("typeLibSelected", type);
            args.putString("valueLibSelected", value);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            // The lifecycle helper is created with the session callback, and this fragment
            // forwards onResume and onActivityResult to it.
            uiHelper = new UiLifecycleHelper(activity, sessionCallback);
            uiHelper.onCreate(savedInstanceState);
            layoutInflater = inflater;

            // Inflate the layout for this fragment
            View rootView = inflater.inflate(R.layout.geb7d_y7ggmko5dq_ymtevlrjqv0ut2eth4vcui54,
                    container, false);

            noSongText = (TextView) rootView.findViewById(R.id.noSongTxt);

            cleanHistoryText = (TextView) rootView.findViewById(R.id.cleanHistoryTxt);

            cleanHistoryLayout = (LinearLayout) rootView.findViewById(R.id.cleanHistoryLayout);
            cleanHistoryLayout.setOnClickListener(cleanHistoryClickListener);

            historyCountText = (TextView) rootView.findViewById(R.id.numberSongHistoryTxt);

            // Only item clicks are wired here; the row menu buttons get menuClickListener through
            // the adapter built in initList.
            listView = (LoadMoreListView) rootView.findViewById(R.id.songYoutubeTopListView);
            listView.setOnItemClickListener(itemClickListener);
            listView.setFastScrollEnabled(true);

            return rootView;

        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Order matters: the extras must set libType and libValue before initList builds the
            // adapter and starts the scan, because both read these fields.
            readIntentExtras();
            initList();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Activity results are passed to the lifecycle helper, which reports them to
            // dialogCallback.
            uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
        }

        private void readIntentExtras() {
            // Get intent extras & check library, playlist
            extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                // Opening the screen with extras always starts playback position tracking from the
                // top.
                startPosition = 0;
                libName = extras.getString("value_name_lib");
                libType = extras.getInt("type_lib");
                libValue = extras.getString("value_lib_selected");
                playlistType = extras.getInt("type_playlist");
            }
            // Runs whether or not extras exist, so the title falls back to the current libName.
            setupActionBar();
        }

        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            // Only reports the chosen label; returning true tells the action bar the selection was
            // handled.
            ToastHelper.showText(activity, "Selected: " + navigationItems[itemPosition]);
            return true;
        }

        private void setupActionBar() {
            // Needs the fragment attached to its activity, which holds here because this is called
            // from onViewCreated.
            actionBar = getSherlockActivity().getSupportActionBar();
            actionBar.setTitle(libName);

        }

        private void initList() {

            // start adapter
            adapter = new SongAdapter(activity, songList, null, menuClickListener, libType);
            // The adapter starts with the still-empty songList and the libType from the extras, so
            // later loads must call setSongs with the reassigned list.
            listView.setAdapter(adapter);

            // Start scan media
            startScan();

            // Init receivier
            cacheReceiver = new CacheReceiver(new ReceiverCallback() {

                @Override
                public void onAction(String message) {
                    // songList may have been reassigned since the adapter was built, so the list
                    // is handed over again before redrawing.
                    adapter.setSongs(songList);
                    adapter.notifyDataSetChanged();
                }
            });

            // register a custom receiver
            if (activity != null) {
                // If registering throws, the receiver is unregistered and registered once more; if
                // that fails too, only a toast is shown and the screen runs without cache updates.
                try {
                    IntentFilter filter = new IntentFilter(
                            "com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_CACHE");
                    activity.registerReceiver(cacheReceiver, filter);
                } catch (Exception e) {
                    try {
                        activity.unregisterReceiver(cacheReceiver);
                        IntentFilter filter = new IntentFilter(
                                "com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_CACHE");
                        activity.registerReceiver(cacheReceiver, filter);
                    } catch (Exception e1) {
                        ToastHelper.showText(activity, "UnregisterReceiver fail");
                    }
                }

            }

        }

        /** Loads the library list in the background */
        private void startScan() {
            // Create a scanner object
            scanTask = new ScanTask(loadStateCallback);
            // Start scantask
            scanTask.execute();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            uiHelper.onResume();
        }

        @Override
        public void onDestroy() {

            // Mirrors initList, which registers the receiver only when activity is non-null.
            if (activity != null && cacheReceiver != null) {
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
        protected void refreshContent() {
            // Refreshing only closes the menu; the list is not reloaded here.
            DialogHelper.dismissMenu();
        }

        /** Load song */
        private void loadNetworkPage(final String keyword, final int source, final boolean removeBefore) {

            // On success the parsed playlist replaces songList; on error the same arguments go to
            // loadCachedPage, so the stored songs are shown instead.
            ApiClient.requestPlaylist(activity, keyword, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    // parse song from string
                    ToastHelper.showDebug(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);
                    // source and removeBefore go to the parser as given: type 35 passes source 4
                    // and type 31 passes 6, both with removeBefore false.
                    songList = SongParser.parsePlaylist(response, keyword, source, removeBefore);
                    // update layout
                    showList(false);
                    updateEmptyState();

                    // Only type 31 stores what it fetched, and onLoad reads it back for that type
                    // on the next visit.
                    if (libType == 31) {
                        SongDatabase.getInstance(activity).insertSongs(songList);
                    }

                    // pass to adapter to animation list
                    adapter.setSongs(songList);
                    adapter.notifyDataSetChanged();
                    // Ends the list's load-more state whether or not a load-more triggered this
                    // request.
                    listView.onLoadMoreComplete();
                }

                @Override
                public void onError(int err_code) {
                    ToastHelper.showDebug(activity, R.string.x7th0kfdx3d7_yl8egh41t0h218_9nbf9a97arxn1);
                    loadCachedPage(keyword, source, removeBefore);
                }
            });

        }

        /** Load song */
        private void loadCachedPage(String keyword, int source, boolean removeBefore) {

            // With removeBefore true nothing is loaded and onLoadMoreComplete is not called; both
            // callers in this class pass false.
            if (!removeBefore) {
                // The fallback searches stored songs by keyword, which is libValue for both
                // callers.
                songList = SongDatabase.getInstance(activity).searchSongs(keyword);
                // Update playlist
                if (songList.size() > 0) {
                    // update layout
                    showList(false);
                    updateEmptyState();
                    // pass to adapter to animation list
                    adapter.setSongs(songList);
                    adapter.notifyDataSetChanged();
                } else {
                    updateEmptyState();
                }

                listView.onLoadMoreComplete();
            }

        }

        /** Load song */
        private void loadSongs(final String value) {

            // The account id is read once before the request, so both callbacks use the same key.
            final String userKey = PreferenceStore.getInstance(activity).getAccount().getId();
            ApiClient.requestCollection(activity, value, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {

                    ToastHelper.showDebug(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);

                    // Parse song list
                    ArrayList<Song> items = SongParser.parseCollection(response,
                            1, value);
                    // Parse cached song

                    ArrayList<CachedSong> songs = new ArrayList<CachedSong>();
                    ArrayList<Song> unCachedSongs = new ArrayList<Song>();
                    HashMap<String, String> map = SongDatabase.getInstance(activity).getSongIds();

                    // Builds a position row for every parsed song and collects those whose id the
                    // database lacks: three parsed songs A, B and C with only B stored give three
                    // position rows and two new songs to insert.
                    for (int i = 0; i < items.size(); i++) {
                        Song song = items.get(i);
                        if (!map.containsKey(song.getId())) {
                            unCachedSongs.add(song);
                        }
                        // The index i is stored as the song's position within the collection.
                        songs.add(new CachedSong(song.getId(), i, userKey, value));
                    }
                    // update songs list
                    showList(false);
                    // This empty-state check still sees the old songList, because the new list is
                    // loaded only by loadCachedSongs below.
                    updateEmptyState();

                    // Save song to database
                    SongDatabase.getInstance(activity).deleteCollection(userKey, value);
                    SongDatabase.getInstance(activity).insertCollectionSongs(songs);
                    SongDatabase.getInstance(activity).insertSongs(unCachedSongs);

                    // The list shown is read back from the database, so success and error end on
                    // the same path.
                    loadCachedSongs(userKey, value);

                }

                @Override
                public void onError(int err_code) {
                    ToastHelper.showDebug(activity, R.string.fjklbrlwc1sxfoactzi1ipxagxmrwvliw_gd5zuwt);
                    // On error the last stored copy of the collection is shown instead.
                    loadCachedSongs(userKey, value);
                }
            });

        }

        private void loadCachedSongs(String userKey, String collectionId) {
            songList = SongDatabase.getInstance(activity).getCollectionSongs(userKey, collectionId);
            // An empty result only updates the empty state and leaves the load-more indicator as
            // it is; a non-empty one ends it.
            if (songList.size() == 0) {
                updateEmptyState();
            } else {
                // add animation listview
                adapter.setSongs(songList);
                adapter.notifyDataSetChanged();
                listView.onLoadMoreComplete();
            }
        }

        /** Load song */
        private void loadHistory(final String video) {

            ApiClient.requestVideos(activity, video, false, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    ToastHelper.showDebug(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);
                    // The response replaces songList and is not stored, so type 37 requests again
                    // each time a fresh fragment loads.
                    songList = SongParser.parseSongs(response, 1);
                    // update list
                    showList(false);
                    updateEmptyState();
                    adapter.setSongs(songList);
                    adapter.notifyDataSetChanged();
                    listView.onLoadMoreComplete();

                }

                @Override
                public void onError(int err_code) {
                    ToastHelper.showDebug(activity, R.string.g_arwz8ihegqakdi3zs5f5s8opzd01i9w7txph60q);
                    // On error the old list, empty on a first load, decides whether the empty text
                    // shows.
                    updateEmptyState();
                    listView.onLoadMoreComplete();

                }
            });
        }

        /** Load song */
        private void loadTopSongs() {

            // Follows the same save-then-read pattern as loadSongs, but it clears the account's
            // previous top list with deleteTopSongs and has no stored fallback on error.
            ApiClient.requestTopSongs(activity, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    ToastHelper.showDebug(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);
                    // Parse song list
                    ArrayList<Song> items = SongParser.parseCollection(response,
                            1, AppConfig.TOP_SONGS_KEY);
                    // Parse cached song

                    ArrayList<CachedSong> songs = new ArrayList<CachedSong>();
                    ArrayList<Song> unCachedSongs = new ArrayList<Song>();
                    HashMap<String, String> map = SongDatabase.getInstance(activity).getSongIds();

                    String userKey = PreferenceStore.getInstance(activity).getAccount().getId();

                    for (int i = 0; i < items.size(); i++) {
                        Song song = items.get(i);
                        if (!map.containsKey(song.getId())) {
                            unCachedSongs.add(song);
                        }
                        // Rows here are built without a collection value, unlike those in
                        // loadSongs.
                        songs.add(new CachedSong(song.getId(), i, userKey));
                    }
                    // update songs list
                    showList(false);
                    updateEmptyState();

                    // Save song to database
                    SongDatabase.getInstance(activity).deleteTopSongs(userKey);
                    SongDatabase.getInstance(activity).insertCollectionSongs(songs);
                    SongDatabase.getInstance(activity).insertSongs(unCachedSongs);
                    // The list shown is the database's copy, read back after the inserts above.
                    songList = SongDatabase.getInstance(activity).getTopSongs(userKey);

                    adapter.setSongs(songList);
                    adapter.notifyDataSetChanged();
                    listView.onLoadMoreComplete();

                }

                @Override
                public void onError(int err_code) {
                    updateEmptyState();
                    ToastHelper.showDebug(activity, R.string.g_arwz8ihegqakdi3zs5f5s8opzd01i9w7txph60q);
                    listView.onLoadMoreComplete();
                }
            });
        }

        /** Load more songs and append the ones not in the list yet */
        private void loadMoreSongs() {

            // Appends to songList in place rather than replacing it, so on success the adapter
            // only gets notifyDataSetChanged and no setSongs.
            ApiClient.requestTopSongs(activity, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    ToastHelper.showDebug(activity, R.string.she2wm7p04_5iyvpbapo3pt5w7fedbzl9arwiycnt);
                    // parse list song from string
                    ArrayList<Song> items = SongParser.parseSongs(response, 1);
                    // Only add not exited song
                    for (Song song : items) {
                        // Skips blank titles and ids already in addedIds: a page A, B, A where B's
                        // title is only spaces adds just A, and a later page containing A adds
                        // nothing.
                        if (!song.getTitle().trim().equals("") && !addedIds.containsKey(song.getId())) {
                            songList.add(song);
                            addedIds.put(song.getId(), "");
                        }
                    }
                    // update songs list
                    showList(false);
                    updateEmptyState();
                    // pass to adapter to animation list
                    adapter.notifyDataSetChanged();
                    listView.onLoadMoreComplete();
                }

                @Override
                public void onError(int err_code) {
                    updateEmptyState();
                    ToastHelper.showDebug(activity, R.string.g_arwz8ihegqakdi3zs5f5s8opzd01i9w7txph60q);
                    listView.onLoadMoreComplete();

                }
            });
        }

        private void updateEmptyState() {
            // A non-empty list hides the empty text; an empty one keeps the list visible but makes
            // the text its empty view, so the list widget shows it in place of rows, and hides the
            // progress view.
            if (songList.size() > 0) {
                // hide empty text
                noSongText.setVisibility(View.GONE);
                // show list
                listView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                // The activity's string: the server's answer can come after back removed this page.
                noSongText.setText(activity.getString(R.string.o0l291i_an7rkjx8trbjo_vddtvkuntbpddqkizts));
                listView.setEmptyView(noSongText);
                progressView.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the list and then shows it, so it always ends up visible.
         */
        private void showList(boolean showMessage) {
            hideList();
            listView.setVisibility(View.VISIBLE);
        }

        private void hideList() {
            listView.setVisibility(View.GONE);
        }

        /**
         * Waits AppConfig.LOAD_MORE_DELAY milliseconds, then starts the top-songs load for type 11
         * or the append load for type 13; for any other type it only notifies the adapter
         * afterwards.
         */
        private class LoadMoreTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... params) {
                if (!isCancelled()) {
                    try {
                        Thread.sleep(AppConfig.LOAD_MORE_DELAY);
                    } catch (InterruptedException ignore) {
                    }

                    if (libType == 11) {
                        // songCount is set to the size before the request is made.
                        songCount = songList.size();
                        loadTopSongs();
                    } else if (libType == 13) {
                        songCount = songList.size();
                        loadMoreSongs();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread once doInBackground has returned.
                adapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }

            @Override
            protected void onCancelled() {
                // A cancelled task never reaches onPostExecute, so the list's loading state is
                // ended here instead.
                listView.onLoadMoreComplete();
            }
        }

    }
}
