/*
 * Reads the launch extras into a title, a library type and a selected value, sets up the action
 * bar, and hosts one fragment that shows that value's pages in a tabbed ViewPager. The fragment
 * keeps the artist name and library type, saves them across re-creation, and hands them to the
 * pager adapter. Its overflow menu opens a "more" dialog whose listener sends play, queue,
 * playlist, share, info and delete actions to base-fragment helpers; delete first goes through a
 * confirm dialog. While its view exists, the fragment listens for song-status broadcasts to
 * refresh the now-playing view. The first time it runs, it builds and stores a default playlist
 * from fetched songs.
 */
package com.pririvik.playeryoutube.activity;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.config.DurationFormatter;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.gui.ArtistPagerAdapter;
import com.pririvik.playeryoutube.gui.tabpager.PagerSlidingTab;
import com.pririvik.playeryoutube.callback.MoreMenuListener;
import com.pririvik.playeryoutube.callback.ToggleCallback;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.receiver.StatusReceiver;
import com.pririvik.playeryoutube.i.MusicPlayerService;
import com.pririvik.playeryoutube.helper.Analytics;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.helper.ToastHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ArtistDetailActivity extends BaseActivity
{
	protected Bundle extras = null;
	private String selectedValue = "";
	private String nationId = "";
	/**
	 * Stays 35 only when the intent has no extras; with extras, getInt returns 0 for a missing
	 * "type_lib" key, replacing this default.
	 */
	private int libType = 35;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before the fragment is built, because the fragment's constructor takes
		// selectedValue and libType.
		readIntentExtras();

		FragmentManager fm = getSupportFragmentManager();
		// After re-creation the restored fragment is already attached, so a second one is not
		// added. That restored copy is built with the no-arg constructor and takes its artistName
		// and libType back from its saved state.
		if (fm.findFragmentById(android.R.id.content) == null)
		{
			ArtistPagesFragment artistPages = new ArtistPagesFragment(selectedValue, libType);
			fm.beginTransaction().add(android.R.id.content, artistPages).commit();
		}

		Analytics.init(context);
		Analytics.trackScreen("Artist Screen");
	}

	/**
	 * With no extras, every field keeps its default and screenTitle keeps its earlier value; the
	 * action bar is set up either way. A missing string key yields null, so selectedValue can
	 * become null.
	 */
	private void readIntentExtras()
	{
		extras = context.getIntent().getExtras();
		if (extras != null)
		{
			screenTitle = extras.getString("value_name_lib");
			libType = extras.getInt("type_lib");
			selectedValue = extras.getString("value_lib_selected");
			nationId = extras.getString("type_id_nation");
		}

		initActionBar();
		setActionBarTitle(screenTitle);
	}

	/**
	 * Static and with a public no-arg constructor so the FragmentManager can re-instantiate it on
	 * its own after re-creation.
	 */
	public static class ArtistPagesFragment extends BaseFragment implements ServiceConnection
	{
		private PagerSlidingTab tabs;
		private ViewPager pager;
		private ArtistPagerAdapter pagerAdapter;
		private Drawable background = null;
		private int indicatorColor = 0xff3f9fe0;
		private String artistName = "";
		private int libType = 35;
		/**
		 * The play-next, rename, edit and sort callbacks are empty, so choosing them only leaves
		 * the dialog as it is.
		 */
		private MoreMenuListener menuListener = new MoreMenuListener()
		{
			public void onPlayAll()
			{
				selectedLibType = libType;
				playAllSongs();
			}

			public void onPlayNext()
			{

			}

			public void onAddToQueue()
			{
				// For library type 33 the queue and playlist actions do nothing.
				if (libType != 33)
				{
					addAllToQueue(artistName);
				}
			}

			public void onDelete()
			{
				showConfirmDialog(deleteListener);
			}

			public void onAddToPlaylist()
			{
				selectedLibType = libType;
				if (libType != 33)
				{
					// The selected id defaults to currentId and is replaced by the picked item's
					// id only when that item has a non-empty name. That branch also overwrites
					// artistName, so later shares and saved state use the item's name.
					selectedId = currentId;
					if (selectedItem.getName().length() > 0)
					{
						artistName = selectedItem.getName();
						selectedId = selectedItem.getId();
					}
					addAllToPlaylist(artistName);
				}
			}

			public void onShare()
			{
				// Shares the picked item when it has a name; otherwise it shares by the artist
				// name.
				if (selectedItem.getName().length() > 0)
				{
					shareItem(selectedItem);
				}
				else
				{
					shareByName(artistName);
				}
			}

			public void onShowInfo()
			{
				// Turns the playlist's total duration into display text, then shows it in the info
				// dialog before closing the menu dialog.
				String duration = DurationFormatter.format(playlistInfo.getTotalDuration());
				showInfoDialog(getString(R.string.flhjbavqisw9vh2f2klwn7p6gahunj5z714pjvqz_), duration);

				DialogHelper.dismiss();
			}

			public void onRename()
			{

			}

			public void onEdit()
			{

			}

			public void onSort()
			{

			}

			public void onDismiss()
			{
				DialogHelper.dismiss();
			}
		};
		protected ToggleCallback deleteListener = new ToggleCallback()
		{
			@Override
			public void onConfirm(boolean isChecked)
			{
				// Only screen type 2 tries a deletion; on any other screen result stays -1 and the
				// failure toast is shown.
				long result = -1;
				if (screenType == 2)
				{
					result = SongDatabase.getInstance(activity).deletePlaylist(selectedItem.getName());
				}

				if (result > -1)
				{
					ToastHelper.show(activity, R.string.yktyal7wcy3okz72q4sxc1zrdkbwi_hatvgyi2h7e);
					// On success the host activity finishes, the loading dialog is closed and
					// listeners are told the playlists changed. The dialog is dismissed on both
					// paths.
					activity.finish();
					DialogHelper.dismissLoading();

					notifyPlaylistChanged();
				}
				else
				{
					ToastHelper.show(activity, R.string.s699ovym_cq2u8xwewsk4_n0r1fjfe5tkm3wgvu56);
				}
				DialogHelper.dismiss();
			}
		};
		private StatusReceiver statusReceiver;

		public ArtistPagesFragment()
		{
		}

		public ArtistPagesFragment(String name, int type)
		{
			artistName = name;
			libType = type;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Restores the values written in onSaveInstanceState; on a fresh start the constructor
			// arguments stay.
			if (savedInstanceState != null)
			{
				artistName = savedInstanceState.getString("value_lib_selected");
				libType = savedInstanceState.getInt("type_lib");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			super.onCreateView(inflater, container, savedInstanceState);
			layoutInflater = inflater;
			containerView = container;

			View view = inflater.inflate(R.layout.mrnqqgimip6uanzagc30u03psnwujt1_dzd0gzckk, container, false);

			tabs = (PagerSlidingTab) view.findViewById(R.id.tabs);
			pager = (ViewPager) view.findViewById(R.id.pager);
			// Uses the child fragment manager because the adapter's pages are nested inside this
			// fragment.
			pagerAdapter = new ArtistPagerAdapter(getChildFragmentManager(), artistName, libType);
			pager.setAdapter(pagerAdapter);

			// Converts 4dp to pixels for the current density; for example, at density 2.0 this
			// gives 8 px, and the int cast drops any fraction.
			final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					4, getResources().getDisplayMetrics());
			pager.setPageMargin(pageMargin);

			tabs.setViewPager(pager);
			tabs.setIndicatorColorResource(R.color.color_tab_pager);

			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
			// Keys must match those read back in onCreate.
			outState.putString("value_lib_selected", artistName);
			outState.putInt("type_lib", libType);
		}

		@Override
		public void onDetach()
		{
			super.onDetach();

			// Reset the support library's child fragment manager so it is not reused after detach
			try
			{
				// Reads a private field of the support Fragment class by reflection. A missing
				// field or denied access is rethrown unchecked, so detach would then throw.
				Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
				childFragmentManager.setAccessible(true);
				childFragmentManager.set(this, null);
			}
			catch (NoSuchFieldException e)
			{
				throw new RuntimeException(e);
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			setHasOptionsMenu(true);

			// The flag is set right after the fetch starts, not when it finishes. Every callback
			// path still inserts a playlist, so it runs only once.
			if (!PreferenceStore.getInstance(activity).isDefaultPlaylistCreated())
			{
				loadDefaultPlaylist();
				PreferenceStore.getInstance(activity).setDefaultPlaylistCreated(true);
			}

			statusReceiver = new StatusReceiver(new ReceiverCallback()
			{
				@Override
				public void onAction(String action)
				{
					onStatusChanged(action);
				}
			});
			if (activity != null)
			{
				try
				{
					// If registering throws, the receiver is unregistered and registered again
					// with the same filter.
					activity.registerReceiver(statusReceiver,
							new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING"));
				}
				catch (Exception ex)
				{
					activity.unregisterReceiver(statusReceiver);
					activity.registerReceiver(statusReceiver,
							new IntentFilter("com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING"));
				}
			}
		}

		@Override
		public void onResume()
		{
			super.onResume();
			MusicPlayerService.updateNowPlayingView(this);
		}

		@Override
		public void onPause()
		{
			super.onPause();
		}

		@Override
		public void onDestroy()
		{
			// Pairs with the registration in onViewCreated; the null checks cover a fragment whose
			// view was never created.
			if (activity != null && statusReceiver != null)
			{
				activity.unregisterReceiver(statusReceiver);
			}
			super.onDestroy();
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			// Library types 33 and 37 get no overflow menu, so the more-menu action cannot be
			// reached for them.
			if ((libType != 33) && (libType != 37))
			{
				inflater.inflate(R.menu.menu_popup, menu);
				super.onCreateOptionsMenu(menu, inflater);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			switch (item.getItemId())
			{
				case R.id.actionMoreMenu:
					DialogHelper.showMoreMenu(activity, currentId, libType, menuListener);
					break;

				case android.R.id.home:
					activity.finish();
					break;

				default:
					return super.onOptionsItemSelected(item);
			}

			// Both handled items fall through to return false.
			return false;
		}

		private void onStatusChanged(String action)
		{
			MusicPlayerService.updateNowPlayingView(this);
		}

		private void loadDefaultPlaylist()
		{
			int numPlaylist = AppConfig.NUM_PLAYLIST;
			// The first constructor argument is the current time in milliseconds as a string; the
			// name comes from a string resource.
			PlaybackHistory playlist = new PlaybackHistory(String.valueOf(System.currentTimeMillis()),
					activity.getString(R.string.md2e9s8sdj8cuarab5ld0110346ah711g65z_5cf5),
					5, 0, 0, "");

			ApiClient.fetchSongs(activity, 0, "", new ResponseCallback()
			{
				@Override
				public void onSuccess(String rawData)
				{
					ArrayList<YoutubeVideo> newSongs = SongParser.parseSongs(rawData);
					if (newSongs.size() > 0)
					{
						// Takes the smaller of the fetched count and NUM_PLAYLIST, but the loop
						// starts at index 1. For example, with 10 songs and NUM_PLAYLIST 5,
						// numPick is 5 and songs 1 to 4 are added, giving four songs. With one
						// song, none are added and no thumbnail is set.
						int numPick = newSongs.size() < numPlaylist ? newSongs.size() : numPlaylist;
						ArrayList<YoutubeVideo> playlistSongs = new ArrayList<YoutubeVideo>();

						int totalDuration = 0;
						for (int i = 1; i < numPick; i++)
						{
							totalDuration += newSongs.get(i).getDuration();
							playlistSongs.add(newSongs.get(i));
						}
						playlist.setDuration(totalDuration);
						playlist.setSongCount(playlistSongs.size());
						if (playlistSongs.size() > 0)
						{
							playlist.setThumbnail(playlistSongs.get(0).getThumbnail());
						}

						// The playlist is inserted before its songs so that the songs can be
						// stored against it.
						SongDatabase.getInstance(activity).insertPlaylist(playlist);
						SongDatabase.getInstance(activity).insertSongs(playlistSongs, playlist);
					}
					else
					{
						// An empty result or a fetch error still stores the playlist with no
						// songs, then refreshes the list.
						SongDatabase.getInstance(activity).insertPlaylist(playlist);
					}

					refreshPlaylists();
				}

				@Override
				public void onError(int errorCode)
				{
					SongDatabase.getInstance(activity).insertPlaylist(playlist);
					refreshPlaylists();
				}
			});
		}

		/**
		 * Both ServiceConnection callbacks are empty, so binding through this fragment has no
		 * effect here.
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}

		@Override
		protected void showConfirmDialog(final ToggleCallback listener)
		{
			// Shows a confirm dialog with a title and message from string resources; the given
			// listener receives the confirmation.
			DialogHelper.showConfirm(activity, getString(R.string.i187vy8f733mg29g48p9mnx72kvrfpwhiocrkhazt),
					getString(R.string.sfya4p6pp5rldr_rfygkw8e6fh_0k4angrw9taqaf),
					listener);
		}
	}
}
