/*
 * Hosts one fragment that lists videos for the library selection held in static fields, fetched
 * page by page through ApiClient. Loading runs in stages: onCreateView starts a ScanTask whose
 * onStart sets up the views, reads the intent extras and builds the adapter; its onPostLoad
 * attaches the adapter and starts a second ScanTask, and that task's onPostLoad requests the first
 * page. Further pages come from the list's load-more callback through LoadMoreTask. Fetched songs
 * are deduplicated by id in songIds, sorted by the stored sort index, and for library types 15 to
 * 19 copied into YoutubePActivity's shared lists.
 */
package com.pririvik.playeryoutube.activity;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.config.DurationFormatter;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.gui.a.VideoAdapter;
import com.pririvik.playeryoutube.gui.loadmore.LoadMoreListView;
import com.pririvik.playeryoutube.helper.AnalyticsHelper;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.lifecycle.FragmentLifecycle;
import com.pririvik.playeryoutube.callback.SongMenuListener;
import com.pririvik.playeryoutube.callback.ToggleCallback;
import com.pririvik.playeryoutube.util.Logger;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;
import com.pririvik.playeryoutube.receiver.PlaylistReceiver;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.task.ScanTask;

import java.util.ArrayList;
import java.util.HashMap;

public class MYoutubeDActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager manager = getSupportFragmentManager();
        // The fragment is added only while the content container is empty; after a recreation the
        // fragment manager has already restored the old one, and adding again would stack a second
        // list on top of it.
        if(manager.findFragmentById(android.R.id.content)==null)
        {
        	LibrarySongsFragment fragment=new LibrarySongsFragment();
        	manager.beginTransaction().add(android.R.id.content,fragment).commit();
        }
        
        AnalyticsHelper.init(context);
        AnalyticsHelper.trackScreen("Detail Screen");
    }
    /**
     * Keeps fetched songs in songs and their ids in songIds, and neither is cleared during the
     * fragment's life: a rescan or a playlist broadcast asks for another page from the current
     * nextPageToken and appends to what is already held.
     */
    public static class LibrarySongsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

        private View rootView;
        private TextView noSongText;
        private LoadMoreListView songListView;
        /**
         * The adapter starts with this list, but updateSongList and onItemSelected reassign songs
         * to the result of sortSongs and hand the new list to the adapter or list view again.
         */
        private ArrayList<YoutubeVideo> songs = new ArrayList<YoutubeVideo>();
        private VideoAdapter songAdapter = null;
        /**
         * These library fields are static, so all instances of this fragment share whatever
         * onCreate's arguments or readExtras wrote last, and playlistClickListener reads them when
         * opening the next screen.
         */
        public static String libName = "LibMusic";
        public static int libType = 15;
        private static String selectedLibValue = "0";
        public static int playlistType = 5;
        private PlaylistReceiver playlistReceiver;
        public static int songOffset = 0;
        public int dialogType = 3;
        /**
         * Get extras from the Intent
         */
        protected Bundle intentExtras = null;

        // Load more
        int loadOffset = 0;
        /**
         * Added to loadOffset after each successful page; scanCallback resets loadOffset to
         * songs.size() before each first request, e.g. no songs gives offset 0, then PAGE_SIZE
         * after one page arrives.
         */
        int pageStep = AppConfig.PAGE_SIZE;
        boolean isLoading = false;

        // avoid load same data
        private HashMap<String, String> songIds = new HashMap<String, String>();

        /**
         * Empty for the first request, then replaced by the token parsed from each successful
         * response; onError leaves it as it was, so the next request asks for the same page again.
         */
        private String nextPageToken = "";

        /**
         * Arguments are only read in onCreate, and they land in static fields, so creating and
         * attaching a second instance changes the selection seen by any instance already showing.
         */
        public static LibrarySongsFragment newInstance(int typeLibSelected, String valueLibSelected) {
            LibrarySongsFragment fragment = new LibrarySongsFragment();
            Bundle args = new Bundle();
            args.putInt("typeLibSelected", typeLibSelected);
            args.putString("valueLibSelected", valueLibSelected);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                // Missing keys fall back to type 15 and value "0"; with no arguments at all, as
                // for the instance MYoutubeDActivity adds, the static values keep what they held
                // before.
                libType = args.getInt("typeLibSelected", 15);
                selectedLibValue = args.getString("valueLibSelected", "0");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Nothing of the list is written to the state; after a recreation onCreateView starts
            // the scans again and the songs are fetched anew.
            super.onSaveInstanceState(outState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // uiHelper and sessionCallback are inherited from the base fragment; the saved state
            // is passed straight on to the helper.
            uiHelper = new UiLifecycleHelper(activity, sessionCallback);
            uiHelper.onCreate(savedInstanceState);
            layoutInflater = inflater;
            rootView = inflater.inflate(R.layout.zhxqetf8besw9omnh71ensdm1j2wd3zl91s631_bs, container, false);
            // The views are looked up in initViews, which runs from initialScanCallback.onStart
            // on the main thread.
            runInitialScan(rootView);
            AnalyticsHelper.init(activity);
            AnalyticsHelper.trackScreen("Detail Youtube Screen");
            return rootView;
        }

        private ScanTask initialScanTask;
        private ScanTask scanTask;

        private void runInitialScan(View view) {
            initialScanTask = new ScanTask(initialScanCallback);
            initialScanTask.execute();
        }

        private void initViews() {
            noSongText = (TextView) rootView.findViewById(R.id.noSongTxt);
            // placeholderView, titleView, searchView, sortView, spinner and headerView are
            // inherited fields and are not looked up here, unlike noSongText and songListView.
            placeholderView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            sortView.setVisibility(View.VISIBLE);
            spinner.setOnItemSelectedListener(this);
            // The stored index is selected first, so an onItemSelected call for that same position
            // finds it equal to the stored index and neither re-sorts nor touches the adapter,
            // which does not exist yet at this point.
            spinner.setSelection(PreferenceStore.getInstance(activity).getSortIndex());   

            songListView = (LoadMoreListView) rootView.findViewById(R.id.songYoutubeLoadMoreListView);
            songListView.setOnItemClickListener(songClickListener);
            songListView.setOnLoadMoreListener(loadMoreListener);

            // The header takes list position 0, so item positions are offset by one (see
            // songClickListener). It is added before setAdapter, which runs later in
            // initialScanCallback.onPostLoad.
            songListView.addHeaderView(headerView, null, true);
        }

        private void readExtras() {
            // Runs after onCreate, so extras from the activity's intent override the fragment
            // arguments; Bundle returns 0 for a missing int key and null for a missing string key,
            // so an intent without "type_lib" sets libType to 0.
            intentExtras = getActivity().getIntent().getExtras();
            if (intentExtras != null) {
                songOffset = 0;
                libName = intentExtras.getString("value_name_lib");
                libType = intentExtras.getInt("type_lib");
                selectedLibValue = intentExtras.getString("value_lib_selected");
                playlistType = intentExtras.getInt("type_playlist");
            }

        }

        private void initAdapter() {
            // The adapter gets itemClickListener for its per-row option buttons and the fixed type
            // 15, independent of libType.
            songAdapter = new VideoAdapter(activity, songs, null, itemClickListener, 15);

            // Register receiver for refresh adapter
            playlistReceiver = new PlaylistReceiver(new ReceiverCallback() {
                @Override
                public void onAction(String message) {
                    startScan();
                }
            });

            if (activity != null) {
                try {
                    // If registering throws, the receiver is unregistered and registered once
                    // more; an exception from either of those two calls is not caught and leaves
                    // this method.
                    activity.registerReceiver(playlistReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_PLAYLIST_SONG"));
                } catch (Exception e) {
                    activity.unregisterReceiver(playlistReceiver);
                    activity.registerReceiver(playlistReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_PLAYLIST_SONG"));
                }
            }
        }

        private void startScan() {
            scanTask = new ScanTask(scanCallback);
            scanTask.execute();
        }

        @Override
        public void onResume() {
            super.onResume();
            // songAdapter is null until the initial scan's onStart has run, so a resume before
            // that skips the refresh; only types 15, 16, 17 and 19 rebind songs here.
            if (songAdapter != null) {
                switch (libType) {
                case 15:
                case 16:
                case 17:
                case 19:
                    songAdapter.updateData(songs);
                    songAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
                }
            }
           FragmentLifecycle.onResume(this);
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onDestroy() {
            // Pairs with the registration in initAdapter, and is skipped when initAdapter never ran.
            if (playlistReceiver != null) {
                activity.unregisterReceiver(playlistReceiver);
            }
            super.onDestroy();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // When the chosen position differs from the stored one, the new index is stored before
            // sorting, so later updateSongList calls sort the same way.
            if (PreferenceStore.getInstance(activity).getSortIndex() != position) {
                PreferenceStore.getInstance(activity).setSortIndex(position);
                songs = sortSongs(songs, position);
                songAdapter.updateData(songs);
                songAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
        }

        @Override
        public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater menuInflater) {

        }

        @Override
        public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
            // Home closes the hosting activity and the more-menu item is consumed with no action;
            // items handled here return false, and any other id goes to the base class.
            switch (item.getItemId()) {

            case android.R.id.home:
                activity.finish();
                break;
            case R.id.actionMoreMenu:
                break;
            case R.id.actionSleepTime:
                showSleepTimer();
                break;
            default:
                return super.onOptionsItemSelected(item);
            }

            return false;
        }

        /**
         * onPostLoad uses songListView and songAdapter, which are created in onStart, so onStart
         * must run first.
         */
        private LoadStateCallback initialScanCallback = new LoadStateCallback() {

            @Override
            public void onStart() {
                Logger.debug("PlayerYoutube", "start scan media");
                // The loading dialog opened here is closed in onPostLoad, after the second scan
                // has been started.
                DialogHelper.showLoading(activity);
                // These steps touch views, so they run here on the main thread.
                initViews();
                readExtras();
                initAdapter();
            }

            @Override
            public void onLoad() {
            }

            @Override
            public void onPostLoad() {
                songListView.setAdapter(songAdapter);
                songListView.setFastScrollEnabled(true);
                // The second scan's onPostLoad (scanCallback) starts the first page load.
                startScan();
                DialogHelper.hideLoading();
            }
        };

        /**
         * A rescan chosen from a dialog button runs through retryScanCallback, which shows its own
         * loading dialog before chaining into the regular scan.
         */
        private DialogInterface.OnClickListener rescanClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ScanTask(retryScanCallback).execute();
            }
        };

        protected LoadStateCallback retryScanCallback = new LoadStateCallback() {

            @Override
            public void onStart() {
                DialogHelper.showLoading(activity);
            }

            @Override
            public void onLoad() {

            }

            @Override
            public void onPostLoad() {
                // Starts the same stage that scanCallback handles, so one more page is requested
                // from the current nextPageToken, followed by a toast once the dialog is hidden.
                scanTask = new ScanTask(scanCallback);
                scanTask.execute();
                DialogHelper.hideLoading();
                ToastHelper.showToast(activity, R.string.e187ajcx0b4h59elz6zhq3rs8ed5wwn23j3tdaihs);
            }
        };

        private LoadStateCallback scanCallback = new LoadStateCallback() {

            @Override
            public void onStart() {
                Logger.debug(logTag, "start scan media");
                DialogHelper.showLoading(activity);
            }

            @Override
            public void onLoad() {

            }

            @Override
            public void onPostLoad() {
                // For library type 2 nothing is requested and the list is left as is, but the
                // loading dialog is still closed.
                if (libType != 2) {
                    showSongList(false);
                    // Brings the offset sent with the next request in line with the songs already
                    // held, e.g. 40 songs gives offset 40, and a successful page then adds
                    // pageStep.
                    loadOffset = songs.size();
                  
                    // topSongs stays empty from here until updateSongList refills it for types 15
                    // to 19 after a response; a failed request for a list that is still empty
                    // leaves it empty.
                    YoutubePActivity.topSongs.clear();
                    // The message stays until updateSongList hides it when songs is non-empty, or
                    // swaps its text and makes it the list's empty view when songs is still empty.
                    noSongText.setText(getString(R.string.vuyzvyynx037cvjn3reyqfa6nncmgfa3rqo3uji_a));
                    noSongText.setVisibility(View.VISIBLE);
                    loadPage(selectedLibValue);
                }
                DialogHelper.hideLoading();
            }
        };

        private AdapterView.OnItemClickListener songClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                // The current list and its ids are saved first; the index passed next points into
                // that same songs list.
                saveSongs(songs,songIds);
                // With the header at position 0, tapping list position 3 plays songs index 2.
                playSongAt(libType, libName, selectedLibValue, position - 1, playlistType);
                sendBroadcastAction("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY");
                notifyPlayback("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY");
            }

        };

        private AdapterView.OnItemClickListener playlistClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike songClickListener, the raw list position is passed without subtracting
                // the header offset.
                Bundle bundle = buildPlaylistArgs(libType, libName, selectedLibValue, position);
                bundle.putInt("type_playlist", playlistType);
                openActivity(activity, YoutubePActivity.class, bundle);

            }

        };
        
        protected ToggleCallback toggleCallback = new ToggleCallback() {

            @Override
            public void onConfirm(boolean isSelected) {
                // The success toast and dialog appear only when playlistId is above -1, otherwise
                // the other toast; the dialog is dismissed either way.
                long playlistId = -1;
                if (requestState == 2) {
                }
                if (playlistId > -1) {
                    ToastHelper.showToast(activity, R.string.yktyal7wcy3okz72q4sxc1zrdkbwi_hatvgyi2h7e);
                    DialogHelper.showSuccessDialog();
                } else {
                    ToastHelper.showToast(activity, R.string.s699ovym_cq2u8xwewsk4_n0r1fjfe5tkm3wgvu56);
                }
                DialogHelper.dismissDialog();
            }
        };
        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is read as comma-separated text with the song index in the second field,
                // e.g. "x,4" selects songs index 4; a tag without a comma throws
                // ArrayIndexOutOfBoundsException and a non-numeric field throws
                // NumberFormatException.
                String[] fields = ((String) v.getTag()).split(",");
                selectedPosition = Integer.valueOf(fields[1]);
                // requestState 2 is the value toggleCallback checks.
                requestState = 2;
                // For type 2, selectedVideo keeps its previous value, and that song's title is
                // shown.
                if (libType == 2) {
                    dialogType = 5;
                } else {
                    dialogType = 3;
                    selectedVideo = songs.get(selectedPosition);
                }
                // The chosen option comes back through songMenuListener, whose handlers act on
                // selectedVideo.
                DialogHelper.showSongOptions(activity, selectedVideo.getTitle(), dialogType, songMenuListener);
            }

        };

        private SongMenuListener songMenuListener = new SongMenuListener() {

            @Override
            public void onPlay() {
                playSong();
            }

            @Override
            public void onQueue() {
                queueSong();
            }

            @Override
            public void onDownload() {
                downloadSong();
            }

            @Override
            public void onDetails() {
                showDetails(selectedVideo);
            }

            @Override
            public void onToggle() {
                showToggle(toggleCallback);
            }

            @Override
            public void onShare() {
                shareSong();
            }

            @Override
            public void onInfo() {
                // The duration of selectedVideo is formatted by DurationFormatter and shown under
                // a fixed label, then the options dialog is closed.
                String time = DurationFormatter.format(selectedVideo.getDuration());
                showInfo(getString(R.string.flhjbavqisw9vh2f2klwn7p6gahunj5z714pjvqz_), time);
                DialogHelper.dismissDialog();
            }

        };

        private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                new LoadMoreTask().execute();
            }

        };

        @Override
        public void onClick(View v) {

        }

        @Override
        protected void downloadSong() {
        	// selectedVideo is the song picked in itemClickListener; its URL is sent, and the
        	// options dialog is closed right after the call without waiting for the response.
        	String url = selectedVideo.getUrl();
        	ApiClient.fetchTrack(activity, new ResponseCallback(){

        		@Override
        		public void onSuccess(String response) {
        			Track track = SongParser.parseTrack(response);
        			// A parsed track with an empty URL is not stored and no message appears;
        			// otherwise it is stored with status 0 and the insert result is passed with
        			// two messages to showSaveResult.
        			if(!track.getUrl().equalsIgnoreCase("")) {
        				track.setStatus(0);
        			    long result = SongDatabase.getInstance(activity).insertTrack(track);
        	            ToastHelper.showSaveResult(activity, result, activity.getString(R.string.otn2h1yv_te20hp1f4wrajjmd55thf8qyu724eujo),
        	            		activity.getString(R.string.jhgdq58xqc6afd6ev8oxu4nwg7vtg48py2qydsmxw));
        			}
        		    
        		}

        		@Override
        		public void onError(int errorCode) {
        		    ToastHelper.showErrorToast(activity, activity.getString(R.string.jhgdq58xqc6afd6ev8oxu4nwg7vtg48py2qydsmxw));
        			
        		} 	
        		
        	}, url);
        	
            DialogHelper.dismissDialog();
        }

        /**
         * Sends nextPageToken, the selection value and loadOffset with the request; both callbacks
         * end with onLoadComplete, so the list's load-more state is finished whether the page
         * arrives or fails.
         */
        private void loadPage(final String value) {
            
            ApiClient.fetchSongs(activity, 3, nextPageToken, value, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    nextPageToken = SongParser.parseNextPageToken(response);
                    for (YoutubeVideo track : SongParser.parseSongs(response)) {
                        // Songs with a blank title or an id already in songIds are dropped, so an
                        // overlapping page adds only new ids; e.g. with a and b held, a page of b
                        // and c adds only c.
                        if (!track.getTitle().trim().equals("") && !songIds.containsKey(track.getId())) {
                            songs.add(track);
                            songIds.put(track.getId(), "");
                        }
                    }
                    // The offset grows by a full pageStep per successful page, even when dedup
                    // added fewer songs.
                    loadOffset = loadOffset + pageStep;

                    showSongList(false);
                    // updateSongList may replace songs with a sorted list and bind it before the
                    // adapter is notified.
                    updateSongList();
                    songAdapter.notifyDataSetChanged();
                    songListView.onLoadComplete();
                }

                @Override
                public void onError(int errorCode) {
                    updateSongList();
                    songListView.onLoadComplete();
                }
            }, value, loadOffset);
        }

        /**
         * loadPage is called from doInBackground, so the page request is issued from the
         * background thread after the delay; onCancelled finishes the list's load-more state when
         * the task is cancelled.
         */
        private class LoadMoreTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected Void doInBackground(Void... params) {
                // Waits AppConfig.LOAD_MORE_DELAY milliseconds, then requests the next page with
                // the current selection.
                if (!isCancelled()) {
                    try {
                        Thread.sleep(AppConfig.LOAD_MORE_DELAY);
                    } catch (InterruptedException e) {
                    }
                    loadPage(selectedLibValue);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                songAdapter.notifyDataSetChanged();
                super.onPostExecute(result);
            }

            @Override
            protected void onCancelled() {
                songListView.onLoadComplete();
            }
        }

        private void showSongList(boolean resetScrollState) {
            hideSongList();
            songListView.setVisibility(View.VISIBLE);
        }

        private void hideSongList() {
            songListView.setVisibility(View.GONE);
        }

        /**
         * With songs present they are sorted by the stored index, bound and shown; with none, the
         * list stays visible with noSongText as its empty view carrying a no-results message.
         */
        private void updateSongList() {
            if (songs.size() > 0) {
                songs = sortSongs(songs, PreferenceStore.getInstance(activity).getSortIndex());
                bindSongs(songListView, songs);
                noSongText.setVisibility(View.GONE);
                songListView.setVisibility(View.VISIBLE);
                switch (libType) {
                case 15:
                case 16:
                case 17:
                case 19:
                case 18:
                   YoutubePActivity.topSongs.clear();
                    for (YoutubeVideo track : songs) {
                       YoutubePActivity.topSongs.add(track);
                    }
                   // addedSongIds gets a new HashMap copied from songIds, so ids added here later
                   // do not reach it, while topSongs is refilled with the same song objects.
                   YoutubePActivity.addedSongIds = new HashMap<String, String>(songIds);
                    break;
                default:
                    break;
                }
            } else {
                songListView.setVisibility(View.VISIBLE);
                noSongText.setText(getString(R.string.ze6fzkwjoxyl3m90ns9ik_ee_kq96wxxlpolqmx_0));
                // The list view shows noSongText in its place while the adapter has no items.
                songListView.setEmptyView(noSongText);
            }
        }
    }
}
