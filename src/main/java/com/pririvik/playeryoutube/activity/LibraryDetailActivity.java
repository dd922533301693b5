/*
 * Shows the songs of one library or playlist in a list and lets the user play, sort, share, add or
 * remove them. The activity only hosts LibraryDetailFragment. The fragment reads its library type
 * and value from its arguments in onCreate, then again from the intent extras once setup starts.
 * onCreateView runs initTask, whose callback builds the views, adapter and broadcast receiver and
 * then starts loadTask. For type 2, loadTask's callback reads the playlist songs from
 * SongDatabase, sorts them by the stored sort type and hands them to the adapter. The update
 * broadcast, a rescan and the song menu all feed back into the same songs list and adapter, and
 * the library fields are static, so every fragment instance shares them.
 */
package com.pririvik.playeryoutube.activity;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.UiLifecycleHelper;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.receiver.PlaylistReceiver;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.config.DurationFormatter;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.model.Track;
import com.pririvik.playeryoutube.callback.MenuActionListener;
import com.pririvik.playeryoutube.callback.ToggleCallback;
import com.pririvik.playeryoutube.gui.a.VideoAdapter;
import com.pririvik.playeryoutube.gui.loadmore.LoadMoreListView;
import com.pririvik.playeryoutube.helper.Analytics;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.task.ScanTask;
import com.pririvik.playeryoutube.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class LibraryDetailActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();

        // Looking up the existing fragment first means that when the activity is recreated, the
        // fragment the manager restores is kept and a second copy is not added on top of it.
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new LibraryDetailFragment();
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }

        Analytics.initialize(context);
        Analytics.sendScreenView("Detail Screen");

    }


    /**
     * Holds the song list and handles row taps, the per-song menu and the sort spinner, for which
     * it is itself the OnItemSelectedListener.
     */
    public static class LibraryDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
        /**
         * These library fields are static, so values set by onCreate or readExtras are shared by
         * every instance and outlive the fragment. selectedLibValue is the playlist key passed to
         * SongDatabase and savePlayInfo.
         */
        private static String selectedLibValue = "0";
        public static String libName = "LibMusic";
        public static int libType = 2;
        public static int playlistType = 5;
        public static int currentPosition = 0;
        private View rootView;

        private ListView songListView;
        private VideoAdapter adapter;
        private PlaylistReceiver playlistReceiver;
        /**
         * songs is replaced, not changed in place, by the database read and by sortSongs, so each
         * new list must be handed to the adapter with setSongs before notifyDataSetChanged.
         */
        private ArrayList<YoutubeVideo> songs = new ArrayList<>();

        public int menuType = 3;
        protected Bundle extras = null;
        int pageIndex = 0;
        int pageSize = AppConfig.PAGE_SIZE;
        boolean isLoading = false;
        private HashMap<String, String> songMap = new HashMap();
        private ScanTask initTask;
        private ScanTask loadTask;
        private TextView noSongText;
        /**
         * Drives first setup: onStart builds the views, reads the extras and makes the adapter,
         * and onPostLoad attaches that adapter and starts the first song load, so the list never
         * gets an adapter before setupAdapter has made one.
         */
        private LoadStateCallback initCallback = new LoadStateCallback() {
            @Override
            public void onStart() {
                Logger.info("PlayerYoutube", "start scan media");
                DialogHelper.showLoading(activity);
                // These steps touch views, so they run here on the main thread, in order: the
                // views must exist before readExtras and setupAdapter use them. The header added
                // in setupViews takes list position 0, which is why item clicks subtract one.
                setupViews();
                readExtras();
                setupAdapter();
            }

            @Override
            public void onLoad() {
            }

            @Override
            public void onPostLoad() {
                songListView.setAdapter(adapter);
                songListView.setFastScrollEnabled(true);
                loadSongs();
                DialogHelper.hideLoading();
            }
        };
        private DialogInterface.OnClickListener rescanClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                new ScanTask(scanCallback).execute();
            }
        };
        /**
         * After a rescan finishes, onPostLoad starts a fresh loadTask so the list is reread from
         * the database, then closes the dialog opened in onStart and shows a toast.
         */
        protected LoadStateCallback scanCallback = new LoadStateCallback() {
            @Override
            public void onStart() {
                DialogHelper.showLoading(activity);
            }

            @Override
            public void onLoad() {
            }

            @Override
            public void onPostLoad() {
                loadTask = new ScanTask(loadCallback);
                loadTask.execute();
                DialogHelper.hideLoading();
                ToastHelper.showMessage(activity, R.string.e187ajcx0b4h59elz6zhq3rs8ed5wwn23j3tdaihs);
            }
        };
        // only library type 2 reads its songs from the database
        private LoadStateCallback loadCallback = new LoadStateCallback() {
            @Override
            public void onStart() {
                Logger.info(logTag, "start scan media");
                DialogHelper.showLoading(activity);
            }

            @Override
            public void onLoad() {
                // Types other than 2 leave songs unchanged here and take the no-song branch in
                // onPostLoad.
                if (libType == 2) {
                    songs = (ArrayList) SongDatabase.getInstance(activity).getPlaylistSongs(selectedLibValue);
                }
            }

            @Override
            public void onPostLoad() {
                // Example: an intent without type_lib leaves libType at 0, so this branch runs. It
                // hides the list, clears YoutubePActivity.topSongs and shows the no-song text.
                if (libType != 2) {
                    showSongList(false);
                    YoutubePActivity.topSongs.clear();
                    noSongText.setText(getString(R.string.vuyzvyynx037cvjn3reyqfa6nncmgfa3rqo3uji_a));
                    noSongText.setVisibility(View.VISIBLE);
                    loadMore(selectedLibValue);
                } else {
                    // The sort uses the type stored in PreferenceStore, the same value the spinner
                    // was set to in setupViews, so a reload keeps the order the user chose.
                    updateListView(songListView, songs);
                    songs = sortSongs(songs, PreferenceStore.getInstance(activity).getSortType());
                    updateEmptyView();
                    adapter.setSongs(songs);
                    adapter.notifyDataSetChanged();

                }
                DialogHelper.hideLoading();
            }
        };
        private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // fillSongMap runs on each tap before the play info is saved and playback starts,
                // so it sees the list as it stands after any reload or sort. Example: tapping the
                // first song gives position 1 and saves index 0.
                fillSongMap(songs, songMap);
                // position - 1 skips the list header
                savePlayInfo(libType, libName, selectedLibValue, position - 1, playlistType);
                sendPlayBroadcast("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY");
                startPlayerService("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY");
            }
        };
        private AdapterView.OnItemClickListener openItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = buildPlayBundle(libType, libName, selectedLibValue, position);
                bundle.putInt("type_playlist", playlistType);
                openActivity(activity, YoutubePActivity.class, bundle);
            }
        };
        protected ToggleCallback removeCallback = new ToggleCallback() {// removes the selected song from the playlist
            @Override
            public void onConfirm(boolean isPositive) {
                // result stays -1, which leads to the failure toast, unless the menu was opened
                // through menuClickListener, which sets selectedType 2 and menuType 5. The row is
                // removed from songs by index right after the database call, whatever that call
                // returned. The menu dialog closes in both cases, but the confirm dialog closes
                // only when result is 0 or more.
                long result = -1;
                if (selectedType == 2) {
                    if (menuType == 5) {
                        result = SongDatabase.getInstance(activity).removeSong(selectedLibValue, selectedVideo.getId());
                        songs.remove(selectedIndex);
                        adapter.setSongs(songs);
                        adapter.notifyDataSetChanged();
                    }
                }

                if (result > -1) {
                    ToastHelper.showMessage(activity, R.string.yktyal7wcy3okz72q4sxc1zrdkbwi_hatvgyi2h7e);
                    DialogHelper.dismissConfirmDialog();
                } else {
                    ToastHelper.showMessage(activity, R.string.s699ovym_cq2u8xwewsk4_n0r1fjfe5tkm3wgvu56);
                }

                DialogHelper.dismissMenuDialog();
            }
        };
        private View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the tag is a comma separated string whose second part is the song position
                String[] fields = ((String) view.getTag()).split(",");
                // Example: a tag "x,3" splits into {"x","3"}, so selectedIndex is 3 and the menu
                // acts on songs.get(3). A tag without a comma makes fields[1] throw.
                selectedIndex = Integer.valueOf(fields[1]).intValue();
                // These two values are the ones removeCallback checks before it deletes anything.
                selectedType = 2;
                menuType = 5;
                selectedVideo = songs.get(selectedIndex);
                DialogHelper.showSongMenu(activity, selectedVideo.getTitle(), menuType, menuActionListener);
            }
        };
        /**
         * Each action works on the selectedVideo and selectedIndex that menuClickListener stored
         * when the menu was opened.
         */
        private MenuActionListener menuActionListener = new MenuActionListener() {
            @Override
            public void onPlay() {
                playSong();
            }

            @Override
            public void onAddToQueue() {
                queueSong();
            }

            @Override
            public void onAddToPlaylist() {
                addSongToPlaylist();
            }

            @Override
            public void onShowInfo() {
                showDetails(selectedVideo);
            }

            @Override
            public void onRemove() {
                confirmRemove(removeCallback);
            }

            @Override
            public void onMoreOptions() {
                showMoreOptions();
            }

            @Override
            public void onShare() {
                // Passes a string resource and the duration formatted by DurationFormatter to
                // shareText, then closes the menu dialog.
                String duration = DurationFormatter.format(selectedVideo.getDuration());
                shareText(getString(R.string.flhjbavqisw9vh2f2klwn7p6gahunj5z714pjvqz_), duration);
                DialogHelper.dismissMenuDialog();
            }
        };
        /**
         * Each load-more request starts a new ReloadTask, which waits and then calls loadMore with
         * the current library value.
         */
        private LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new ReloadTask().execute();
            }
        };

        /**
         * Stores the library type and value under the argument keys that onCreate reads back.
         * readExtras can still overwrite both later from the activity's intent.
         */
        public static LibraryDetailFragment newInstance(int libType, String libValue) {
            LibraryDetailFragment fragment = new LibraryDetailFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("typeLibSelected", libType);
            arguments.putString("valueLibSelected", libValue);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The defaults, type 2 and value "0", apply only to a missing key. With no
                // arguments at all, the static values already set are kept.
                libType = bundle.getInt("typeLibSelected", 2);
                selectedLibValue = bundle.getString("valueLibSelected", "0");
            }

        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // The Facebook UiLifecycleHelper is built before the layout is inflated and is given
            // the saved state through its own onCreate.
            uiHelper = new UiLifecycleHelper(activity, sessionCallback);
            uiHelper.onCreate(savedInstanceState);
            layoutInflater = inflater;
            rootView = inflater.inflate(R.layout.jvik3aiywqly97a9finuyt1q2jsnodl8zi6fjb27e, container, false);
            // Setup runs through initTask rather than directly here, so initCallback can show the
            // loading dialog, build the views and then load the songs in that order.
            startInit(rootView);

            Analytics.initialize(activity);
            Analytics.sendScreenView("Detail Youtube Screen");
            return rootView;
        }

        private void startInit(View view) {
            initTask = new ScanTask(initCallback);
            initTask.execute();
        }

        private void setupViews() {
            noSongText = (TextView) rootView.findViewById(R.id.noSongTxt);
            songListView = (ListView) rootView.findViewById(R.id.songYoutubeListView);
            songListView.setOnItemClickListener(itemClickListener);
            // Passing true makes the header selectable. Because the header sits in the list, each
            // row position is one higher than its index in songs.
            songListView.addHeaderView(headerView, null, true);
            headerInfoView.setVisibility(View.GONE);
            playAllView.setVisibility(View.VISIBLE);
            shuffleView.setVisibility(View.VISIBLE);
            sortView.setVisibility(View.VISIBLE);
            sortSpinner.setOnItemSelectedListener(this);
            // Selecting the stored sort type may call onItemSelected, which then sees an equal
            // position and does not sort again.
            sortSpinner.setSelection(PreferenceStore.getInstance(activity).getSortType());
        }

        private void readExtras() {
            // Intent extras override the arguments read in onCreate. A missing key yields null for
            // strings and 0 for ints, so an intent without type_lib sets libType to 0 and sends
            // loading down the branch that skips the database.
            extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                currentPosition = 0;
                libName = extras.getString("value_name_lib");
                libType = extras.getInt("type_lib");
                selectedLibValue = extras.getString("value_lib_selected");
                playlistType = extras.getInt("type_playlist");
            }
        }

        private void setupAdapter() {
            // The adapter starts with the current songs list. Later replacements of songs reach it
            // only through setSongs.
            adapter = new VideoAdapter(activity, songs, null, menuClickListener, 2);
            // Each update-playlist broadcast reloads the songs through a new loadTask, so the list
            // picks up changes made elsewhere.
            playlistReceiver = new PlaylistReceiver(new ReceiverCallback() {
                @Override
                public void onAction(String name) {
                    loadSongs();
                }
            });
            if (activity != null) {
                // If registering throws, the receiver is unregistered and registered again once. A
                // second failure is not caught.
                try {
                    activity.registerReceiver(playlistReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_PLAYLIST_SONG"));
                } catch (Exception e) {
                    activity.unregisterReceiver(playlistReceiver);
                    activity.registerReceiver(playlistReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_PLAYLIST_SONG"));
                }
            }
        }

        private void loadSongs() {
            loadTask = new ScanTask(loadCallback);
            loadTask.execute();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onDestroy() {
            // This pairs with the registration in setupAdapter. unregisterReceiver throws for a
            // receiver that is not registered, so it is skipped when setupAdapter never ran.
            if (playlistReceiver != null) {
                activity.unregisterReceiver(playlistReceiver);
            }
            super.onDestroy();
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Only a changed position is stored and applied, which also stops the setSelection
            // call in setupViews from sorting again. The sorted result replaces songs, so the
            // adapter gets the new list.
            if (PreferenceStore.getInstance(activity).getSortType() != position) {
                PreferenceStore.getInstance(activity).setSortType(position);
                songs = sortSongs(songs, position);
                adapter.setSongs(songs);
                adapter.notifyDataSetChanged();

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Each handled item returns false, and only other items are passed to the superclass.
            switch (item.getItemId()) {
            // android.R.id.home is the action bar's home item. Selecting it closes the
            // activity.
            case android.R.id.home:
                activity.finish();
                return false;
            case R.id.actionSleepTime:
                showSleepTimerDialog();
                return false;
            case R.id.actionMoreMenu:
                return false;
            default:
                return super.onOptionsItemSelected(item);
            }
        }

        private void showSongList(boolean isGone) {
            // The list is hidden first and shown again only for library type 2, so in the
            // non-database branch of loadCallback it stays hidden.
            hideSongList();
            if (libType == 2) {
                songListView.setVisibility(View.VISIBLE);
            }

        }

        private void hideSongList() {
            songListView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        protected void addSongToPlaylist() {
            // Works on the song picked in the song menu. Example: a video id "abc" gives the URL
            // AppConfig.TRACK_URL followed by "abc".
            YoutubeVideo detailSong = selectedVideo;
            final String trackID = detailSong.getVideoId();
            String trackUrl = AppConfig.TRACK_URL + trackID;
            // The video id is the track id. Without one, the video's own URL is fetched instead of
            // TRACK_URL followed by the id.
            if (trackID.equalsIgnoreCase("")) {
                trackUrl = detailSong.getUrl();
            }

            ApiClient.fetch(activity, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Track youtubeSong = SongParser.parseTrack(response);
                    // A parsed track is stored, with status 0, only when it has a non-empty video
                    // id. showResult then gets the insert result and two messages, and with no id
                    // nothing is shown.
                    if (!youtubeSong.getVideoId().equalsIgnoreCase("")) {
                        youtubeSong.setStatus(0);
                        long inserted = SongDatabase.getInstance(activity).insertTrack(youtubeSong);
                        ToastHelper.showResult(activity, inserted, activity.getString(R.string.otn2h1yv_te20hp1f4wrajjmd55thf8qyu724eujo), activity.getString(R.string.jhgdq58xqc6afd6ev8oxu4nwg7vtg48py2qydsmxw));
                    }
                }

                @Override
                public void onError(int state) {
                    // A failed fetch shows the same message that is passed second to showResult.
                    ToastHelper.showText(activity, activity.getString(R.string.jhgdq58xqc6afd6ev8oxu4nwg7vtg48py2qydsmxw));
                }
            }, trackUrl);

            // The menu closes as soon as the fetch starts, without waiting for its response.
            DialogHelper.dismissMenuDialog();
        }

        private void loadMore(String uploaderID) {

        }

        private void updateEmptyView() {
            // With songs, the text is hidden. With none, noSongText becomes the list's empty view,
            // so the ListView shows it in its own place while its adapter is empty.
            if (this.songs.size() > 0) {
                this.noSongText.setVisibility(View.GONE);
                this.songListView.setVisibility(View.VISIBLE);
            } else {
                this.songListView.setVisibility(View.VISIBLE);
                this.noSongText.setText(getString(R.string.ze6fzkwjoxyl3m90ns9ik_ee_kq96wxxlpolqmx_0));
                this.songListView.setEmptyView(this.noSongText);
            }
        }

        /**
         * Runs the load-more step off the main thread after a pause. doInBackground skips it only
         * when the task was cancelled before it began.
         */
        private class ReloadTask extends AsyncTask<Void, Void, Void> {
            private ReloadTask() {
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (!isCancelled()) {
                    try {
                        // An interrupted sleep just ends the wait early, and loadMore still runs.
                        Thread.sleep(AppConfig.LOAD_MORE_DELAY);
                    } catch (InterruptedException e) {
                    }
                    loadMore(selectedLibValue);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onCancelled() {
            }
        }
    }
}
