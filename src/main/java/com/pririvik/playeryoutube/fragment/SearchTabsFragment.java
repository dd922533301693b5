/*
 * Hosts the main tab pager, an action-bar search view and the now-playing bar. onCreateView builds
 * the pager with a MainPagerAdapter on the child fragment manager and binds the tab strip to it.
 * onViewCreated starts a Facebook UiLifecycleHelper with the saved state and registers a status
 * receiver whose broadcasts refresh the now-playing bar; onResume refreshes the bar too, and
 * onDestroyView unregisters the receiver. onCreateOptionsMenu builds a SearchView, recolours its
 * text and icon, and sets it as the action view of the search menu item.
 */
package com.pririvik.playeryoutube.fragment;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.facebook.UiLifecycleHelper;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.gui.MainPagerAdapter;
import com.pririvik.playeryoutube.gui.tabpager.PagerSlidingTab;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.receiver.StatusReceiver;
import com.pririvik.playeryoutube.i.MusicPlayerService;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SearchTabsFragment extends BaseFragment implements ServiceConnection {
    
    /**
     * These five flags are static, so their values outlive any one instance and are shared with
     * other classes.
     */
    public static boolean searchOpened = false;
    public static boolean searchFocused = false;
    public static boolean searchExpanded = false;
    public static boolean searchClosed = false;
    public static boolean searchSubmitted = false;
    
    /**
     * One static list for the whole process, shared by every instance and by other classes.
     */
    public static ArrayList<Song> songs = new ArrayList<Song>();
    
    private PagerSlidingTab tabs;
    private ViewPager pager;
    private MainPagerAdapter pagerAdapter;

    private Drawable background = null;
    private int actionBarColor = 0xff3f9fe0;

    private StatusReceiver songReceiver;

    private LinearLayout nowPlayingBar;

    public SearchTabsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layoutInflater = inflater;
        rootContainer = container;

        // Uses the same layout as PlayerTabsFragment; here the pages come from MainPagerAdapter
        // instead.
        View rootView = inflater.inflate(R.layout.mrnqqgimip6uanzagc30u03psnwujt1_dzd0gzckk, container, false);

        // pager sliding tab strips
        tabs = (PagerSlidingTab) rootView.findViewById(R.id.tabs);

        // pager
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());

        pager.setAdapter(pagerAdapter);

        // set pager margin
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        // 4dp converted to pixels for the display, so the gap between pages looks the same at any
        // density.
        pager.setPageMargin(margin);

        // bind tabs to pager
        tabs.setViewPager(pager);

        // set indicator color
        tabs.setIndicatorColorResource(R.color.color_tab_pager);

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
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            // Clears the support Fragment's private child manager after detach, so a later attach
            // creates a new one; a missing or unwritable field is rethrown as a RuntimeException.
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
        
        // facebook session helper
        facebookHelper = new UiLifecycleHelper(activity, sessionCallback);
        // The helper is created again with each new view and receives that view's saved state.
        facebookHelper.onCreate(savedInstanceState);
        
        // music broadcast
        songReceiver = new StatusReceiver(new ReceiverCallback() {
            @Override
            public void onAction(String action) {
                handleSongBroadcast(action);
            }
        });

        // register for receiving broadcast
        if (activity != null) {
            try {
                // A failed registration is retried once, after unregistering the same receiver.
                activity.registerReceiver(songReceiver,
                        new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING"));
            } catch (Exception e) {
                activity.unregisterReceiver(songReceiver);
                activity.registerReceiver(songReceiver,
                        new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING"));
            }
        }
    }

    
    @Override
    public void onResume() {
        super.onResume();

        // update playing bar
        MusicPlayerService.updateNowPlayingView(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroyView() {
        // Removes the receiver set up in onViewCreated when its view goes, so a view created again
        // has only its own receiver. This is skipped if no view was ever created.
        if (activity != null && songReceiver != null) {
            activity.unregisterReceiver(songReceiver);
        }
        
        super.onDestroyView();
    }
    
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);

        // A new SearchView is built each time the menu is created and replaces the searchView
        // field; the query and suggestion listeners are attached to it.
        searchView = new SearchView(activity);
        searchView.setQueryHint(getString(R.string.a5p8pxi07eyzb6kqgbn66k6wgv1av530yjdbcl240));
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSuggestionListener(suggestionListener);

        // set search src text color & hint
        int id = searchView.getContext().getResources()
                .getIdentifier(activity.getString(R.string.taypoub1hjypk7y7dnlp9bowrliclotlzzd9u8z5y), null, null);

        // getIdentifier gets null for both type and package, so the string resource must hold a
        // fully qualified resource name; the id found is then looked up inside the SearchView to
        // reach its text field.
        TextView tv = (TextView) searchView.findViewById(id);
        tv.setTextColor(activity.getResources().getColor(R.color.bg_white_light));
        tv.setHintTextColor(activity.getResources().getColor(R.color.text_gray_light));

        // Set the icon of the Search widget
        int searchIconId = searchView.getContext().getResources()
                .getIdentifier(activity.getString(R.string.rzttwx2257mt_w0oo7c2x7tzpg0as2yjqru46mi1x), null, null);

        // The icon is found the same way, from a fully qualified name in a string resource, and
        // its image is then replaced.
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        searchIcon.setImageResource(R.drawable.kf0rc6y1cnt60e82_gbgmy8ag89yp3m39bjbgrfdm);

        // This method adds no menu items, so actionSearch must already be in the menu it receives.
        MenuItem searchItem = menu.findItem(R.id.actionSearch);

        // attach the search view to the menu item
        searchItem.setActionView(searchView);
    }
    
    /**
     * Receive song broadcast action & process
     */
    private void handleSongBroadcast(String action) {
        // update playing bar
        MusicPlayerService.updateNowPlayingView(this);
        
        // A null action still refreshes the bar but skips the stop check.
        if (action != null) {
            // check stopped flag
            if (action.equals("com.pririvik.playeryoutube.broadcast.DATA_SONG_STOP")) {
                nowPlayingBar.setVisibility(View.GONE);
            }
        }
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
