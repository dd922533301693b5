/*
 * Hosts the library tab pager and the now-playing bar, and on first run fetches a top-songs list
 * into the local database. onCreateView builds the pager with a LibraryPagerAdapter on the child
 * fragment manager and binds the tab strip to it. onViewCreated seeds the top songs once,
 * registers a status receiver whose broadcasts refresh the now-playing bar, and clears the shared
 * media flags. onResume also refreshes the bar, onDestroyView unregisters the receiver, and
 * onDetach clears the child fragment manager through reflection.
 */
package com.pririvik.playeryoutube.fragment;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.gui.LibraryPagerAdapter;
import com.pririvik.playeryoutube.gui.tabpager.PagerSlidingTab;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.receiver.StatusReceiver;
import com.pririvik.playeryoutube.i.MusicPlayerService;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class PlayerTabsFragment extends BaseFragment implements ServiceConnection {
    
    /**
     * These four flags are static, so one set is shared by every instance and by other classes;
     * resetFlags clears all of them each time a view is created.
     */
    public static boolean mediaStarted = false;
    public static boolean mediaPaused = false;
    public static boolean mediaStopped = false;
    public static boolean mediaReset = false;
    
    private PagerSlidingTab tabs;
    private ViewPager pager;
    private LibraryPagerAdapter pagerAdapter;

    private StatusReceiver songReceiver;

    private LinearLayout nowPlayingBar;

    public PlayerTabsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setupFragment();

        layoutInflater = inflater;
        rootContainer = container;

        View rootView = inflater.inflate(R.layout.mrnqqgimip6uanzagc30u03psnwujt1_dzd0gzckk, container, false);

        // pager sliding tab strips
        tabs = (PagerSlidingTab) rootView.findViewById(R.id.tabs);

        // pager
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager keeps the tab pages nested inside this fragment; onDetach
        // clears that manager later.
        pagerAdapter = new LibraryPagerAdapter(getChildFragmentManager());

        pager.setAdapter(pagerAdapter);

        // set pager margin
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        // The margin is 4dp converted to pixels for the screen density: at density 2.0 it is 8 px,
        // and the int cast drops any fraction.
        pager.setPageMargin(margin);

        // bind tabs to pager
        tabs.setViewPager(pager);

        // set indicator color
        tabs.setIndicatorColorResource(R.color.color_tab_pager);

        // Kept so that handleSongBroadcast can hide the bar when the stop action arrives.
        nowPlayingBar = (LinearLayout) rootView.findViewById(R.id.nowplaying);

        return rootView;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // After detach, the private child manager field of the support Fragment is set to
            // null, so a later attach builds a new child manager instead of keeping the one tied
            // to the old activity. This depends on that field name existing; if the lookup or the
            // write fails, the error is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // setup top songs
        if (!PreferenceStore.getInstance(activity).isTopSongsSaved()) {
            // load top songs
            loadTopSongs();

            // save top song done flag
            PreferenceStore.getInstance(activity).setTopSongsSaved(true);
        }

        // music broadcast
        songReceiver = new StatusReceiver(new ReceiverCallback() {
            @Override
            public void onAction(String action) {
                // Each broadcast that reaches the receiver is passed, by its action, to
                // handleSongBroadcast.
                handleSongBroadcast(action);
            }
        });

        // register for receiving broadcast
        if (activity != null) {
            try {
                // If registration throws, the receiver is unregistered and registered once more; a
                // failure on that second try is not caught.
                activity.registerReceiver(songReceiver,
                        new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING"));
            } catch (Exception e) {
                activity.unregisterReceiver(songReceiver);
                activity.registerReceiver(songReceiver,
                        new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING"));
            }
        }
        
        // reset flags
        resetFlags();
    }
    
    /**
     * Public, so other code can also clear the shared flags; onViewCreated calls it after the
     * receiver is registered.
     */
    public void resetFlags() {
        mediaStarted = false;
        mediaPaused = false;
        mediaStopped = false;
        mediaReset = false;
    }
    
    @Override
    public void onResume() {
        // Each resume refreshes the now-playing bar through the service with this fragment, as
        // each broadcast also does.
        super.onResume();
        
        // update now playing bar
        MusicPlayerService.updateNowPlayingView(this);
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroyView() {
        // Removes the receiver registered in onViewCreated when its view goes, so a view created
        // again has only its own receiver. The null check covers a fragment that had no view.
        if (activity != null && songReceiver != null) {
            activity.unregisterReceiver(songReceiver);
        }

        super.onDestroyView();
    }
    
    /**
     * Receive song broadcast action & process
     */
    private void handleSongBroadcast(String action) {
        // update playing bar
        MusicPlayerService.updateNowPlayingView(this);

        // check stopped flag
        if (action.equals("com.pririvik.playeryoutube.broadcast.DATA_SONG_STOP")) {
            // Every broadcast refreshes the bar first, and only the stop action then hides it; a
            // null action would throw at equals.
            nowPlayingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Load top songs
     */
    private void loadTopSongs() {
        // get history for title
        String topKey = activity.getString(R.string.md2e9s8sdj8cuarab5ld0110346ah711g65z_5cf5);

        // setup top history
        final PlaybackHistory history = new PlaybackHistory(String.valueOf(System.currentTimeMillis()), topKey,
                5, 0, 0, "");

        // onViewCreated sets the saved flag as soon as this call returns, before any response, so
        // the seed runs once whether the request succeeds or fails.
        ApiClient.request(activity, 0, "", new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                // parse songs
                ArrayList<Song> songs = SongParser.parseSongs(response, 1);
                
                // With no parsed songs, only the history built from the constructor values is
                // saved.
                if (songs.size() > 0) {
                    // retrieve top ones
                    ArrayList<Song> top = new ArrayList<Song>();
                    // size is the parsed count capped at TOP_SONG_LIMIT: with 30 songs and a limit
                    // of 20, size is 20.
                    int total = 0, size = (songs.size() < AppConfig.TOP_SONG_LIMIT) ? songs.size()
                            : AppConfig.TOP_SONG_LIMIT;

                    // compute duration
                    for (int i = 1; i < size; i++) {
                        // The loop starts at index 1, so it keeps size - 1 songs; in that example,
                        // entries 1 to 19 fill top and total is the sum of their durations.
                        total += songs.get(i).getDuration();
                        top.add(songs.get(i));
                    }

                    // update history and push to local storage
                    history.setDuration(total);
                    history.setSongCount(top.size());
                    // top is empty when size is 1, and then no thumbnail is copied.
                    if (!top.isEmpty()) {
                        history.setThumbnail(top.get(0).getThumbnail());
                    }

                    // save history
                    SongDatabase.getInstance(activity).addHistory(history);

                    // add songs to history
                    SongDatabase.getInstance(activity).addSongsToHistory(top, history);

                } else {
                    // save history
                    SongDatabase.getInstance(activity).addHistory(history);
                }

                // refresh application data
                refreshTabs();
            }

            // On error the history is still saved with its constructor values and the tabs are
            // refreshed, as on success.
            @Override
            public void onError(int statusCode) {
                // save history
                SongDatabase.getInstance(activity).addHistory(history);

                // refresh application data
                refreshTabs();
            }
        });
    }

    /**
     * On service connected
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
    }

    /**
     * On service disconnected
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
    }
}
