/*
 * Main screen of a music player: a tabbed pager of fragments, a navigation drawer, and a draggable
 * panel with a YouTube player fragment above a library fragment, linked by messages to the
 * ServicesPlay service. onCreate builds the action bar and views, loads remote config when online
 * or defaults otherwise, starts and binds the service, and registers four broadcast receivers
 * whose callbacks drive playback, the help dialog, full-screen sizing and showing the mini player.
 * The options menu, its search view and a set of dialog listeners write choices into
 * PreferenceStore and PrefsHelper, while static AppConfig flags decide autoplay and exit
 * behaviour. A back press goes to the current page fragment first, then collapses a maximized
 * panel, then asks to exit. The shared bound flag ties the bind made at startup to the unbind in
 * onDestroy or stopPlaybackService.
 */
package com.pririvik.playeryoutube.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.receiver.AdsReceiver;
import com.pririvik.playeryoutube.receiver.HelpUsReceiver;
import com.pririvik.playeryoutube.receiver.FullScreenReceiver;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.receiver.YoutubeStatusReceiver;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.fragment.LibraryFragment;
import com.pririvik.playeryoutube.fragment.SearchTabsFragment;
import com.pririvik.playeryoutube.fragment.YoutubeFragment;
import com.pririvik.playeryoutube.gui.MainPagerAdapter;
import com.pririvik.playeryoutube.gui.gadget.DraggableListener;
import com.pririvik.playeryoutube.gui.gadget.DraggablePanel;
import com.pririvik.playeryoutube.gui.listviewsection.ItemMenuLeft;
import com.pririvik.playeryoutube.gui.tabpager.PagerSlidingTab;
import com.pririvik.playeryoutube.helper.AnalyticsHelper;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.PrefsHelper;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.util.FormatUtils;
import com.pririvik.playeryoutube.util.Logger;
import com.pririvik.playeryoutube.services.ServicesPlay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * The activity is its own ServiceConnection, so the serviceConnection field below refers to this
 * same object for both bind and unbind.
 */
public class GodMy extends BaseActivity implements ServiceConnection {

    DrawerLayout drawerLayout;
    ListView drawerList;

    private PagerSlidingTab tabs;
    private ViewPager pager;
    private MainPagerAdapter pagerAdapter;

    private MenuItem autoCacheItem;

    private AdsReceiver adsReceiver;
    private HelpUsReceiver helpUsReceiver;
    private YoutubeStatusReceiver playingReceiver;
    private FullScreenReceiver fullScreenReceiver;

    private final Handler handler = new Handler();

    private Drawable background = null;
    private int grayColor = -10066330;
    private int retryCount = 1;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while null,
     * unbindPlaybackService skips its goodbye message.
     */
    private Messenger serviceMessenger = null;
    /**
     * Set to true as soon as bindService is called, not when the connection arrives, and reset
     * before unbindService, so a second unbind call does nothing.
     */
    boolean bound;

    /**
     * Passed as replyTo on the what=1 and what=2 messages so the service can answer through
     * IncomingHandler.
     */
    private final Messenger replyMessenger = new Messenger(new IncomingHandler());
    private ServiceConnection serviceConnection = this;

    ArrayList<ItemMenuLeft> menuItems = new ArrayList<ItemMenuLeft>();

    private DraggablePanel draggablePanel;
    private LinearLayout youtubeLayout;
    private RelativeLayout rootLayout;

    private Fragment topFragment;
    private Fragment bottomFragment;

    /**
     * Static, so the value is shared by every instance; the draggable listener writes it and
     * handleBackPressed reads it to decide whether Back collapses the panel.
     */
    public static boolean maximized = false;
    public Fragment defaultFragment = new SearchTabsFragment();

    private boolean started = false;

    private LinearLayout nowPlayingLayout;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated first, since initViews and initBottomFragment look up
        // views by id.
        setContentView(R.layout.mrnqqgimip6uanzagc30u03psnwujt1_dzd0gzckk);
        // Log the SHA hash of each signing certificate
        try {
            // The package name comes from a string resource; GET_SIGNATURES fills info.signatures,
            // and the "SHA" digest name is the JCA alias for SHA-1.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getString(R.string.vjxh6700vcsxjpahfbqozg860rmtlakw6momcs_wf),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException ignored) {

        } catch (NoSuchAlgorithmException ignored) {

        }

