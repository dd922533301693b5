/*
 * Shows a list of other apps taken from BaseActivity.moreApps and launches the one tapped.
 * onCreateView inflates the layout and attaches the item click listener. onViewCreated then builds
 * the adapter, and loadApps swaps in the shared list, notifies the adapter and switches between
 * the list and the empty message. Because the apps field ends up pointing at that shared list,
 * click positions index the same list the adapter was given.
 */
package com.pririvik.playeryoutube.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.activity.BaseActivity;
import com.pririvik.playeryoutube.gui.a.AppListAdapter;
import com.pririvik.playeryoutube.helper.Analytics;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.model.AppItem;
import com.pririvik.playeryoutube.util.Logger;

import java.util.ArrayList;

public class MoreAppFragment extends BaseFragment implements View.OnClickListener {

    public MoreAppFragment() {
    }

    /**
     * Starts as an empty list, but loadApps points this field at the BaseActivity.moreApps list
     * object, so later reads see that shared list.
     */
    private ArrayList<AppItem> apps = new ArrayList<AppItem>();
    private AppListAdapter adapter = null;

    private TextView noAppText;
    private TextView noteText;
    private ListView appListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        layoutInflater = inflater;
        rootContainer = container;

        View rootView = inflater.inflate(R.layout.hrlvqjin56i32k1hz1fmrbczp03tvwmcrdp6uidzh, container, false);

        // Text Views
        noAppText = (TextView) rootView.findViewById(R.id.noAppTxt);
        noteText = (TextView) rootView.findViewById(R.id.noteAppTxt);

        // app list
        appListView = (ListView) rootView.findViewById(R.id.moreAppListView);

        // itemClickListener is set by a field initializer, so it already exists when onCreateView
        // runs.
        appListView.setOnItemClickListener(itemClickListener);

        // Runs on every view creation, so each creation records one screen view.
        Analytics.init(activity);
        Analytics.trackScreen("Other Screen");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupList needs appListView, which exists only once onCreateView has returned, so the
        // list is set up here and not in onCreate.
        setupList();
    }

    private void setupList() {
        // The adapter starts with the initial empty list; loadApps then hands it the shared list
        // through setItems.
        adapter = new AppListAdapter(activity, apps);

        appListView.setAdapter(adapter);
        // retrieve apps
        loadApps();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Click event
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes apps, which after loadApps is the list given to the adapter, so it
            // matches the tapped row.
            AppItem appItem = apps.get(position);

            if (appItem.getType() == 0) {
                launchApp(appItem.getPackageName());
            } else {
                launchApp(appItem.getPackageName());
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Home finishes the hosting activity and returns false; every other item is passed to
            // BaseFragment.
            case android.R.id.home:
                activity.finish();
                result = false;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Shows the list or the empty message depending on the loaded apps
     */
    private void updateEmptyState() {
        // With 3 apps the list and note show and the empty message hides; with 0 apps only the
        // empty message shows.
        if (apps.size() > 0) {
            appListView.setVisibility(View.VISIBLE);
            noAppText.setVisibility(View.GONE);
            noteText.setText(activity.getString(R.string.o2ir6hyg7lgdvxvn0i90m0dz2j2z1lp7lhrkyyzcl));
            noteText.setVisibility(View.VISIBLE);
        } else {
            appListView.setVisibility(View.GONE);
            noAppText.setVisibility(View.VISIBLE);
            noteText.setVisibility(View.GONE);
        }
    }

    /**
     * Event call backs
     */
    private LoadStateCallback scanListener = new LoadStateCallback() {
        @Override
        public void onStart() {
            Logger.debug(tag, "start scan media");

            // display dialog
            DialogHelper.showProgress(activity);

        }

        @Override
        public void onLoad() {
            // Appends 20 items built from indexes 0 to 19 to whatever list apps refers to at that
            // moment.
            for (int i = 0; i < 20; i++) {
                AppItem item = new AppItem(i);
                apps.add(item);
            }
        }

        // Closes the progress dialog opened in onStart.
        @Override
        public void onPostLoad() {
            // remove dialog
            DialogHelper.dismissProgress();
        }
    };

    private void loadApps() {
        // Reassigns apps instead of filling it, so the click handler and updateEmptyState read the
        // shared list from here on.
        apps = BaseActivity.moreApps;
        adapter.setItems(apps);
        adapter.notifyDataSetChanged();
        // Must follow the reassignment, because it decides visibility from apps.size().
        updateEmptyState();
    }

}
