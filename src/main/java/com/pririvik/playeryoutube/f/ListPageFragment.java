package com.pririvik.playeryoutube.f;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.activity.BaseActivity;
import com.pririvik.playeryoutube.callback.UrlCallback;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.receiver.PlaylistReceiver;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.task.ScanTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab page listing the rows of one kind, loaded in the background when its view is made and again
 * when the playlists change. libType is the list type kept under "typeLibSelected". A picked row's
 * value goes to the UrlCallback when the page has one (MainPagerAdapter then shows the detail page
 * for it); otherwise the page opens or plays the row itself.
 */
public abstract class ListPageFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener {
	protected int libType;
	protected UrlCallback urlCallback;
	protected List<T> rows = new ArrayList<T>();
	private ListView listView;
	private final PlaylistReceiver playlistReceiver = new PlaylistReceiver(new ReceiverCallback() {
		@Override
		public void onAction(String value) {
			reload();
		}
	});

	static <F extends ListPageFragment<?>> F with(F page, int type, UrlCallback callback) {
		Bundle args = new Bundle();
		args.putInt("typeLibSelected", type);
		page.setArguments(args);
		page.urlCallback = callback;
		return page;
	}

	/** The rows, read in the background. */
	protected abstract List<T> load();

	protected abstract String label(T row);

	/** What a pick hands on: the id or name the detail page and the players load the row by; the label by default. */
	protected String value(T row) {
		return label(row);
	}

	/** A pick on a page without a UrlCallback. */
	protected abstract void open(T row, int position);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			libType = getArguments().getInt("typeLibSelected");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.list_page, container, false);
		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity.registerReceiver(playlistReceiver, new IntentFilter(BaseActivity.ACTION_UPDATE_PLAYLIST));
		reload();
	}

	@Override
	public void onDestroyView() {
		activity.unregisterReceiver(playlistReceiver);
		super.onDestroyView();
	}

	protected void reload() {
		new ScanTask(new LoadStateCallback() {
			private List<T> loaded;

			@Override
			public void onStart() {
			}

			@Override
			public void onLoad() {
				loaded = load();
			}

			@Override
			public void onPostLoad() {
				show(loaded);
			}
		}).execute();
	}

	protected void show(List<T> loaded) {
		rows = loaded;
		listView.setAdapter(adapter(loaded));
	}

	protected ListAdapter adapter(List<T> loaded) {
		List<String> labels = new ArrayList<String>();
		for (T row : loaded) {
			labels.add(label(row));
		}
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, labels);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		T row = rows.get(position);
		if (urlCallback != null) {
			urlCallback.onUrlSelected(value(row));
		} else {
			open(row, position);
		}
	}

	/** Plays the row's songs in the music player, as PlayerFragment's library lists do. */
	protected void play(int type, T row) {
		startPlayer(type, label(row), value(row), 0, playlistType);
	}

	/** Opens the detail screen of the row, the one the UrlCallback shows in the main screen. */
	protected void openDetail(Class<?> screen, int type, T row) {
		openActivity(activity, screen, buildPlayBundle(type, label(row), value(row), 0));
	}
}