        initActionBar();

        initViews();

        // The connectivity check picks the path: online goes to fetchConfig, offline loads the
        // defaults right away, and fetchConfig also falls back to the defaults on error.
        if (FormatUtils.isOnline(context)) {
            fetchConfig(savedInstanceState);
        } else {
            loadDefaultConfig();
        }

        // Runs after the config branch; it loads PrefsHelper config, starts and binds the playback
        // service, and reads the stored auto-cache flag.
        initHelpers(savedInstanceState);

        // Each receiver wraps a ReceiverCallback; none of them react until the registerReceiver
        // calls further down.
        adsReceiver = new AdsReceiver(new ReceiverCallback() {
            @Override
            public void onAction(String value) {
                PrefsHelper.getInstance(context).startPlayback();
            }
        });

        fullScreenReceiver = new FullScreenReceiver(new ReceiverCallback() {
            @Override
            public void onAction(String value) {
                handleFullScreenStatus(value);
            }
        });

        helpUsReceiver = new HelpUsReceiver(new ReceiverCallback() {
            @Override
            public void onAction(String value) {
                // The link dialog appears only when AppConfig.showHelp is set and uses configApps
                // as filled by fetchConfig.
                if (AppConfig.showHelp) {
                    DialogHelper.showLinkDialog(context, configApps);
                }
            }
        });

        playingReceiver = new YoutubeStatusReceiver(new ReceiverCallback() {
            @Override
            public void onAction(String value) {
                // A null value is dropped here so handlePlayingStatus can call equals on it.
                if (value != null) {
                    handlePlayingStatus(value);
                }
            }
        });

