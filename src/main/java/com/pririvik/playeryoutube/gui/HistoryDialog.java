/*
 * Dialog listing stored songs of one history type, with a count label and a clean-history entry.
 * The constructor shows the caller's list at once and then starts a ScanTask with historyCallback.
 * That callback reads the matching songs from SongDatabase and, in onPostLoad, refills historyList
 * and calls refreshList. refreshList updates the views and the count from historyList, and refresh
 * repeats the whole load. The type picks both the clean-history label and the query.
 */
package com.pririvik.playeryoutube.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.gui.a.VideoAdapter;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.task.ScanTask;
import com.pririvik.playeryoutube.util.FormatUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class HistoryDialog extends Dialog {

    ListView listView;
    TextView noSongText, countText, cleanHistoryText;
    Context context;
    ArrayList<YoutubeVideo> historyList = new ArrayList<YoutubeVideo>();
    /**
     * The number shown as (n); taken from the caller's list, then from each load, or set by
     * setCount.
     */
    private int historyCount = 0;
    private VideoAdapter adapter;
    LinearLayout cleanHistoryLayout;
    /**
     * 14 selects recent songs, 7 online video songs, and any other value the remaining songs.
     */
    private int historyType = 0;
    private ScanTask loader;
    private LoadStateCallback historyCallback = new LoadStateCallback() {
        // Rebuilt on each onLoad, so a second load does not append to the first.
        private ArrayList<YoutubeVideo> loadedList;

        public void onStart() {
            // The loading dialog shown here is hidden at the end of onPostLoad.
            DialogHelper.showLoading(context);
        }

        // Fills a fresh list from the database, choosing the query by historyType. historyList,
        // which the caller and the adapter share, is refilled from it on the main thread.
        public void onLoad() {
            ArrayList<YoutubeVideo> list = new ArrayList<YoutubeVideo>();
            loadedList = new ArrayList<YoutubeVideo>();

            if (historyType == 14) {
                list = (ArrayList<YoutubeVideo>) SongDatabase.getInstance(context).getRecentSongs();
            } else if (historyType == 7) {
                list = (ArrayList<YoutubeVideo>) SongDatabase.getInstance(context).getOnlineVideoSongs();
            } else {
                list = (ArrayList<YoutubeVideo>) SongDatabase.getInstance(context).getOtherSongs();
            }
            Iterator<YoutubeVideo> iterator = list.iterator();

            while (iterator.hasNext()) {
                loadedList.add(iterator.next());
            }

        }

        public void onPostLoad() {
            // Right after construction historyList is the caller's list, so clearing it also
            // empties that list before it is refilled.
            historyList.clear();
            historyList.addAll(loadedList);
            refreshList();
            DialogHelper.hideLoading();
        }

    };

    public HistoryDialog(Context context, String title, final int type, ArrayList<YoutubeVideo> list, AdapterView.OnItemClickListener itemListener, View.OnClickListener cleanHistoryListener, View.OnClickListener moreListener) {
        super(context);
        this.context = context;
        historyType = type;
        setContentView(R.layout.qewqu6tamzui6n4wy5k0ji6u8xdrllyq5ysh8p10u);
        setTitle(title);
        // historyList starts as the caller's list until onPostLoad refills it.
        this.historyList = list;
        cleanHistoryText = (TextView) findViewById(R.id.cleanHistoryTxt);
        cleanHistoryLayout = (LinearLayout) findViewById(R.id.cleanHistoryLayout);
        cleanHistoryLayout.setOnClickListener(cleanHistoryListener);
        // The clean-history entry stays hidden until a load finds at least one song.
        cleanHistoryLayout.setVisibility(View.GONE);

        countText = (TextView) findViewById(R.id.numberSongHistoryTxt);

        noSongText = (TextView) findViewById(R.id.noSongTxt);

        if (type == 14) {
            cleanHistoryText.setText(context.getString(R.string.ynbn7d5k27ezjhnpufqr63c7f20dkbc4remmwnlna));
        } else if (type == 7) {
            cleanHistoryText.setText(context.getString(R.string.gfqsotu9s_43xa2ftc6x3qx7ldleiipj01f_vtu0s));
        } else {
            cleanHistoryText.setText(context.getString(R.string.v8_7blf1gjtzvozzgbl61dlqyg5cu1y1xb_tbhmb9));
        }

        listView = (ListView) findViewById(R.id.songOnlineVideoListView);

        // The count is written only when nonzero, so an empty caller list leaves the label as the
        // layout sets it until the load finishes.
        historyCount = list.size();

        // The adapter starts on the caller's list; refreshList later hands it historyList.
        adapter = new VideoAdapter(context, list, null, moreListener, type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemListener);

        loader = new ScanTask(historyCallback);
        loader.execute();
        if (historyCount != 0) {
            countText.setText("(" + FormatUtils.formatNumber(historyCount) + ")");
        }

    }

    /**
     * An empty list shows the no-song text and hides the list; songs show it with the clean entry.
     * The count is always rewritten, e.g. "(0)".
     */
    private void refreshList() {
        historyCount = historyList.size();
        if (historyCount == 0) {
            noSongText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noSongText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            cleanHistoryLayout.setVisibility(View.VISIBLE);
            // historyList is passed again each time because refresh and setSongs can replace the
            // reference.
            adapter.setItems(historyList);
            adapter.notifyDataSetChanged();
        }
        countText.setText("(" + FormatUtils.formatNumber(historyCount) + ")");
    }

    /**
     * Only swaps the reference and redraws nothing; refresh later moves historyList to a new list
     * of its own.
     */
    public void setSongs(ArrayList<YoutubeVideo> list) {
        this.historyList = list;
    }

    /**
     * Reloads what the dialog lists from the database, as when it opens, into a list of its own so
     * the list handed in by setSongs is left as it is.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        historyList = new ArrayList<YoutubeVideo>();
        loader = new ScanTask(historyCallback);
        loader.execute();
    }

    public void setCount(int count) {
        // The label is set directly; the next refreshList overwrites it with the real list size.
        this.historyCount = count;
        countText.setText("(" + FormatUtils.formatNumber(historyCount) + ")");
    }
}