        if (context != null) {

            try {
                // The playing-status filter uses the com.itub.musicyoutube prefix, the same one
                // the draggable listener uses for its minimize and maximize broadcasts; the other
                // three filters use this package's prefix.
                context.registerReceiver(playingReceiver, new IntentFilter("com.itub.musicyoutube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
                context.registerReceiver(adsReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_DISPLAY_ADS"));
                context.registerReceiver(helpUsReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_DISPLAY_HELP_US"));
                context.registerReceiver(fullScreenReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_FULL_SCREEN"));
            } catch (Exception e) {
                // After any registration failure, all four receivers are unregistered and
                // registered again in order; an exception anywhere in that sequence stops it at
                // that point and only shows a toast.
                try {
                    context.unregisterReceiver(playingReceiver);
                    context.unregisterReceiver(adsReceiver);
                    context.unregisterReceiver(helpUsReceiver);
                    context.unregisterReceiver(fullScreenReceiver);

                    context.registerReceiver(playingReceiver, new IntentFilter("com.itub.musicyoutube.broadcast.ACTION_STATUS_YOUTUBE_PLAYING"));
                    context.registerReceiver(adsReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_DISPLAY_ADS"));
                    context.registerReceiver(helpUsReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_DISPLAY_HELP_US"));
                    context.registerReceiver(fullScreenReceiver, new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_FULL_SCREEN"));
                } catch (Exception ex) {
                    ToastHelper.showToast(context,"UnregisterReceiver fail");
                }

            }

        }


    }

    private void initViews() {
        tabs = (PagerSlidingTab) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // 4 dp becomes pixels through the display density, e.g. 4 × 2.0 = 8 px on a density-2.0
        // screen.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // The adapter is set before the tab strip is attached, so the strip can read the pages
        // from the pager.
        tabs.setViewPager(pager);
        tabs.setIndicatorColorResource(R.color.color_tab_pager);

        // Layout now playing
        nowPlayingLayout = (LinearLayout) findViewById(R.id.nowplaying);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerList = (ListView) findViewById(R.id.drawerList);

        // Config panel draggable
        draggablePanel = (DraggablePanel) findViewById(R.id.draggable_panel);
        // The listener keeps the static maximized flag in step with the panel and stops playback
        // when the panel is closed or dismissed.
        draggablePanel.setDraggableListener(draggableListener);

        // initTopFragment must come first, because initBottomFragment hands topFragment to the
        // panel.
        initTopFragment();
        initBottomFragment();
    }

    private void initTopFragment() {
        topFragment = new YoutubeFragment();
    }

    private void initBottomFragment() {
        // The panel gets the fragment manager, both fragments and setup(), then is hidden,
        // collapsed and reset, so it stays out of sight until showMiniPlayer runs on a play
        // status.
        draggablePanel.setFragmentManager(getSupportFragmentManager());
        draggablePanel.setTopFragment(topFragment);

        bottomFragment = new LibraryFragment();
        draggablePanel.setBottomFragment(bottomFragment);

        draggablePanel.setup();
        draggablePanel.setVisibility(View.GONE);
        draggablePanel.collapse();
        draggablePanel.reset();
    }

    DraggableListener draggableListener = new DraggableListener() {
        @Override
        public void onMinimize() {
            maximized = false;
            // The minimize and maximize broadcasts carry the new panel state to whatever listens
            // for these actions.
            sendBroadcastAction("com.itub.musicyoutube.broadcast.DATA_VIEW_MINIMIZE");
        }

        @Override
        public void onMaximize() {
            maximized = true;
            sendBroadcastAction("com.itub.musicyoutube.broadcast.DATA_VIEW_MAXIMIZE");
        }

        @Override
        public void onClose() {
            // Close and dismiss both end playback the same way.
            stopYoutubePlayback();
        }

        @Override
        public void onDismiss() {
            stopYoutubePlayback();
        }
    };

    private void stopYoutubePlayback() {
        // Sends the stop action, then tells PrefsHelper to stop, passing the current autoPlay
        // flag.
        sendAction("com.pririvik.playeryoutube.broadcast.DATA_YOUTUBE_STOP");
        PrefsHelper.getInstance(context).stopPlayback(AppConfig.autoPlay);
    }

    private void initHelpers(Bundle savedInstanceState) {
        FormatUtils.initialize(context);
        new AnalyticsHelper(getApplicationContext()).start();

        // Analytics is started, initialised and given the "Main Screen" name before any other
        // helper runs.
        AnalyticsHelper.init(context);
        AnalyticsHelper.trackScreen("Main Screen");

        PrefsHelper.getInstance(context).loadConfig();

        // bindIfRunning binds when the service already reports running; startPlaybackService then
        // starts it and calls bindService again, setting bound either way.
        bindIfRunning();
        startPlaybackService();

        // Playback resumes at startup only when both rememberPlayback and autoPlay are set;
        // fetchConfig repeats this check after a successful response.
        if (AppConfig.rememberPlayback && AppConfig.autoPlay) {
            PrefsHelper.getInstance(context).startPlayback();
        }

        // The stored auto-cache value replaces the in-memory flag; toggleAutoCache later flips it
        // in memory and updates the menu check.
        AppConfig.autoCache = PreferenceStore.getInstance(context).loadAutoCache();
    }

    protected void fetchConfig(Bundle savedInstanceState) {
        // On success the config key and raw response are stored, the response is parsed into
        // configApps, and the favorites, history, search and settings setups run in that order.
        ApiClient.fetchData(context, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                PreferenceStore.getInstance(context).setConfigKey(configKey);
                PreferenceStore.getInstance(context).saveConfig(response);
                configApps = SongParser.parse(response);

                setupFavorites();
                setupHistory();
                setupSearch();
                setupSettings();

                if (AppConfig.rememberPlayback && AppConfig.autoPlay) {
                    PrefsHelper.getInstance(context).startPlayback();
                }
            }

            @Override
            public void onError(int error) {
                // A failed request falls back to the same defaults used when the device is
                // offline.
                loadDefaultConfig();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The title is reset on every resume, so it returns to this text after coming back from
        // another screen.
        updateTitle(getString(R.string.dvrxeq_ubvu7n438e177rnrsgh3_5q1kyaqonch11));
    }

    @Override
    protected void onDestroy() {
        // All four receivers are unregistered before the service is unbound and before
        // super.onDestroy.
        if (context != null) {
            context.unregisterReceiver(adsReceiver);
        }

        if (context != null && helpUsReceiver != null) {
            context.unregisterReceiver(helpUsReceiver);
        }

        if (context != null && playingReceiver != null) {
            context.unregisterReceiver(playingReceiver);
        }

        if (context != null && fullScreenReceiver != null) {
            context.unregisterReceiver(fullScreenReceiver);
        }

        // Releases the bind made in onCreate; the started service keeps running.
        unbindPlaybackService();
        super.onDestroy();
    }


    private void handlePlayingStatus(String value) {
        // Only the play action shows the mini player; any other status value is ignored.
        if (value.equals("com.itub.musicyoutube.broadcast.DATA_YOUTUBE_PLAY")) {
            showMiniPlayer();
        }
    }

    private void showMiniPlayer() {
        draggablePanel.setVisibility(View.VISIBLE);
        // The panel is hidden in initBottomFragment, so it has to be made visible before it can
        // expand.
        draggablePanel.expand();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_lib, menu);
        // Kept so toggleAutoCache can update the check mark; it stays null until this menu has
        // been built.
        autoCacheItem = menu.findItem(R.id.actionAutoCachePlaying);

        searchView = new SearchView(context);
        searchView.setQueryHint(getString(R.string.a5p8pxi07eyzb6kqgbn66k6wgv1av530yjdbcl240));

        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSuggestionListener(suggestionListener);

        // getIdentifier with null type and package expects a fully qualified "package:type/name"
        // string, which here comes from a string resource; the view it finds is the search view's
        // own text field.
        int id = searchView.getContext().getResources().getIdentifier(context.getString(R.string.taypoub1hjypk7y7dnlp9bowrliclotlzzd9u8z5y), null, null);
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextColor(context.getResources().getColor(R.color.bg_white_light));
        textView.setHintTextColor(context.getResources().getColor(R.color.text_gray_light));

        // Same lookup for the search view's icon, which is then given a drawable from this app.
        int searchImgId = searchView.getContext().getResources().getIdentifier(context.getString(R.string.rzttwx2257mt_w0oo7c2x7tzpg0as2yjqru46mi1x), null, null);
        ImageView v = (ImageView) searchView.findViewById(searchImgId);
        v.setImageResource(R.drawable.kf0rc6y1cnt60e82_gbgmy8ag89yp3m39bjbgrfdm);

        // The search view built in code becomes the action view of the search menu item.
        menu.findItem(R.id.actionSearch).setActionView(searchView);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // toggle menu
                if (drawerLayout.isDrawerOpen(drawerList)) {
                    drawerLayout.closeDrawer(drawerList);
                } else {
                    drawerLayout.openDrawer(drawerList);
                }
                break;

            case R.id.actionSelectNationTop:
                showItemDialog(itemClickListener);
                break;

            case R.id.actionSettings:
                openActivity(context, SettingsActivity.class);
                break;

            case R.id.actionFeedBack:
                sendFeedback();
                break;

            case R.id.actionRate:
                rateApp();
                break;

            case R.id.actionShare:
                shareApp(getString(R.string.a2_q0__me_9c9l19va9y7p3dqjqj7xokqe43o6z7y) , getString(R.string.fmek34pnv064cj4excortm95euwy2ghpwfzngcjx3));
                break;

            case R.id.actionSleepTime:
                showSleepTimer();
                break;

            case R.id.actionOtherApp:
                DialogHelper.showLinkDialog(context, configApps);
                break;

            case R.id.actionAutoCachePlaying:
                toggleAutoCache();
                break;
        }

        // super.onOptionsItemSelected runs for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the shared items field with the country list and shows it with itemClickListener,
     * which uses the tapped row's tag as an index into that same list.
     */
    private DialogInterface.OnClickListener countryDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            items = buildCountryList();
            DialogHelper.showItemsDialog(context, getString(R.string.uuyxy9341a76tmvh0wiq32neblbdjf69_fzo4ljbg), items, itemClickListener);
        }
    };

    /**
     * Closes the dialogs and opens favorites without changing any flags; clearAllListener does the
     * same after setting both the playlist and history flags.
     */
    private DialogInterface.OnClickListener clearPlaylistListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.clearDialogs();
            openFavorites();
        }
    };

    private DialogInterface.OnClickListener clearAllListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PreferenceStore.getInstance(context).setPlaylistFlag(true);
            PreferenceStore.getInstance(context).setHistoryFlag(true);
            DialogHelper.clearDialogs();
            openFavorites();
        }
    };

    /**
     * Fills items with the delete list and pairs it with itemDeleteListener, so a tapped row's
     * index refers to this list.
     */
    private DialogInterface.OnClickListener removeCountryListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            items = buildDeleteList();
            DialogHelper.showItemsDialog(context, getString(R.string.vwhgqlccdlf_1jpt1krcrz0wqxgs9uo9ul1dvdfdr), items, itemDeleteListener);
        }
    };

    /**
     * Mirrors clearPlaylistListener and clearAllListener, but opens the saved playlist instead of
     * favorites.
     */
    private DialogInterface.OnClickListener exitPlaylistListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            DialogHelper.clearDialogs();
            openSavedPlaylist();
        }
    };

    private DialogInterface.OnClickListener exitClearListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PreferenceStore.getInstance(context).setHistoryFlag(true);
            PreferenceStore.getInstance(context).setPlaylistFlag(true);
            DialogHelper.clearDialogs();
            openSavedPlaylist();
        }
    };

    private void openSavedPlaylist() {
        // The title is formatted from the name returned by getFavorites(); type 11, "0" and 0 go
        // to createBundle, and type_playlist 5 is added before MYoutubeDActivity opens.
        Bundle bundle = createBundle(11, getString(R.string.aj2xnyjpdtibslmi0snd414lhinueiu8j1n7e8pll
            , PreferenceStore.getInstance(context).getFavorites().getName()), "0", 0);
        bundle.putInt("type_playlist", 5);
        openActivity(context, MYoutubeDActivity.class, bundle);
    }

    private void openFavorites() {
        // Same as openSavedPlaylist, but with type 8, a different title string and the name
        // returned by getHistory().
        Bundle bundle = createBundle(8, getString(R.string.rblo0fcpn1i85yyxn324ww95q01cm8smweukk5gge
            , PreferenceStore.getInstance(context).getHistory().getName()), "0", 0);
        bundle.putInt("type_playlist", 5);
        openActivity(context, MYoutubeDActivity.class, bundle);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view tag must be an Integer index into items as last built by a dialog listener;
            // any other tag makes the cast fail.
            int pos = (Integer) v.getTag();
            DialogHelper.clearDialogs();
            DialogHelper.dismissProgress();

            resetSelection();
            items.get(pos).setSelected(true);

            PreferenceStore.getInstance(context).saveSelectedItem(items.get(pos));
            // The remote flag is true when the chosen id is already saved and false otherwise, and
            // each case shows its own toast.
            if (isAlreadySaved(items.get(pos).getId())) {
                PreferenceStore.getInstance(context).setRemoteFlag(true);
                ToastHelper.showToast(context, R.string.soukmem2o32tmq_3azboh1dx3tnczw8ulc7cpelbg);
            } else {
                PreferenceStore.getInstance(context).setRemoteFlag(false);
                ToastHelper.showToast(context, R.string.l00xm9q6o_hvm8r2xr4e21wg7yfiedc05798dk4eb);
            }

            // The playlist flag is set in both cases, followed by a message.
            PreferenceStore.getInstance(context).setPlaylistFlag(true);
            ToastHelper.showMessage(context, R.string.a3c08ihsjeks9pypk8hvprutyob1lgbmygfh1wbw9);
        }
    };

    private View.OnClickListener itemDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            DialogHelper.clearDialogs();
            DialogHelper.dismissProgress();

            resetSelection();
            items.get(pos).setSelected(true);

            // Removes the chosen item from the store and sets the history flag.
            PreferenceStore.getInstance(context).removeItem(items.get(pos));
            PreferenceStore.getInstance(context).setHistoryFlag(true);
        }
    };

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is saved and the search closed before playback is handled.
            saveSearchQuery(query);
            closeSearch();

            // With searching disabled, only the autoplay setting is passed on; with it enabled,
            // playback starts.
            if (!AppConfig.searchEnabled) {
                PrefsHelper.getInstance(context).setAutoPlay(AppConfig.autoPlay);
            } else {
                PrefsHelper.getInstance(context).startPlayback();
            }
            // Returning true marks the submit as handled by this listener.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false lets the search view keep its default handling of text changes after
            // the suggestions update.
            updateSuggestions(newText);
            return false;
        }
    };

    SearchView.OnSuggestionListener suggestionListener = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            // Reads SUGGEST_COLUMN_TEXT_1 from the suggestion row at position; setQuery with
            // submit set to true sends the term through onQueryTextSubmit above.
            Cursor cursor = (Cursor) suggestionAdapter.getItem(position);
            String term = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
            searchView.setQuery(term, true);
            return true;
        }
    };

    private void toggleAutoCache() {
        if (AppConfig.autoCache) {
            AppConfig.autoCache = false;
        } else {
            AppConfig.autoCache = true;
        }

        // Needs onCreateOptionsMenu to have set autoCacheItem first; the check mark then matches
        // the new flag.
        autoCacheItem.setChecked(AppConfig.autoCache);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the binder so messages can be sent; the what=1 message carries replyMessenger so
        // the service knows where to reply.
        serviceMessenger = new Messenger(service);

        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            // There was an issue during connection so don't do anything
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the messenger makes unbindPlaybackService skip its what=2 message.
        serviceMessenger = null;
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * activity.
     */
    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // what=3 carries a timer tick in arg1; what=4 reads the "str1" string and does
                    // nothing with it; any other code goes to the base Handler.
                    handleTimerTick(msg.arg1);
                    break;
                case 4:
                    msg.getData().getString("str1");
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Java's % keeps the sign of the dividend. With adInterval 5, a tick of 10, 0 or -5 enables
     * auto-play, 7 does nothing and -3 stops the service. A negative multiple of the interval never
     * stops it, and an adInterval of 0 throws ArithmeticException.
     */
    private void handleTimerTick(int tick) {
        if (tick % AppConfig.adInterval == 0) {
            enableAutoPlay();
        } else if (tick < 0) {
            stopPlaybackService();
        }
    }

    private void enableAutoPlay() {
        // When YoutubePActivity is not visible the change goes through PrefsHelper; otherwise only
        // the static flag is set.
        if (!YoutubePActivity.isVisible) {
            PrefsHelper.getInstance(context).setAutoPlay(true);
        } else {
            AppConfig.autoPlay = true;
        }
    }

    public void startPlaybackService() {
        // The service mode is copied into the static field before the service starts, so
        // ServicesPlay can read it.
        ServicesPlay.serviceMode = AppConfig.serviceMode;
        // The service is started before it is bound, so it keeps running after unbind until
        // stopService.
        context.startService(new Intent(context, ServicesPlay.class));
        bindPlaybackService();

        Logger.log("-------Start Service--------");
    }

    public void stopPlaybackService() {
        ServicesPlay.serviceMode = AppConfig.serviceMode;
        // Unbinding first sends the what=2 message while the messenger is still set, then the
        // service is stopped.
        unbindPlaybackService();
        context.stopService(new Intent(context, ServicesPlay.class));

        Logger.log("-------Stop Service--------");
    }

    private void bindIfRunning() {
        if (ServicesPlay.isRunning()) {
            bindPlaybackService();
        }
    }

    private void bindPlaybackService() {
        // bound becomes true whatever bindService returns.
        context.bindService(new Intent(context, ServicesPlay.class), serviceConnection, BIND_AUTO_CREATE);
        bound = true;
    }

    private void unbindPlaybackService() {
        if (bound) {
            if (serviceMessenger != null) {
                try {
                    // what=2 is the counterpart of the what=1 sent in onServiceConnected and also
                    // carries replyMessenger.
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = replyMessenger;
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
            // Cleared before unbindService, so the flag is false even if the call throws; that
            // exception is ignored.
            bound = false;
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
    }

    private void setFullScreenLayout() {
        // Both fragments must have views by now; the two looked-up layouts are stored in fields.
        youtubeLayout = (LinearLayout) topFragment.getView().findViewById(R.id.youtubeLayout);

        rootLayout = (RelativeLayout) bottomFragment.getView().findViewById(R.id.rootLayout);

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The top view takes the full display height in pixels, e.g. 1920 on a 1080×1920 portrait
        // screen.
        draggablePanel.setTopViewHeight(size.y);
    }

    private void setNormalLayout() {
        // 200 dp in pixels, e.g. 200 × 3.0 = 600 px on a density-3.0 screen.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        draggablePanel.setTopViewHeight(height);
    }

    private void handleFullScreenStatus(String value) {
        // Any value other than the full-screen action returns the panel to its normal height.
        if (value.equals("com.pririvik.playeryoutube.broadcast.DATA_FULL_SCREEN")) {
            setFullScreenLayout();
        } else {
            setNormalLayout();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    private void handleBackPressed() {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds the fragment on the current page.
        Fragment f = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());

        // When no fragment is found, it isn't a BaseFragment, or it has no view, Back does
        // nothing, since super.onBackPressed is never called.
        if (f != null && f instanceof BaseFragment) {
            if (f.getView() != null) {
                BaseFragment fragment = (BaseFragment) f;

                if (fragment.hasBackAction()) {
                    // A fragment with its own back step gets its page replaced through the adapter
                    // instead of closing anything.
                    showFragmentPage(fragment, pager.getCurrentItem());
                } else {
                    // Close mini player if showing
                    if (maximized) {
                        // With the panel maximized, Back only collapses it and clears the flag;
                        // the exit dialog waits for the next press.
                        draggablePanel.collapse();
                        maximized = false;
                        return;
                    }

                    showExitDialog();
                }
            }
        }
    }

    private void showExitDialog() {
        String defaultMessage = getString(R.string.e9n_s8qvtizwah1jhuh8kp12v96_9nuwesl5csq5a);
        String defaultButtonLabel = getString(R.string.d_d7ck53kwtvpe482igat8d4d0m8eaiswbcnmey5q);
        // An empty message or button label from exitPromo falls back to the string resources.
        String message = exitPromo.getMessage().length() > 0 ? exitPromo.getMessage() : defaultMessage;
        String buttonLabel = exitPromo.getButtonLabel().length() > 0 ? exitPromo.getButtonLabel() : defaultButtonLabel;

        // The three listeners are passed as exit, promo and cancel, in that order, after the
        // title, message, a true flag and the first button label.
        DialogHelper.showConfirmDialog(
                context,
                getString(R.string.eam8lj0empmm6wpxpw7q83hq64omgwkm4722lo6p_),
                message, true,
                getString(R.string.o6s3f63ba1ugwr0e_2a__12_1o1teppnaxy_y2k3d),
                buttonLabel,
                exitAppListener,
                promoListener,
                exitCancelListener
        );
    }

    private DialogInterface.OnClickListener promoListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String packageName = context.getString(R.string.vjxh6700vcsxjpahfbqozg860rmtlakw6momcs_wf);
            // An empty link target falls back to the package name string as the search query.
            String query = exitPromo.getLinkTarget().length() > 0 ? exitPromo.getLinkTarget() : packageName;
            // The query, either the promo link target or the package name, goes to searchStore.
            searchStore(query);
        }
    };

    private DialogInterface.OnClickListener exitAppListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With rememberPlayback set, the session is cleared and only this activity finishes;
            // otherwise app data is reset and the process kills itself, with System.exit(1) after
            // that call.
            if (AppConfig.rememberPlayback) {
                PrefsHelper.getInstance(context).clearSession();
                finish();
            } else {
                resetAppData();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    };

    private DialogInterface.OnClickListener exitCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling only closes the dialogs, so the user stays on the main screen.
            DialogHelper.clearDialogs();
        }
    };

    public void showFragmentPage(BaseFragment fragment, int position) {
        // The adapter swaps in the given fragment at that pager position.
        pagerAdapter.replaceFragment(fragment, position);
    }


}
