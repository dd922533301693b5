/*
 * Runs the player screen, which plays a static song queue in one of two ways: as audio through
 * MusicPlayerService, steered by intents carrying its action strings, or as video, by searching
 * each song through ApiClient and loading a result into an embedded YouTube player. Picks in the
 * history, album, artist, genre and search dialogs write the static library and selection fields.
 * loadSongs then runs loadTaskListener on a ScanTask; it replaces songs according to libraryType,
 * rebinds both adapters and starts playback or a video search. Receivers registered in initPlayer
 * pass service status broadcasts to handleStatus, which redraws the song, the play icon and the
 * progress timer; onDestroy unregisters them. Static fields such as songs, playingIndex and
 * isYoutubeMode hold state that outlives any one fragment instance.
 */
package com.pririvik.playeryoutube.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.a.a.a_2;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.facebook.UiLifecycleHelper;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.pririvik.playeryoutube.ProgressHandler;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.activity.YoutubePActivity;
import com.pririvik.playeryoutube.config.ApiConfig;
import com.pririvik.playeryoutube.config.AppConfig;
import com.pririvik.playeryoutube.database.SongDatabase;
import com.pririvik.playeryoutube.gui.a.SongAdapter;
import com.pririvik.playeryoutube.gui.listviewdrag.lib.DragSortListView;
import com.pririvik.playeryoutube.helper.AnimationFactory;
import com.pririvik.playeryoutube.helper.ApiClient;
import com.pririvik.playeryoutube.helper.DialogHelper;
import com.pririvik.playeryoutube.helper.EventTracker;
import com.pririvik.playeryoutube.helper.PlayOrder;
import com.pririvik.playeryoutube.helper.PreferenceStore;
import com.pririvik.playeryoutube.helper.ResponseCallback;
import com.pririvik.playeryoutube.helper.SongParser;
import com.pririvik.playeryoutube.helper.ToastHelper;
import com.pririvik.playeryoutube.listener.ConfirmListener;
import com.pririvik.playeryoutube.listener.DeleteConfirmListener;
import com.pririvik.playeryoutube.listener.LibraryMenuListener;
import com.pririvik.playeryoutube.listener.SearchInputCallback;
import com.pririvik.playeryoutube.callback.SongMenuListener;
import com.pririvik.playeryoutube.model.Album;
import com.pririvik.playeryoutube.model.Artist;
import com.pririvik.playeryoutube.model.Genre;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;
import com.pririvik.playeryoutube.receiver.BluetoothControlReceiver;
import com.pririvik.playeryoutube.receiver.CacheReceiver;
import com.pririvik.playeryoutube.receiver.JukeboxControlListener;
import com.pririvik.playeryoutube.receiver.ReceiverCallback;
import com.pririvik.playeryoutube.receiver.StatusReceiver;
import com.pririvik.playeryoutube.i.MusicPlayerService;
import com.pririvik.playeryoutube.task.LoadStateCallback;
import com.pririvik.playeryoutube.task.ScanTask;
import com.pririvik.playeryoutube.util.ArtworkLoader;
import com.pririvik.playeryoutube.util.FormatUtils;
import com.pririvik.playeryoutube.util.Logger;

import java.util.ArrayList;

/**
 * The class is its own listener for the player buttons, the seek bar, action bar navigation and
 * the YouTube player's initialisation and fullscreen callbacks. onClick therefore dispatches on
 * view id, and onInitializationSuccess wires up the player once the embedded fragment reports it
 * is ready.
 */
public class PlayerFragment extends BaseFragment implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, ActionBar.OnNavigationListener,
		YouTubePlayer.OnFullscreenListener,
		YouTubePlayer.OnInitializedListener {
	/**
	 * The play queue lives in a static field, so it survives recreation of the fragment.
	 * loadTaskListener and searchItemClickListener replace the list object itself, so any holder
	 * of the old reference, such as an adapter, must be handed the new list through setSongs.
	 */
	public static ArrayList<Song> songs = new ArrayList<Song>();
	/**
	 * toggleCollapse copies the full queue here before cutting songs down to cached entries; the
	 * second toggle restores it, but only when this copy is not empty.
	 */
	public static ArrayList<Song> hiddenSongs = new ArrayList<Song>();
	private String[] navItems;

	/**
	 * The library the queue plays from. setLibrary writes these fields and the play-library paths
	 * read them. libraryType is also switched on by loadTaskListener and
	 * songSettingsClickListener, so changing it picks a different loader and a different menu
	 * style.
	 */
	public static String libraryValue = "0";
	public static String libraryName = AppConfig.defaultLibraryName;
	public static int libraryType = 0;
	/**
	 * Stored with each library choice: 3 on most paths, 5 for entries in the second history
	 * section. It is passed on to playLibrary and playSelection.
	 */
	public static int playMode = 3;
	/**
	 * Index into songs of the song shown and played. showSong, startPlayback and the video methods
	 * read it, and startPlayback and playCurrentVideo reset it to 0 when it falls outside the
	 * queue.
	 */
	public static int playingIndex = 0;
	public static int previousIndex = 0;

	/**
	 * Written by setSelection. loadTaskListener reads selectedValue as the album name, history id,
	 * artist name or genre id. selectedType stays -1 until the first selection.
	 */
	public static String selectedValue = "0";
	public static String selectedName = "Music";
	public static int selectedType = -1;
	/**
	 * loadIntentExtras sets useDragList from the launching library type, and showSong reads it to
	 * choose which list view scrolls to the playing row.
	 */
	public static boolean useDragList = true, autoPlayNext = true, pausedByUser = false;
	/**
	 * updateListVisibility reads the view flags; updateModeViews overwrites showSongList on each
	 * mode switch. isYoutubeMode chooses video or audio handling in the play, skip, favourite,
	 * share, playlist and refresh paths.
	 */
	public static boolean showSongList = true, showAlbumArt = true,
			isCollapsed = false, isYoutubeMode = false;
	private static long previousTimestamp = 0L;
	private static long currentTimestamp = 0L;
	/**
	 * Video playback state tracked by this class itself. loadVideo, the toggle and skip methods
	 * and the playback listener write it; updatePlayButton and toggleYoutubePlayback read it to
	 * pick an icon or an action.
	 */
	public static int youtubeState = PlayOrder.STATE_STOPPED;

	private RelativeLayout rootPlayerLayout, playInfoPanel, playInfoLayout;
	private RelativeLayout mediaButtonsFrame;
	private LinearLayout animationLayout, youtubeFrame;
	private FrameLayout containerFrame, playerInfoFrame, actionMoreFrame,
			progressbarFrame;
	private ImageButton playButton, pauseButton, nextButton, prevButton,
			shuffleButton, repeatButton;
	private TextView songNameText, artistNameText, albumNameText;
	private SeekBar progressSeekBar;
	private TextView currentTimeText, durationText;
	private ListView songListView;
	private ImageView favoriteButton, addPlaylistButton, shareButton,
			albumRelateButton, artistRelateButton, upToTopButton,
			downToBottomButton, albumArtLarge, viewCommentButton,
			downloadButton, albumArtBackground, playlistButton,
			videoPlayButton, lyricsButton, moreSongButton;
	/**
	 * Schedules progressRunnable every AppConfig.progressInterval, so the seek bar moves while
	 * audio plays.
	 */
	protected ProgressHandler progressHandler = new ProgressHandler();
	private ArrayList<PlaybackHistory> historyItems = new ArrayList<PlaybackHistory>();
	private ArrayList<Album> albumItems = new ArrayList<Album>();
	private ArrayList<Artist> artistItems = new ArrayList<Artist>();
	private ArrayList<Genre> genreItems = new ArrayList<Genre>();
	/**
	 * initPlayer builds both adapters over the same songs list. songAdapter backs the plain list
	 * and hangs songMenuClickListener on each row's menu; dragAdapter backs the drag list with
	 * songSettingsClickListener.
	 */
	private SongAdapter songAdapter = null, dragAdapter = null;
	private ListView dragListView = null;
	/**
	 * Written by setLibrary and setSelection. startPlayback asks the service to play when this is
	 * true or intent extras exist; otherwise it only shows the service's current position.
	 */
	private boolean autoPlay = false;
	/**
	 * Both values come from MusicPlayerService, and the seek bar's max and progress are set from
	 * them.
	 */
	private int currentPosition = 0, trackDuration = 0;
	private AudioManager audioManager;
	private BluetoothControlReceiver bluetoothReceiver = null;
	private StatusReceiver jukeboxReceiver;
	private CacheReceiver cacheReceiver;
	private Bundle intentExtras = null;
	boolean scrolledUp = true;
	boolean scrolling = false;
	private boolean controlsHidden = false;
	int firstVisibleIndex = 0;
	/**
	 * Starts true and is only ever set to true in this class, so after each load refreshSongs and
	 * onPostLoad go on to startPlayback when not in video mode.
	 */
	private boolean autoStartPending = true;
	/**
	 * Menu style passed to DialogHelper.showSongMenu. songSettingsClickListener derives it from
	 * libraryType; it defaults to 3.
	 */
	public int songMenuType = 3;
	private int initialOrder = playingIndex;
	private ArrayAdapter<CharSequence> sortAdapter = null;
	/**
	 * Created at the end of initPlayer, which runs from onViewCreated, before onResume first calls
	 * into it.
	 */
	private a_2 lyricsPlugin = null;
	private ArtworkLoader imageLoader;
	private MenuItem collapseMenuItem;
	private MenuItem autoCacheMenuItem;
	private YouTubePlayerSupportFragment youtubeFragment;
	private YouTubePlayer youtubePlayer;
	/**
	 * The search result loaded into the player. When the video stops, stopTaskListener stores it
	 * with status 0. The comment button and the video favourite, share and playlist actions act on
	 * it.
	 */
	private YoutubeVideo selectedYoutubeSong;
	private YoutubePlaylistListener playlistListener;
	private YoutubeStateListener playerStateListener;
	private YoutubePlaybackListener playbackListener;
	/**
	 * Set in onCreate and read in onInitializationSuccess to choose the fullscreen control flags.
	 */
	private boolean fullscreenFlagsEnabled;
	private LinearLayout youtubeLayout;
	/**
	 * loadSongsTask runs loadTaskListener; stopTrackTask runs stopTaskListener, whose database
	 * insert happens in its onLoad.
	 */
	private ScanTask loadSongsTask, stopTrackTask;
	/**
	 * Records whether a finger scroll is under way and which way it goes, then lets
	 * updateScrollButtons show or hide the floating up and down buttons.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a touch-driven scroll counts. Fling and idle states clear the flag, so the next
			// update hides the buttons.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				scrolling = true;
			} else {
				scrolling = false;
			}
			updateScrollButtons();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Logger.debug("firstVisibleItem", String.valueOf(firstVisibleItem));
			// Compares the first visible row with the last one seen. A larger index means the list
			// moved down and a smaller one means up; an equal index keeps the old direction.
			// Example: 4 followed by 2 sets scrolledUp to true.
			if (firstVisibleItem > firstVisibleIndex) {
				scrolledUp = false;
			} else if (firstVisibleItem < firstVisibleIndex) {
				scrolledUp = true;
			}
			if (firstVisibleIndex != firstVisibleItem) {
				firstVisibleIndex = firstVisibleItem;
			}
			updateScrollButtons();
		}
	};
	/**
	 * Given to BluetoothControlReceiver. Play, pause, toggle and stop all map to playOrResume,
	 * which acts on the service state, so a stop command pauses a playing song and resumes a
	 * paused one.
	 */
	JukeboxControlListener jukeboxListener = new JukeboxControlListener() {
		@Override
		public void onPlay() {
			playOrResume();
		}

		@Override
		public void onPause() {
			playOrResume();
		}

		@Override
		public void onToggle() {
			playOrResume();
		}

		@Override
		public void onStop() {
			playOrResume();
		}

		@Override
		public void onPrevious() {
			skipPrevious();
		}

		@Override
		public void onNext() {
			skipNext();
		}
	};

	private Song currentSong = new Song();

	/**
	 * Tapping a saved history row: entries of type above 0 become the library and the selection,
	 * with order 0 and play mode 3, and the queue reloads. Type 0 entries only show a message.
	 */
	private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PlaybackHistory history = historyItems.get(position);
			if (history.getType() > 0) {
				setLibrary(2, history.getId(), 0, history.getPlayMode(),
						history.getName(), true);
				// setSelection has to follow setLibrary because loadTaskListener reads the history
				// key from selectedValue, not from libraryValue.
				setSelection(2, history.getId(), 0, 3, history.getName(), true);
				loadSongs();
				DialogHelper.dismissListDialog();
			} else {
				ToastHelper.show(activity,
						R.string.klav50r843kysr7x0_c_9mqjsup_ew08i93bj1jh2);
			}
		}
	};
	/**
	 * Handles taps in the second section of the history dialog, where positions restart at 0.
	 */
	private AdapterView.OnItemClickListener otherHistoryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DialogHelper.dismissListDialog();
			// the second section starts after the histories of type 0
			int size = SongDatabase.getInstance(activity)
					.getHistoriesByType(0).size();
			// Example: with 3 histories of type 0, position 1 here maps to historyItems index 4.
			// This relies on historyItems listing the type-0 entries first, as many as
			// getHistoriesByType(0) returns.
			selectedIndex = size + position;
			PlaybackHistory history = historyItems.get(selectedIndex);
			setLibrary(2, history.getId(), 0, 5, history.getName(), true);
			// Hands the freshly written library fields to playLibrary instead of loading them into
			// this queue; play mode 5 marks this section.
			playLibrary(libraryType, libraryName, libraryValue, playMode);
		}
	};
	private View.OnClickListener historyPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogHelper.dismissListDialog();
			// Row buttons carry their list position as an Integer tag, and the cast needs that tag
			// to be present.
			int index = (Integer) view.getTag();
			PlaybackHistory history = historyItems.get(index);
			setLibrary(2, history.getId(), 0, 3, history.getName(), true);
			playLibrary(libraryType, libraryName, libraryValue, playMode);
		}
	};
	private View.OnClickListener otherHistoryPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogHelper.dismissListDialog();
			int size = SongDatabase.getInstance(activity)
					.getHistoriesByType(0).size();
			// Same offset as the item listener: the tag counts from the start of the second
			// section, so adding the type-0 count reaches the right entry in historyItems.
			int index = ((Integer) view.getTag()).intValue() + size;
			PlaybackHistory history = historyItems.get(index);
			setLibrary(2, history.getId(), 0, 5, history.getName(), true);
			playLibrary(libraryType, libraryName, libraryValue, playMode);
		}
	};
	private AdapterView.OnItemClickListener albumItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DialogHelper.dismissListDialog();
			// Albums are keyed by name, so the name serves as both the library value and the
			// display name.
			setLibrary(1, albumItems.get(position).getName(), 0, 3,
					albumItems.get(position).getName(), true);
			setSelection(1, albumItems.get(position).getName(), 0, 3,
					albumItems.get(position).getName(), true);
			loadSongs();
		}
	};
	private View.OnClickListener albumPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogHelper.dismissListDialog();
			int index = (Integer) view.getTag();
			setLibrary(1, albumItems.get(index).getName(), 0, 3,
					albumItems.get(index).getName(), true);
			playLibrary(libraryType, libraryName, libraryValue, playMode);
		}
	};
	private AdapterView.OnItemClickListener artistItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DialogHelper.dismissListDialog();
			Artist artist = artistItems.get(position);
			setLibrary(3, artist.getName(), 0, 3, artist.getName(), true);
			setSelection(3, artist.getName(), 0, 3, artist.getName(), true);
			loadSongs();
		}
	};
	private View.OnClickListener artistPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogHelper.dismissListDialog();
			int index = (Integer) view.getTag();
			Artist artist = artistItems.get(index);
			setLibrary(3, artist.getName(), 0, 3, artist.getName(), true);
			playLibrary(libraryType, libraryName, libraryValue, playMode);
		}
	};
	private AdapterView.OnItemClickListener genreItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DialogHelper.dismissListDialog();
			Genre genre = genreItems.get(position);
			// Genres are keyed by id. loadTaskListener parses selectedValue as a long, so this id
			// must be numeric.
			setLibrary(4, genre.getId(), 0, 3, genre.getName(), true);
			setSelection(4, genre.getId(), 0, 3, genre.getName(), true);
			loadSongs();
		}
	};
	private View.OnClickListener genrePlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			DialogHelper.dismissListDialog();
			int index = (Integer) view.getTag();
			Genre genre = genreItems.get(index);
			setLibrary(4, genre.getId(), 0, 3, genre.getName(), true);
			playLibrary(libraryType, libraryName, libraryValue, playMode);
		}
	};
	private View.OnClickListener searchPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Plays a row of the current queue through playSelection, passing the selection type
			// and value rather than the library ones.
			selectedIndex = (Integer) view.getTag();
			playingSong = songs.get(selectedIndex);
			playSelection(selectedType, libraryName, selectedValue, playMode);
		}
	};
	private View.OnClickListener searchResultPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			selectedIndex = (Integer) view.getTag();
			// Search results use library type 5 with the row index as the value. Tapping row 2
			// makes setLibrary set playingIndex to 2, so "2" is the key passed to playSelection
			// and the query is the name.
			playingSong = searchResults.get(selectedIndex);
			setLibrary(5, String.valueOf(selectedIndex), selectedIndex, 3,
					searchQuery, true);
			playSelection(5, searchQuery, String.valueOf(playingIndex),
					playMode);
		}
	};
	private View.OnClickListener songSettingsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is a comma-separated string whose second field is the row index, so "x,4"
			// gives 4. A tag without a comma makes parts[1] throw.
			String[] parts = ((String) view.getTag()).split(",");
			selectedIndex = Integer.valueOf(parts[1]);
			dialogMode = 2;
			selectedVideo = null;
			// the menu style depends on the library the queue was built from
			switch (libraryType) {
			case 20:
				songMenuType = 3;
				break;
			case 22:
				songMenuType = 0;
				break;
			case 27:
				songMenuType = 1;
				break;
			case 30:
				songMenuType = 5;
				break;
			case 39:
				songMenuType = 6;
				break;
			// Any other library type falls back to style 3, the same as type 20.
			default:
				songMenuType = 3;
				break;
			}
			selectedSong = songs.get(selectedIndex);
			DialogHelper.showSongMenu(activity, selectedSong, songMenuType,
					songMenuListener);
		}
	};
	/**
	 * Each action works on the selectedSong and selectedIndex captured by the click that opened
	 * the menu.
	 */
	private SongMenuListener songMenuListener = new SongMenuListener() {
		@Override
		public void onAddToPlaylist() {
			showAddToPlaylistDialog();
		}

		@Override
		public void onFavorite() {
			toggleFavorite(selectedSong);
		}

		@Override
		public void onEdit() {
			editSong(selectedSong);
		}

		@Override
		public void onArtistSongs() {
			relatedTitle = activity.getString(
					R.string.nsm7r_3qsig_6ia24uzkv181s5ow_95rkz76a6lrk,
					selectedSong.getTitle());
			showArtistSongs();
		}

		@Override
		public void onAlbumSongs() {
			relatedTitle = activity.getString(
					R.string.wk3qn8wu4rq6wyvp3179ptqhrywn_1m250zkch5be,
					selectedSong.getTitle());
			showAlbumSongs();
		}

		@Override
		public void onMenuClosed() {
		}

		@Override
		public void onShare() {
			shareSong(selectedSong);
		}

		@Override
		public void onPlayVideo() {
			playAsVideo();
		}

		@Override
		public void onRemoveFromQueue() {
			// The song leaves the local queue first. selectedIndex then steps back by one, staying
			// at 0 for the first row, before removeFromQueue receives the removed song.
			songs.remove(selectedIndex);
			if (selectedIndex > 0) {
				selectedIndex--;
			}
			removeFromQueue(selectedSong);
		}

		@Override
		public void onSongInfo() {
			showSongInfo(selectedSong);
		}

		@Override
		public void onSetRingtone() {
			setAsRingtone(selectedSong);
		}

		@Override
		public void onDownload() {
			downloadSong(selectedSong);
		}

		@Override
		public void onMoreSongs() {
			showMoreSongs(selectedSong);
		}

		@Override
		public void onDelete() {
			DialogHelper.dismissMenuDialog();
			deleteSong(selectedSong);
		}
	};
	/**
	 * menuType and dialogMode set here tell the shared libraryMenuListener and
	 * deleteConfirmListener which list selectedIndex points into. Menu type 0 means the queue.
	 */
	private View.OnClickListener songMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			selectedIndex = (Integer) view.getTag();
			selectedSong = songs.get(selectedIndex);
			menuType = 0;
			dialogMode = 0;
			DialogHelper.showLibraryMenu(activity, selectedSong.getTitle(),
					menuType, libraryMenuListener);
		}
	};
	/**
	 * Menu type 5 makes a delete remove the row from searchResults and reopen the results dialog.
	 */
	private View.OnClickListener searchSongMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			selectedIndex = (Integer) view.getTag();
			selectedSong = searchResults.get(selectedIndex);
			menuType = 5;
			dialogMode = 1;
			DialogHelper.showLibraryMenu(activity, selectedSong.getTitle(),
					menuType, libraryMenuListener);
		}
	};
	/**
	 * Menu type 2 points selectedIndex into historyItems for select, play and delete.
	 */
	private View.OnClickListener historyMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			selectedIndex = (Integer) view.getTag();
			selectedHistory = historyItems.get(selectedIndex);
			menuType = 2;
			dialogMode = 0;
			DialogHelper.showLibraryMenu(activity, selectedHistory.getName(),
					menuType, libraryMenuListener);
		}
	};
	private View.OnClickListener otherHistoryMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag counts within the second history section; adding the type-0 count gives the
			// index into historyItems. Menu type 6 routes delete to the clear dialog, whose
			// confirmation removes the entry and its song links without deleting files.
			selectedIndex = ((Integer) view.getTag()).intValue()
					+ SongDatabase.getInstance(activity).getHistoriesByType(0)
							.size();
			selectedHistory = historyItems.get(selectedIndex);
			menuType = 6;
			dialogMode = 2;
			DialogHelper.showLibraryMenu(activity, selectedHistory.getName(),
					menuType, libraryMenuListener);
		}
	};
	private View.OnClickListener albumMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			selectedIndex = (Integer) view.getTag();
			selectedAlbum = albumItems.get(selectedIndex);
			menuType = 1;
			dialogMode = 0;
			DialogHelper.showLibraryMenu(activity, selectedAlbum.getName(),
					menuType, libraryMenuListener);
		}
	};
	private View.OnClickListener artistMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			selectedIndex = (Integer) view.getTag();
			selectedArtist = artistItems.get(selectedIndex);
			menuType = 3;
			dialogMode = 0;
			DialogHelper.showLibraryMenu(activity, selectedArtist.getName(),
					menuType, libraryMenuListener);
		}
	};
	private View.OnClickListener genreMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			selectedIndex = (Integer) view.getTag();
			selectedGenre = genreItems.get(selectedIndex);
			menuType = 4;
			dialogMode = 0;
			DialogHelper.showLibraryMenu(activity, selectedGenre.getName(),
					menuType, libraryMenuListener);
		}
	};
	/**
	 * Shared by the queue, search, history, album, artist and genre menus. Each action reads the
	 * menuType and selectedIndex set by the click that opened the menu.
	 */
	private LibraryMenuListener libraryMenuListener = new LibraryMenuListener() {
		@Override
		public void onRename() {
			renamePlaylist();
		}

		@Override
		public void onMenuClosed() {
		}

		@Override
		public void onSelect() {
			// Passes true, so applyLibrarySelection only records the choice and closes the
			// dialogs, without reloading the queue.
			applyLibrarySelection(true);
		}

		@Override
		public void onPlay() {
			playSelected();
		}

		@Override
		public void onDelete() {
			confirmDelete();
		}

		@Override
		public void onAddToPlaylist() {
			showAddToPlaylistDialog();
		}

		@Override
		public void onRemoveFavorite() {
			showConfirmDialog(
					removeFavoriteListener,
					getString(R.string.il0etrdntegng8vvr3w9gkuqg_h4qdeqkgm9rmcf1),
					getString(R.string.j81jlwbklauqsgesw6j4gorwkhpzpqtjwuduxhomi));
		}

		@Override
		public void onFavorite() {
			toggleFavorite(selectedSong);
		}

		@Override
		public void onMoreSongs() {
			showMoreSongs(selectedSong);
		}

		@Override
		public void onArtistSongs() {
			relatedTitle = activity.getString(
					R.string.nsm7r_3qsig_6ia24uzkv181s5ow_95rkz76a6lrk,
					selectedSong.getTitle());
			showArtistSongs();
		}

		@Override
		public void onAlbumSongs() {
			relatedTitle = activity.getString(
					R.string.wk3qn8wu4rq6wyvp3179ptqhrywn_1m250zkch5be,
					selectedSong.getTitle());
			showAlbumSongs();
		}
	};
	/**
	 * selectedIndex must point into songs here, because a successful removal updates the queue
	 * entry at that index.
	 */
	protected ConfirmListener removeFavoriteListener = new ConfirmListener() {
		@Override
		public void onConfirm() {
			int removed = SongDatabase.getInstance(activity).removeFavorite(
					selectedSong.getId());
			ToastHelper.showResult(activity, removed,
					activity.getString(R.string.p3cj15i0xm4et0q0a8fgaxzom_n7adg492rp107cb),
					activity.getString(R.string.sqdar8r1ihk9ptetg523dxbeevl661wuhelfd2kgl));
			// Only a positive row count clears the entry's favourite time and redraws the list;
			// the confirm dialog closes either way.
			if (removed > 0) {
				songs.get(selectedIndex).setFavoriteTime(0L);
				songAdapter.setSongs(songs);
				songAdapter.notifyDataSetChanged();
				DialogHelper.dismissMenuDialog();
			}
			DialogHelper.dismissConfirmDialog();
		}
	};
	/**
	 * Deletes whatever menuType says was selected. With deleteFiles set, each song's file is
	 * removed before its record. The first file that fails to delete shows a message and returns,
	 * so earlier files and records are already gone and the dialogs stay open.
	 */
	protected DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener() {
		@Override
		public void onConfirm(boolean deleteFiles) {
			long result;
			switch (menuType) {
			// Queue row: without deleteFiles only the song record is removed by id. The row leaves
			// songs only when the database reports a positive result.
			case 0:
				if (deleteFiles) {
					if (PlayOrder.deleteSongFile(activity, selectedSong) < 0L) {
						ToastHelper.show(activity,
								R.string.j94m1yyl7jq7_km6moma8c6enny25o2tuyljv3jfh);
						return;
					}
					result = SongDatabase.getInstance(activity)
							.deleteSongRecord(selectedSong);
				} else {
					result = SongDatabase.getInstance(activity).removeSong(
							selectedSong.getId());
				}
				if (result > 0L) {
					songs.remove(selectedIndex);
					songAdapter.setSongs(songs);
					songAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				if (deleteFiles) {
					for (Song song : SongDatabase
							.getInstance(activity).getAlbumSongs(
									selectedAlbum.getName())) {
						if (PlayOrder.deleteSongFile(activity, song) < 0L) {
							ToastHelper.show(activity,
									R.string.j94m1yyl7jq7_km6moma8c6enny25o2tuyljv3jfh);
							return;
						}
						SongDatabase.getInstance(activity)
								.deleteSongRecord(song);
					}
				}
				// The album record is removed after any file deletions, whether or not files were
				// asked for.
				result = SongDatabase.getInstance(activity).deleteAlbum(
						selectedAlbum.getName());
				break;
			case 2: {
				if (deleteFiles) {
					for (Song song : SongDatabase
							.getInstance(activity).getHistorySongs(
									selectedHistory.getId())) {
						if (PlayOrder.deleteSongFile(activity, song) < 0L) {
							ToastHelper.show(activity,
									R.string.j94m1yyl7jq7_km6moma8c6enny25o2tuyljv3jfh);
							return;
						}
						SongDatabase.getInstance(activity)
								.deleteSongRecord(song);
					}
				}
				// The history's song links are deleted before the history entry itself.
				SongDatabase.getInstance(activity)
						.deleteHistorySongs(selectedHistory.getId());
				result = SongDatabase.getInstance(activity).deleteHistory(
						selectedHistory.getId());
				break;
			}
			case 3:
				if (deleteFiles) {
					for (Song song : SongDatabase
							.getInstance(activity).getArtistSongs(
									selectedArtist.getName())) {
						if (PlayOrder.deleteSongFile(activity, song) < 0L) {
							ToastHelper.show(activity,
									R.string.j94m1yyl7jq7_km6moma8c6enny25o2tuyljv3jfh);
							return;
						}
						SongDatabase.getInstance(activity)
								.deleteSongRecord(song);
					}
				}
				result = SongDatabase.getInstance(activity).deleteArtist(
						selectedArtist.getName());
				break;
			case 4:
				if (deleteFiles) {
					// Genre songs come from PlayOrder rather than SongDatabase, with the id parsed
					// as a long.
					for (Song song : PlayOrder.getGenreSongs(activity, Long
							.valueOf(selectedGenre.getId()).longValue())) {
						if (PlayOrder.deleteSongFile(activity, song) < 0L) {
							ToastHelper.show(activity,
									R.string.j94m1yyl7jq7_km6moma8c6enny25o2tuyljv3jfh);
							return;
						}
						SongDatabase.getInstance(activity)
								.deleteSongRecord(song);
					}
				}
				result = PlayOrder.deleteGenre(activity, selectedGenre);
				break;
			case 5: {
				if (deleteFiles) {
					if (PlayOrder.deleteSongFile(activity, selectedSong) < 0L) {
						ToastHelper.show(activity,
								R.string.j94m1yyl7jq7_km6moma8c6enny25o2tuyljv3jfh);
						return;
					}
					SongDatabase.getInstance(activity)
							.deleteSongRecord(selectedSong);
				}
				result = SongDatabase.getInstance(activity).removeSong(
						selectedSong.getId());
				// The row leaves searchResults whatever the result, so the results dialog reopened
				// below no longer lists it.
				searchResults.remove(selectedIndex);
				break;
			}
			case 6: {
				SongDatabase.getInstance(activity)
						.deleteHistorySongs(selectedHistory.getId());
				result = SongDatabase.getInstance(activity).deleteHistory(
						selectedHistory.getId());
				break;
			}
			default:
				// Unknown menu types fall through to the failure message below.
				result = -1L;
				break;
			}
			// Any result from 0 upward counts as success, so a delete that touched no rows still
			// shows the success message and refreshes the library. A negative result shows the
			// failure text.
			if (result > -1L) {
				DialogHelper.dismissMenuDialog();
				ToastHelper.show(activity,
						R.string.yktyal7wcy3okz72q4sxc1zrdkbwi_hatvgyi2h7e);
				refreshLibrary();
				// Reopens the dialog the item came from so that it shows the deletion; a queue
				// deletion (type 0) has already redrawn its adapter above.
				switch (menuType) {
				case 1:
					showAlbumList();
					break;
				case 2:
					showHistoryList();
					break;
				case 3:
					showArtistList();
					break;
				case 4:
					showGenreList();
					break;
				case 5:
					DialogHelper.showSearchResults(activity, searchResults,
							searchItemClickListener,
							searchSongMenuClickListener, searchPlayClickListener,
							true);
					break;
				case 6:
					showHistoryList();
					break;
				default:
					break;
				}
			} else {
				ToastHelper.show(activity,
						R.string.s699ovym_cq2u8xwewsk4_n0r1fjfe5tkm3wgvu56);
			}
			DialogHelper.dismissConfirmDialog();
		}
	};

	/**
	 * A typeLibSelected argument sets the static libraryType before the view exists, defaulting to
	 * 20 when the key is missing; loadIntentExtras may overwrite it later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			libraryType = bundle.getInt("typeLibSelected", 20);
		}
		fullscreenFlagsEnabled = true;
	}

	/**
	 * Finds each view and attaches its listener, then builds the YouTube fragment.
	 * updateShuffleRepeatButtons and updateListVisibility run only after the views they touch have
	 * been found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		uiHelper = new UiLifecycleHelper(activity, sessionCallback);
		uiHelper.onCreate(savedInstanceState);
		layoutInflater = inflater;
		View view = inflater
				.inflate(R.layout.c2ydb01quvhrw0pyjpr23ia1np40p2szqot54ntj_,
						container, false);
		getSherlockActivity().getSupportActionBar().hide();
		songNameText = (TextView) view.findViewById(R.id.nameSongTxt);
		artistNameText = (TextView) view.findViewById(R.id.artistSongTxt);
		albumNameText = (TextView) view.findViewById(R.id.albumSongTxt);
		songNameText.setSelected(true);
		artistNameText.setSelected(true);
		playButton = (ImageButton) view.findViewById(R.id.playBtn);
		playButton.setOnClickListener(this);
		pauseButton = (ImageButton) view.findViewById(R.id.pauseBtn);
		pauseButton.setOnClickListener(this);
		nextButton = (ImageButton) view.findViewById(R.id.nextBtn);
		nextButton.setOnClickListener(this);
		prevButton = (ImageButton) view.findViewById(R.id.prevBtn);
		prevButton.setOnClickListener(this);
		repeatButton = (ImageButton) view.findViewById(R.id.repeatBtn);
		repeatButton.setOnClickListener(this);
		shuffleButton = (ImageButton) view.findViewById(R.id.shuffleBtn);
		shuffleButton.setOnClickListener(this);
		playlistButton = (ImageView) view.findViewById(R.id.playlistBtn);
		playlistButton.setOnClickListener(this);
		videoPlayButton = (ImageView) view.findViewById(R.id.videoPlayBtn);
		videoPlayButton.setOnClickListener(this);
		lyricsButton = (ImageView) view.findViewById(R.id.lyricsBtn);
		lyricsButton.setOnClickListener(this);
		rootPlayerLayout = (RelativeLayout) view
				.findViewById(R.id.rootPlayerLayout);
		actionMoreFrame = (FrameLayout) view
				.findViewById(R.id.actionMoreFrameLayout);
		youtubeFrame = (LinearLayout) view.findViewById(R.id.youtubeFrame);
		progressbarFrame = (FrameLayout) view
				.findViewById(R.id.progressbarFrame);
		mediaButtonsFrame = (RelativeLayout) view
				.findViewById(R.id.playerMediaButtonsFrame);
		containerFrame = (FrameLayout) view.findViewById(R.id.containerFrame);
		playerInfoFrame = (FrameLayout) view
				.findViewById(R.id.playerInfoFrame);
		favoriteButton = (ImageView) view.findViewById(R.id.favoriteImg);
		favoriteButton.setOnClickListener(this);
		addPlaylistButton = (ImageView) view.findViewById(R.id.addPlaylistImg);
		addPlaylistButton.setOnClickListener(this);
		shareButton = (ImageView) view.findViewById(R.id.shareImg);
		shareButton.setOnClickListener(this);
		albumRelateButton = (ImageView) view.findViewById(R.id.albumRelateImg);
		albumRelateButton.setOnClickListener(this);
		artistRelateButton = (ImageView) view
				.findViewById(R.id.artistRelateImg);
		artistRelateButton.setOnClickListener(this);
		downloadButton = (ImageView) view.findViewById(R.id.downloadSongImg);
		downloadButton.setOnClickListener(this);
		viewCommentButton = (ImageView) view.findViewById(R.id.viewCommentImg);
		viewCommentButton.setOnClickListener(this);
		moreSongButton = (ImageView) view.findViewById(R.id.moreSongImg);
		moreSongButton.setOnClickListener(this);
		// clickable image in info frame
		albumArtBackground = (ImageView) view
				.findViewById(R.id.albumArtLargeBg);
		albumArtLarge = (ImageView) view.findViewById(R.id.albumArtLarge);
		albumArtLarge.setOnClickListener(this);
		playInfoLayout = (RelativeLayout) view
				.findViewById(R.id.playinfoLayout);
		animationLayout = (LinearLayout) view
				.findViewById(R.id.layoutAnimation);
		upToTopButton = (ImageView) view.findViewById(R.id.upToTopBtn);
		upToTopButton.setOnClickListener(this);
		downToBottomButton = (ImageView) view
				.findViewById(R.id.downToButtomBtn);
		downToBottomButton.setOnClickListener(this);
		updateShuffleRepeatButtons();
		songListView = (ListView) view.findViewById(R.id.songListView);
		songListView.setOnItemClickListener(songItemClickListener);
		songListView.setFastScrollEnabled(true);
		progressSeekBar = (SeekBar) view.findViewById(R.id.progressSeekBar);
		progressSeekBar.setOnSeekBarChangeListener(this);
		currentTimeText = (TextView) view.findViewById(R.id.currentTimeTxt);
		durationText = (TextView) view.findViewById(R.id.durationSongTxt);
		// get the audio manager
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

		dragListView = (ListView) view.findViewById(R.id.songDragListView);
		dragListView.setOnItemClickListener(songItemClickListener);
		dragListView.setFastScrollEnabled(true);

		// The plain list starts hidden and the drag list shown; updateListVisibility here and
		// updateModeViews later adjust them again.
		songListView.setVisibility(View.GONE);
		dragListView.setVisibility(View.VISIBLE);

		updateListVisibility();
		// Comes after inflation because it adds the player fragment into youtubeLayout, which is
		// looked up in this view.
		setupYoutubePlayer(view);
		return view;
	}

	/**
	 * Reads the launching intent before initPlayer, because initPlayer chooses between loading a
	 * library and showing the kept queue depending on whether extras exist. updateModeViews runs
	 * once the adapters are bound.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadIntentExtras();
		setHasOptionsMenu(true);
		initPlayer();
		updateModeViews();
	}

	/**
	 * Adds a YouTubePlayerSupportFragment into youtubeLayout and starts initialisation with the
	 * configured API key. The player reference arrives later in onInitializationSuccess; until
	 * then youtubePlayer is null and loadVideo only marks a pending play.
	 */
	private void setupYoutubePlayer(View view) {
		youtubeLayout = (LinearLayout) view.findViewById(R.id.youtubeLayout);
		playlistListener = new YoutubePlaylistListener();
		playerStateListener = new YoutubeStateListener();
		playbackListener = new YoutubePlaybackListener();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		youtubeFragment = new YouTubePlayerSupportFragment();
		transaction.add(R.id.youtubeLayout, youtubeFragment);
		transaction.commit();
		youtubeFragment.initialize(ApiConfig.youtubeApiKey, this);
		// Marks the player screen as open on YoutubePActivity; onDestroy clears the flag.
		YoutubePActivity.isPlayerOpen = true;
	}

	/**
	 * Switches the layout between video and audio mode and shows a toast each time, so the mode is
	 * also announced when the screen first appears.
	 */
	private void updateModeViews() {
		if (isYoutubeMode) {
			albumArtLarge.setVisibility(View.GONE);
			songListView.setVisibility(View.GONE);
			dragListView.setVisibility(View.GONE);
			progressbarFrame.setVisibility(View.GONE);
			actionMoreFrame.setVisibility(View.VISIBLE);
			youtubeFrame.setVisibility(View.VISIBLE);
			youtubeLayout.setVisibility(View.VISIBLE);
			videoPlayButton.setImageResource(R.drawable.c4nxbwqcn9ce7fpv88wjpeweuzd___bpi8cap7vxe);
			ToastHelper.show(activity, R.string.g3tdr5vfgny40nzwfwxmcv0he64t4muyg9w2l_zgj);
			// showSongList is overwritten on each mode switch, so a hide or show chosen by the
			// user does not survive a switch.
			showSongList = false;
			viewCommentButton.setVisibility(View.VISIBLE);
			albumRelateButton.setVisibility(View.GONE);
			moreSongButton.setVisibility(View.GONE);
		} else {
			albumArtLarge.setVisibility(View.VISIBLE);
			songListView.setVisibility(View.GONE);
			dragListView.setVisibility(View.VISIBLE);
			progressbarFrame.setVisibility(View.VISIBLE);
			actionMoreFrame.setVisibility(View.VISIBLE);
			youtubeFrame.setVisibility(View.GONE);
			youtubeLayout.setVisibility(View.GONE);
			videoPlayButton.setImageResource(R.drawable.jw4gizf4yie04u0aaavv4jncnkn293y05gdcl9f7c);
			ToastHelper.show(activity, R.string.mb61sikou71h2f3lorsppdrx83gn8homslc2ukluz);
			showSongList = true;
			viewCommentButton.setVisibility(View.GONE);
			albumRelateButton.setVisibility(View.GONE);
			moreSongButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Does nothing in video mode. In audio mode the plain song list stays hidden either way. The
	 * flag decides whether the large album art shows and whether the action frame shows, the
	 * latter only when showAlbumArt also allows it.
	 */
	private void updateListVisibility() {
		if (!isYoutubeMode) {
			if (showSongList) {
				albumArtLarge.setVisibility(View.VISIBLE);
				songListView.setVisibility(View.GONE);
				setActionFrameVisible(showAlbumArt);
			} else {
				albumArtLarge.setVisibility(View.GONE);
				songListView.setVisibility(View.GONE);
				setActionFrameVisible(false);
			}
		}
	}

	private void setActionFrameVisible(boolean show) {
		if (show) {
			actionMoreFrame.setVisibility(View.VISIBLE);
		} else {
			actionMoreFrame.setVisibility(View.GONE);
		}
	}

	/**
	 * While a finger scroll moves the list upward, one floating button is shown with an animation:
	 * up when the play info is visible, down after hidePlayInfo has hidden it. Any other scroll
	 * state hides both.
	 */
	private void updateScrollButtons() {
		if (scrolling && scrolledUp) {
			AnimationFactory factory = new AnimationFactory();
			if (!controlsHidden) {
				upToTopButton.setVisibility(View.VISIBLE);
				downToBottomButton.setVisibility(View.GONE);
			} else {
				upToTopButton.setVisibility(View.GONE);
				downToBottomButton.setVisibility(View.VISIBLE);
			}
			animationLayout.setVisibility(View.VISIBLE);
			// A new animation object is built on each call, and onScroll calls this method for
			// every scroll event.
			animationLayout.startAnimation(factory.createAnimation());
		} else {
			animationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the library type, its value and name, and the starting song from the activity's intent
	 * extras. Without extras, the static fields keep the values they already had.
	 */
	private void loadIntentExtras() {
		intentExtras = activity.getIntent().getExtras();
		if (intentExtras != null) {
			playingIndex = 0;
			libraryType = intentExtras.getInt("type_lib");
			libraryValue = intentExtras.getString("value_lib_selected");
			libraryName = intentExtras.getString("value_name_lib");
			// For a search library (type 5), the query replaces the library name.
			if (libraryType == 5) {
				searchQuery = intentExtras.getString("value_query_search");
				libraryName = searchQuery;
			}
			playingIndex = intentExtras.getInt("order_song_playing");
			// The listed library types use the drag list to show the playing row; any other type,
			// including 0 to 5, uses the plain list. Example: type 27 sets useDragList to true,
			// while type 3 sets it to false.
			if (libraryType != 20 && libraryType != 27 && libraryType != 22
					&& libraryType != 21 && libraryType != 25
					&& libraryType != 33 && libraryType != 28
					&& libraryType != 29 && libraryType != 30
					&& libraryType != 31 && libraryType != 32
					&& libraryType != 35 && libraryType != 36
					&& libraryType != 38 && libraryType != 37) {
				useDragList = false;
			} else {
				useDragList = true;
			}
			initialOrder = playingIndex;
			// Copies the same values into the selection fields that loadTaskListener reads.
			// autoPlay is passed in as its current value, which is false on a new fragment
			// instance.
			setSelection(libraryType, libraryValue, playingIndex, playMode,
					libraryName, autoPlay);
		}

	}

	/**
	 * Builds both adapters over the current static queue and registers the status, Bluetooth and
	 * cache receivers. It then either loads the library named by the intent or shows the kept
	 * queue again.
	 */
	private void initPlayer() {
		songAdapter = new SongAdapter(activity, songs, emptyClickListener,
				songMenuClickListener, true);
		songListView.setAdapter(songAdapter);
		dragAdapter = new SongAdapter(activity, songs, emptyClickListener,
				songSettingsClickListener, true);
		dragListView.setAdapter(dragAdapter);
		dialogMode = 0;
		imageLoader = ArtworkLoader.getInstance(activity);
		imageLoader.init();
		// Status strings from ACTION_STATUS_SONG_PLAYING broadcasts go to handleStatus.
		jukeboxReceiver = new StatusReceiver(new ReceiverCallback() {
			@Override
			public void onAction(String data) {
				Logger.info("JUKEBOX - Using add song response to update jukebox ui after add song");
				handleStatus(data);
			}
		});
		// A cache update only redraws the drag list rows.
		cacheReceiver = new CacheReceiver(new ReceiverCallback() {
			@Override
			public void onAction(String data) {
				dragAdapter.notifyDataSetChanged();
			}
		});
		bluetoothReceiver = new BluetoothControlReceiver(jukeboxListener);
		if (activity != null) {
			try {
				activity.registerReceiver(jukeboxReceiver, new IntentFilter(
						"com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING"));
				activity.registerReceiver(bluetoothReceiver, new IntentFilter(
						"com.pririvik.playeryoutube.broadcast.ACTION_BLUETOOTH_CONTROL_JUKEBOX"));
				activity.registerReceiver(cacheReceiver, new IntentFilter(
						"com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_CACHE"));
			} catch (Exception e) {
				// If registration throws, all three receivers are unregistered and registered
				// again; if that also throws, a short toast is all that appears.
				try {
					activity.unregisterReceiver(jukeboxReceiver);
					activity.unregisterReceiver(bluetoothReceiver);
					activity.unregisterReceiver(cacheReceiver);
					activity.registerReceiver(jukeboxReceiver, new IntentFilter(
							"com.pririvik.playeryoutube.broadcast.ACTION_STATUS_SONG_PLAYING"));
					activity.registerReceiver(bluetoothReceiver, new IntentFilter(
							"com.pririvik.playeryoutube.broadcast.ACTION_BLUETOOTH_CONTROL_JUKEBOX"));
					activity.registerReceiver(cacheReceiver, new IntentFilter(
							"com.pririvik.playeryoutube.broadcast.ACTION_UPDATE_CACHE"));
				} catch (Exception e2) {
					ToastHelper.showText(activity, "UnregisterReceiver fail");
				}
			}
		}
		currentTimeText.setText("00:00");
		durationText.setText("00:00");
		// Opened on a library, its queue is loaded first (a handed queue comes as type 20 and is
		// kept); opened without extras, the kept queue is shown.
		if (intentExtras != null) {
			loadSongs();
		} else {
			refreshSongs();
		}
		lyricsPlugin = new a_2(activity);
		lyricsPlugin.a(false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!lyricsPlugin.a()) {
			lyricsPlugin.e();
		}
	}

	/**
	 * Creates a fresh ScanTask on each call and runs loadTaskListener through it.
	 */
	private void loadSongs() {
		loadSongsTask = new ScanTask(loadTaskListener);
		loadSongsTask.execute();
	}

	/**
	 * Rebinds the kept queue without touching the database, then finishes the same way onPostLoad
	 * does: a video search in video mode, otherwise startPlayback.
	 */
	private void refreshSongs() {
		songAdapter.setSongs(songs);
		songAdapter.notifyDataSetChanged();
		refreshDragList();
		DialogHelper.hideProgress();
		if (isYoutubeMode) {
			playCurrentVideo();
		} else {
			if (autoStartPending) {
				startPlayback();
			} else {
				autoStartPending = true;
			}
		}
	}

	private void refreshDragList() {
		dragAdapter.setSongs(songs);
		dragAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the shuffle and repeat icons from the stored preferences. Repeat has three states, and
	 * any stored value other than REPEAT_OFF or REPEAT_ALL gets the third icon.
	 */
	private void updateShuffleRepeatButtons() {
		if (PreferenceStore.getInstance(activity).getShuffle() == PlayOrder.SHUFFLE_ON) {
			shuffleButton
					.setImageResource(R.drawable.k4fh0ngk_h1yk1ry_6ep8rujuy3vhaezw0eq4uv_q);
		} else {
			shuffleButton
					.setImageResource(R.drawable.b1on70n6yxa9qixa4uzd_vkqhrvfzm53ecxp_xwl4);
		}
		if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_OFF) {
			repeatButton
					.setImageResource(R.drawable.o0jp7uw65mpcff04mzz_cwgei214wy4vploqtp3aj);
		} else if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_ALL) {
			repeatButton
					.setImageResource(R.drawable.g5f98d7jf5bglyrzqw0e4lpfivfnx0vg7g3vndmdp);
		} else {
			repeatButton
					.setImageResource(R.drawable.w_12gq40ehahb6t99b6onqebd12gb5s3ujvptdqx2);
		}
	}

	/**
	 * Turns each service status string into a UI update. Play and resume restart the progress
	 * timer, from 0 or from the resume position; pause stops it; completion and stop also zero the
	 * bar; next and previous only redraw the song; a queue update refreshes the drag list. Unknown
	 * strings are ignored.
	 */
	private void handleStatus(String data) {
		if (data.equals("com.pririvik.playeryoutube.broadcast.DATA_SONG_PLAY")) {
			songAdapter.setPlaying(true);
			showSong(MusicPlayerService.currentSong);
			updateProgress(0);
			playButton
					.setImageResource(R.drawable.afbc72obvof2gzrhl6rs56bghcfogjbjhvah1c6oq);
		} else if (data.equals("com.pririvik.playeryoutube.broadcast.DATA_SONG_RESUME")) {
			songAdapter.setPlaying(true);
			showSong(MusicPlayerService.currentSong);
			updateProgress(MusicPlayerService.resumePosition);
			playButton
					.setImageResource(R.drawable.afbc72obvof2gzrhl6rs56bghcfogjbjhvah1c6oq);
		} else if (data.equals("com.pririvik.playeryoutube.broadcast.DATA_SONG_PAUSE")) {
			songAdapter.setPlaying(false);
			showSong(MusicPlayerService.currentSong);
			stopProgressUpdates();
			playButton
					.setImageResource(R.drawable.agxa75yix7708mr24p2w_qddw0k2xilchwmrb44_r);
		} else if (data.equals("com.pririvik.playeryoutube.broadcast.DATA_SONG_COMPLETE")) {
			songAdapter.setPlaying(false);
			showSong(MusicPlayerService.currentSong);
			stopProgressUpdates();
			resetProgress();
			updatePlayButton();
		} else if (data.equals("com.pririvik.playeryoutube.broadcast.DATA_SONG_NEXT")) {
			songAdapter.setPlaying(false);
			showSong(MusicPlayerService.currentSong);
		} else if (data.equals("com.pririvik.playeryoutube.broadcast.DATA_SONG_PREV")) {
			songAdapter.setPlaying(false);
			showSong(MusicPlayerService.currentSong);
		} else if (data.equals("com.pririvik.playeryoutube.broadcast.DATA_SONG_STOP")) {
			songAdapter.setPlaying(false);
			playButton
					.setImageResource(R.drawable.agxa75yix7708mr24p2w_qddw0k2xilchwmrb44_r);
			stopProgressUpdates();
			resetProgress();
			// The song's duration is multiplied by 1000 before formatting, so 215 becomes 215000.
			durationText.setText(FormatUtils
					.formatTime(MusicPlayerService.currentSong.getDuration() * 1000));
			currentTimeText.setText(FormatUtils.formatTime(0));
		} else if (data.equals("com.pririvik.playeryoutube.broadcast.DATA_UPDATE_QUEUE")) {
			refreshDragList();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		ToastHelper.showText(activity, "Selected: " + navItems[itemPosition]);
		return true;
	}

	/**
	 * Handled items return false rather than true; unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.finish();
			break;
		case R.id.actionSleepTime:
			showSleepTimer();
			break;
		case R.id.actionCollapse:
			toggleCollapse();
			break;
		case R.id.actionSavePlaying:
			saveQueue();
			break;
		case R.id.actionAutoCachePlaying:
			toggleAutoCache();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return false;
	}

	/**
	 * Flips the process-wide AppConfig.autoCachePlaying flag and sets the menu item's check mark
	 * to match.
	 */
	protected void toggleAutoCache() {
		if (AppConfig.autoCachePlaying) {
			AppConfig.autoCachePlaying = false;
		} else {
			AppConfig.autoCachePlaying = true;
		}
		autoCacheMenuItem.setChecked(AppConfig.autoCachePlaying);
	}

	/**
	 * requestCode is set to 50 before the playlist dialog opens for the whole queue; an empty
	 * queue shows a message instead.
	 */
	private void saveQueue() {
		requestCode = 50;
		if (songs.size() > 0) {
			showAddToPlaylistDialog();
		} else {
			ToastHelper
					.show(activity, R.string.c7k813_3v1r69ii6xmctpr8lixymud4wfqhw_2uae);
		}
	}

	/**
	 * The first call hides songs that are not cached, keeping the full list in hiddenSongs; the
	 * next call restores it. Example: a queue A (cached), B, C (cached) becomes A, C, with
	 * hiddenSongs holding A, B, C.
	 */
	private void toggleCollapse() {
		if (!isCollapsed) {
			isCollapsed = true;
			hiddenSongs.clear();
			// keep a full copy, then drop every song that is not cached
			for (int i = 0; i < songs.size(); i++) {
				Song song = songs.get(i);
				hiddenSongs.add(song);
				if (songs.get(i).getCacheStatus() != 1) {
					songs.remove(i);
					// Stepping i back after a removal keeps the loop from skipping the song that
					// slid into slot i.
					i--;
				}
			}
			refreshDragList();
			ToastHelper
					.showText(activity, activity
							.getString(R.string.pahiuqlysyyh_cx7gh_ca0tk48hjdtn0m58pz0rmx));
			collapseMenuItem
					.setIcon(R.drawable.ku03mtdide89g_hyhev7wl3qnpl_rwvwz_wbxu8nw);
		} else {
			// With an empty copy, isCollapsed stays true and the queue is left as it is; only the
			// icon changes.
			if (hiddenSongs.size() != 0) {
				isCollapsed = false;
				songs.clear();
				for (Song song : hiddenSongs) {
					songs.add(song);
				}
				refreshDragList();
			}
			collapseMenuItem
					.setIcon(R.drawable.jmvw5lwzfpk83d8kclpeqpmbsiyvb_sk54cg80nm1);
		}
		// Both branches clear showSongList, which hides the large album art in audio mode.
		showSongList = false;
		updateListVisibility();
	}

	/**
	 * Each list reload replaces the backing list before the dialog opens, so the click listeners
	 * index the same list the dialog shows.
	 */
	private void showGenreList() {
		genreItems = PlayOrder.getGenres(activity);
		DialogHelper.showGenres(activity, genreItems, genreItemClickListener,
				genreMenuClickListener, genrePlayClickListener, true);
	}

	private void showArtistList() {
		artistItems = SongDatabase.getInstance(activity).getArtists();
		DialogHelper.showArtists(activity, artistItems, artistItemClickListener,
				artistMenuClickListener, artistPlayClickListener, true);
	}

	private void showAlbumList() {
		albumItems = (ArrayList) SongDatabase.getInstance(activity).getAlbums();
		DialogHelper.showAlbums(activity, albumItems, albumItemClickListener,
				albumMenuClickListener, albumPlayClickListener, true);
	}

	private void showHistoryList() {
		historyItems = SongDatabase.getInstance(activity).getHistories();
		DialogHelper.showHistories(activity, historyItems,
				historyItemClickListener, otherHistoryItemClickListener,
				historyMenuClickListener, otherHistoryMenuClickListener,
				historyPlayClickListener, otherHistoryPlayClickListener,
				searchClickListener, true);
	}

	/**
	 * Writes the library fields and this instance's autoPlay flag. playingIndex becomes order, so
	 * callers that pass 0 restart at the first song.
	 */
	private void setLibrary(int lib, String libValue, int order, int play,
			String name, boolean autoPlay) {
		libraryType = lib;
		libraryValue = libValue;
		playMode = play;
		libraryName = name;
		this.autoPlay = autoPlay;
		playingIndex = order;
	}

	/**
	 * setSelection records the key the loader reads and the library type it switches on, and it
	 * overwrites the same three shared fields as setLibrary.
	 */
	private void setSelection(int lib, String libValue, int order, int play,
			String name, boolean autoPlay) {
		selectedType = lib;
		libraryType = lib;
		selectedValue = libValue;
		playMode = play;
		selectedName = name;
		this.autoPlay = autoPlay;
		// Resets playingIndex just as setLibrary does, so the order passed in is where
		// startPlayback begins after the load.
		playingIndex = order;
	}

	/**
	 * Plays the song picked in the song menu as video. Switching from audio first calls
	 * playOrResume to toggle the audio service, which pauses a playing song, then searches a video
	 * for playingIndex.
	 */
	private void playAsVideo() {
		DialogHelper.dismissMenuDialog();
		playingIndex = selectedIndex;
		if (!isYoutubeMode) {
			isYoutubeMode = true;
			updateModeViews();
			playOrResume();
			playCurrentVideo();
		} else {
			playCurrentVideo();
		}
	}

	/**
	 * Chooses the dialog text by menuType: types 0 and 5 keep the default text, and types 2 and 6
	 * share the history text. Type 6 opens the clear dialog instead of the delete dialog; both
	 * confirm through deleteConfirmListener.
	 */
	private void confirmDelete() {
		String title = getString(R.string.d_0bk8_z3j59377vgm2rfr2b_7ea7or_4811036_x);
		String description = getString(R.string.fhl1re0gwt_vchficvz0_sk905prmi63qxlhhex6x);
		switch (menuType) {
		case 1:
			title = getString(R.string.etqlyj9k82jsqeyyypv78uzji56mck8kll7w673c9);
			description = getString(R.string.n0tjmem23ogqur9z81u6u8pdf6qxgt4a11p9npz0o);
			break;
		case 2:
			title = getString(R.string.ha0boqc6wyzx9kkkdp40ao1_wrd9vueab7rrf8biu);
			description = getString(R.string.lwd7kjt0hhhv6ctb6lzdc3kn98p2wn7zk35t7i12n);
			break;
		case 3:
			title = getString(R.string.l7fbr6rxmmtdtoem4qo_26e6qlkhpydsqlmf_cq9w);
			description = getString(R.string.dtl6_97avigrrkp1lutde9l9v4im88145sm069j1p);
			break;
		case 4:
			title = getString(R.string.ah7s4h0wsadd6cdsdyt4l2teuk0pt0qaybq6es1yi);
			description = getString(R.string.tf9mzhppwr5194cbeb7odrx6qvcwkjlp28zfl37b8);
			break;
		case 6:
			title = getString(R.string.ha0boqc6wyzx9kkkdp40ao1_wrd9vueab7rrf8biu);
			description = getString(R.string.lwd7kjt0hhhv6ctb6lzdc3kn98p2wn7zk35t7i12n);
			break;
		default:
			break;
		}
		if (menuType != 6) {
			DialogHelper.showDeleteDialog(activity, title, description,
					deleteConfirmListener);
		} else {
			DialogHelper.showClearDialog(activity, title, description,
					deleteConfirmListener);
		}
	}

	/**
	 * Copies the item chosen in the open menu into the library fields, with order 0 and play mode
	 * 3, or mode 5 for the second history section. Menu type 0 keeps the current selection and
	 * playing index; type 5 and unknown types change nothing but still close the dialogs.
	 */
	private void applyLibrarySelection(boolean skipLoad) {
		switch (menuType) {
		case 0:
			setLibrary(selectedType, selectedValue, playingIndex, 3,
					selectedName, true);
			break;
		case 1:
			setLibrary(1, albumItems.get(selectedIndex).getName(), 0, 3,
					albumItems.get(selectedIndex).getName(), true);
			break;
		case 2: {
			PlaybackHistory history = historyItems.get(selectedIndex);
			setLibrary(2, history.getId(), 0, 3, history.getName(), true);
			break;
		}
		case 3: {
			Artist artist = artistItems.get(selectedIndex);
			setLibrary(3, artist.getName(), 0, 3, artist.getName(), true);
			break;
		}
		case 4: {
			Genre genre = genreItems.get(selectedIndex);
			setLibrary(4, genre.getId(), 0, 3, genre.getName(), true);
			break;
		}
		case 6: {
			PlaybackHistory history = historyItems.get(selectedIndex);
			setLibrary(2, history.getId(), 0, 5, history.getName(), true);
			break;
		}
		default:
			break;
		}
		DialogHelper.dismissListDialog();
		DialogHelper.dismissMenuDialog();
		if (!skipLoad) {
			loadSongs();
		}
	}

	/**
	 * Makes the chosen item the selection and reloads the queue, turning shuffle off so playback
	 * starts in list order. A history entry of type 0 returns with a message before anything is
	 * dismissed or reloaded.
	 */
	private void playSelected() {
		switch (menuType) {
		case 0:
			// From the queue menu the reload covers all songs (type 0) rather than the current
			// library.
			setSelection(0, "0", 0, 3,
					getString(R.string.k1xaz4p3dsorcaa5g_w18aajxykbkpqbjktap1k48), true);
			break;
		case 1:
			setSelection(1, albumItems.get(selectedIndex).getName(), 0, 3,
					albumItems.get(selectedIndex).getName(), true);
			break;
		case 2: {
			PlaybackHistory history = historyItems.get(selectedIndex);
			if (history.getType() > 0) {
				setSelection(2, history.getId(), 0, 3, history.getName(), true);
				break;
			}
			ToastHelper
					.show(activity, R.string.klav50r843kysr7x0_c_9mqjsup_ew08i93bj1jh2);
			return;
		}
		case 3: {
			Artist artist = artistItems.get(selectedIndex);
			setSelection(3, artist.getName(), 0, 3, artist.getName(), true);
			break;
		}
		case 4: {
			Genre genre = genreItems.get(selectedIndex);
			setSelection(4, genre.getId(), 0, 3, genre.getName(), true);
			break;
		}
		case 6: {
			PlaybackHistory history = historyItems.get(selectedIndex);
			// Second-section histories set both library and selection, with play mode 5.
			setLibrary(2, history.getId(), 0, 5, history.getName(), true);
			setSelection(2, history.getId(), 0, 5, history.getName(), true);
			break;
		}
		default:
			break;
		}
		DialogHelper.dismissListDialog();
		DialogHelper.dismissMenuDialog();
		PreferenceStore.getInstance(activity).setShuffle(
				PlayOrder.SHUFFLE_OFF);
		shuffleButton
				.setImageResource(R.drawable.b1on70n6yxa9qixa4uzd_vkqhrvfzm53ecxp_xwl4);
		ToastHelper.show(activity, R.string.od4ukk9ntpl8yr3bncq5c53s3fr8u2_5txuon03i1);
		loadSongs();
	}

	/**
	 * Routes each button by view id. Actions on the current song read songs at playingIndex, so
	 * they need a non-empty queue with the index inside it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.repeatBtn:
			toggleRepeat();
			break;
		case R.id.prevBtn:
			onPrevClicked();
			break;
		case R.id.playBtn:
			onPlayClicked();
			break;
		case R.id.pauseBtn:
			onPauseClicked();
			break;
		case R.id.nextBtn:
			onNextClicked();
			break;
		case R.id.shuffleBtn:
			toggleShuffle();
			break;
		case R.id.videoPlayBtn:
			toggleVideoMode();
			break;
		case R.id.favoriteImg:
			favoriteCurrent();
			break;
		case R.id.addPlaylistImg:
			addCurrentToPlaylist();
			break;
		case R.id.downloadSongImg:
			downloadCurrentSong();
			break;
		case R.id.shareImg:
			shareCurrent();
			break;
		case R.id.moreSongImg:
			// Needs a non-empty queue with playingIndex inside it.
			selectedSong = songs.get(playingIndex);
			showMoreSongs(selectedSong);
			break;
		case R.id.albumRelateImg:
			showCurrentAlbum();
			break;
		case R.id.artistRelateImg:
			showCurrentArtist();
			break;
		case R.id.viewCommentImg:
			showComments(selectedYoutubeSong);
			break;
		case R.id.albumArtLarge:
			toggleAlbumArt();
			break;
		case R.id.upToTopBtn:
			hidePlayInfo();
			break;
		case R.id.downToButtomBtn:
			showPlayInfo();
			break;
		case R.id.lyricsBtn:
			showLyrics();
			break;
		case R.id.playlistBtn:
			togglePlaylist();
			break;
		default:
			break;
		}
	}

	/**
	 * Needs a song at playingIndex with a non-empty title; otherwise a message shows. The artist
	 * and title go to lyricsPlugin.a(...). When lyricsPlugin.a() returns false, or the call throws
	 * RemoteException, lyricsPlugin.d() runs instead.
	 */
	private void showLyrics() {
		if (playingIndex < songs.size() && songs.get(playingIndex) != null
				&& songs.get(playingIndex).getTitle().length() > 0) {
			if (lyricsPlugin.a()) {
				try {
					String artistName = songs.get(playingIndex).getArtist();
					String songName = songs.get(playingIndex).getTitle();
					lyricsPlugin.a(artistName, songName);
				} catch (RemoteException e) {
					lyricsPlugin.d();
				}
			} else {
				lyricsPlugin.d();
			}
		} else {
			ToastHelper.show(activity, R.string.b2sn6v_l27pazmixm5sffnkdeubv0_4uqsenq6og_);
		}
	}

	/**
	 * Only songs whose cache status is not 1 are downloaded; this is the same value toggleCollapse
	 * keeps. Status 1, an empty queue or an index out of range each show a message instead.
	 */
	private void downloadCurrentSong() {
		if (songs.size() > 0 && playingIndex >= 0
				&& playingIndex < songs.size()) {
			if (songs.get(playingIndex).getCacheStatus() != 1) {
				downloadSong(songs.get(playingIndex));
			} else {
				ToastHelper
						.show(activity, R.string.zvoa6k6cpbnpji24ny12fjmvfuych6tyfliud40sk);
			}
		} else {
			ToastHelper.show(activity, R.string.jh1pont1ot8e7_nyu73z46bwaoacii9gm7nu7wijr);
		}
	}

	/**
	 * Flips the stored shuffle preference. In this class, advanceIndex reads it only under
	 * REPEAT_ALL, when a video ends.
	 */
	private void toggleShuffle() {
		if (PreferenceStore.getInstance(activity).getShuffle() == PlayOrder.SHUFFLE_ON) {
			PreferenceStore.getInstance(activity).setShuffle(
					PlayOrder.SHUFFLE_OFF);
			shuffleButton
					.setImageResource(R.drawable.b1on70n6yxa9qixa4uzd_vkqhrvfzm53ecxp_xwl4);
			ToastHelper.show(activity, R.string.od4ukk9ntpl8yr3bncq5c53s3fr8u2_5txuon03i1);
		} else {
			PreferenceStore.getInstance(activity).setShuffle(
					PlayOrder.SHUFFLE_ON);
			shuffleButton
					.setImageResource(R.drawable.uwl8hu9ipbse6g9p0yd9pvseqkrae9s27x45cos9z);
			ToastHelper.show(activity, R.string.eaycva56bful9405g_ykju2mg2us35b_3va_4hmfk);
		}
	}

	/**
	 * Cycles the stored repeat mode from OFF to ALL, from ALL to ONE and from ONE back to OFF,
	 * updating the icon and showing a toast. Any unexpected stored value goes to OFF.
	 */
	private void toggleRepeat() {
		if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_OFF) {
			PreferenceStore.getInstance(activity).setRepeatMode(PlayOrder.REPEAT_ALL);
			repeatButton
					.setImageResource(R.drawable.g5f98d7jf5bglyrzqw0e4lpfivfnx0vg7g3vndmdp);
			ToastHelper.show(activity, R.string.eks0llbtdl0agzxm991ppx7ltrnxb76v2tdjj2xrt);
		} else if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_ALL) {
			PreferenceStore.getInstance(activity).setRepeatMode(PlayOrder.REPEAT_ONE);
			repeatButton
					.setImageResource(R.drawable.w_12gq40ehahb6t99b6onqebd12gb5s3ujvptdqx2);
			ToastHelper.show(activity, R.string.np3owegkl5jpm8u54qgvlvjs5_09ko7zygavw4af6);
		} else {
			PreferenceStore.getInstance(activity).setRepeatMode(PlayOrder.REPEAT_OFF);
			repeatButton
					.setImageResource(R.drawable.o0jp7uw65mpcff04mzz_cwgei214wy4vploqtp3aj);
			ToastHelper.show(activity, R.string.zocpg7un6jdqenpe7n3h4x3gans934exb9k7iy8ny);
		}
	}

	/**
	 * Tapping the large art flips showAlbumArt, which also governs the action frame on later
	 * updateListVisibility calls.
	 */
	private void toggleAlbumArt() {
		if (showAlbumArt) {
			showAlbumArt = false;
		} else {
			showAlbumArt = true;
		}
		setActionFrameVisible(showAlbumArt);
	}

	/**
	 * In video mode the loaded search result is copied into selectedVideo, which favoriteVideo,
	 * shareVideo and the playlist dialog read.
	 */
	private void favoriteCurrent() {
		if (!isYoutubeMode) {
			toggleFavorite(songs.get(playingIndex));
		} else {
			selectedVideo = selectedYoutubeSong;
			favoriteVideo();
		}
	}

	private void addCurrentToPlaylist() {
		if (!isYoutubeMode) {
			selectedSong = songs.get(playingIndex);
			// Source type 1, which showSong treats as a local file with embedded art, selects
			// dialog mode 0; any other source selects mode 1, and video mode uses 2.
			if (selectedSong.getSourceType() == 1) {
				dialogMode = 0;
			} else {
				dialogMode = 1;
			}
			showAddToPlaylistDialog();
		} else {
			dialogMode = 2;
			selectedVideo = selectedYoutubeSong;
			showAddToPlaylistDialog();
		}
	}

	private void shareCurrent() {
		if (!isYoutubeMode) {
			shareSong(songs.get(playingIndex));
		} else {
			selectedVideo = selectedYoutubeSong;
			shareVideo();
		}
	}

	private void showCurrentAlbum() {
		selectedSong = songs.get(playingIndex);
		showAlbumSongs();
	}

	private void showCurrentArtist() {
		selectedSong = songs.get(playingIndex);
		showArtistSongs();
	}

	private void onPrevClicked() {
		skipPrevious();
	}

	private void onNextClicked() {
		skipNext();
	}

	private void onPauseClicked() {
	}

	/**
	 * The play button toggles: audio goes by the service state, video by youtubeState.
	 */
	private void onPlayClicked() {
		if (!isYoutubeMode) {
			playOrResume();
		} else {
			toggleYoutubePlayback();
		}
	}

	/**
	 * Leaving video mode toggles the YouTube player through toggleYoutubePlayback and asks the
	 * service to play. Entering it toggles the audio service the way playAsVideo does and starts a
	 * video search for the current song.
	 */
	private void toggleVideoMode() {
		if (isYoutubeMode) {
			isYoutubeMode = false;
			updateModeViews();
			toggleYoutubePlayback();
			requestPlay();
			EventTracker.getInstance(activity).trackResume(AppConfig.youtubeEvent);
		} else {
			isYoutubeMode = true;
			updateModeViews();
			playOrResume();
			playCurrentVideo();
		}
	}

	/**
	 * In audio mode this flips showSongList. In video mode it opens the queue as a dialog, whose
	 * taps go through queueItemClickListener.
	 */
	private void togglePlaylist() {
		if (!isYoutubeMode) {
			if (showSongList) {
				showSongList = false;
			} else {
				showSongList = true;
			}
			updateListVisibility();
		} else {
			DialogHelper.showQueue(activity, songs, true, playingIndex,
					queueItemClickListener, songSettingsClickListener);
		}
	}

	/**
	 * controlsHidden also decides which floating scroll button updateScrollButtons shows.
	 */
	private void hidePlayInfo() {
		controlsHidden = true;
		playInfoLayout.setVisibility(View.GONE);
		if (playInfoPanel != null) {
			playInfoPanel.setVisibility(View.GONE);
		}
	}

	private void showPlayInfo() {
		controlsHidden = false;
		playInfoLayout.setVisibility(View.VISIBLE);
		if (playInfoPanel != null) {
			playInfoPanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts on the service's static state: Stopped starts playback from playingIndex, Paused sends
	 * RESUME and Playing sends PAUSE; any other state does nothing. An empty queue only shows a
	 * message, and any exception becomes an error toast plus a log entry.
	 */
	private void playOrResume() {
		try {
			if (songs.size() > 0) {
				if (MusicPlayerService.state == MusicPlayerService.PlaybackState.Stopped) {
					startPlayback();
				} else if (MusicPlayerService.state == MusicPlayerService.PlaybackState.Paused) {
					activity.startService(new Intent(
							"com.pririvik.playeryoutube.musicplayer.action.RESUME"));
					updatePlayButton();
				} else if (MusicPlayerService.state == MusicPlayerService.PlaybackState.Playing) {
					activity.startService(new Intent(
							"com.pririvik.playeryoutube.musicplayer.action.PAUSE"));
					updatePlayButton();
				}
			} else {
				ToastHelper.show(activity,
						R.string.w0trri6j1g9yzcqz7ub2ztea2513f3mt6ly5k7a3m);
			}
		} catch (Exception e) {
			ToastHelper
					.showText(activity, activity.getString(R.string.t0cex7xh84g5g39ansgg9opu_cdzor69xoqs1_7wc));
			Logger.error(logTag, e);
		}
	}

	/**
	 * Toggles the video by youtubeState; a stopped state starts a new search for the current song.
	 * Before initialisation youtubePlayer is null, so pause or play throws and the catch shows a
	 * toast.
	 */
	private void toggleYoutubePlayback() {
		try {
			if (youtubeState == PlayOrder.STATE_STOPPED) {
				playCurrentVideo();
			} else if (youtubeState == PlayOrder.STATE_PLAYING) {
				youtubePlayer.pause();
				youtubeState = PlayOrder.STATE_PAUSED;
				updatePlayButton();
			} else if (youtubeState == PlayOrder.STATE_PAUSED) {
				youtubePlayer.play();
				youtubeState = PlayOrder.STATE_PLAYING;
				updatePlayButton();
			}
		} catch (Exception e) {
			ToastHelper.showText(activity,
					getString(R.string.t0cex7xh84g5g39ansgg9opu_cdzor69xoqs1_7wc));
		}
	}

	/**
	 * With a valid index, it either shows what the service already holds or asks the service to
	 * play. With an index out of range, it resets playingIndex to 0 and shows the first song, if
	 * there is one, without playing.
	 */
	private void startPlayback() {
		if (playingIndex < songs.size() && songs.size() > 0 && playingIndex >= 0) {
			try {
				// Reopening the screen without extras or autoPlay shows the service's current
				// position instead of restarting the song. If the service has no song, the display
				// is zeroed and the state is set to Paused, so the next play tap sends RESUME
				// rather than starting playback.
				if (intentExtras == null && !autoPlay) {
					playingSong = songs.get(playingIndex);
					if (MusicPlayerService.currentSong != null) {
						showSong(playingSong);
						int position = MusicPlayerService.getInstance(activity)
								.getCurrentPosition();
						int duration = MusicPlayerService.getInstance(activity)
								.getDuration();
						Logger.debug("PlaySong", "-------- currentPosition: "
								+ String.valueOf(position) + " duration"
								+ String.valueOf(duration));
						updateProgress(MusicPlayerService.getInstance(activity)
								.getCurrentPosition());
					} else {
						durationText.setText(FormatUtils.formatTime(0));
						currentTimeText.setText(FormatUtils.formatTime(0));
						progressSeekBar.setProgress(currentPosition);
						MusicPlayerService.state = MusicPlayerService.PlaybackState.Paused;
					}
					updatePlayButton();
				} else {
					requestPlay();
				}
			} catch (Exception e) {
				Logger.info(getString(R.string.cdbt0u2b40h8kkdox4dxkok1iw89og4zw8877ee7k));
				ToastHelper.show(activity, R.string.cdbt0u2b40h8kkdox4dxkok1iw89og4zw8877ee7k);
			}
		} else {
			// Falling back to the first song covers an empty queue too; showSong is skipped there,
			// because it would index songs.
			playingIndex = 0;
			if (songs.size() > 0) {
				showSong(songs.get(playingIndex));
			}
		}
	}

	/**
	 * Sets the seek bar's range from the service duration and its value from position, then
	 * restarts the periodic updates. Example: position 30000 with duration 180000 puts the bar a
	 * sixth of the way along.
	 */
	public void updateProgress(int position) {
		currentPosition = position;
		trackDuration = MusicPlayerService.getInstance(activity).getDuration();
		durationText.setText(FormatUtils.formatTime(trackDuration));
		currentTimeText.setText(FormatUtils.formatTime(currentPosition));
		progressSeekBar.setMax(trackDuration);
		progressSeekBar.setProgress(currentPosition);
		startProgressUpdates();
	}

	/**
	 * Zeroes the position without restarting updates. A duration above 36000 is treated as 0, so
	 * 200000 becomes 0 while 30000 is kept.
	 */
	public void resetProgress() {
		currentPosition = 0;
		trackDuration = MusicPlayerService.getInstance(activity).getDuration();
		if (trackDuration > 36000) {
			trackDuration = 0;
		}
		durationText.setText(FormatUtils.formatTime(trackDuration));
		currentTimeText.setText(FormatUtils.formatTime(currentPosition));
		progressSeekBar.setMax(trackDuration);
		progressSeekBar.setProgress(currentPosition);
	}

	/**
	 * Audio skips go to the service through the SKIP intent; video skips step playingIndex here.
	 */
	private void skipNext() {
		previousIndex = playingIndex;
		if (!isYoutubeMode) {
			activity.startService(new Intent(
					"com.pririvik.playeryoutube.musicplayer.action.SKIP"));
		} else {
			playNextVideo();
		}
	}

	private void skipPrevious() {
		previousIndex = playingIndex;
		if (!isYoutubeMode) {
			activity.startService(new Intent(
					"com.pririvik.playeryoutube.musicplayer.action.PREV"));
		} else {
			playPreviousVideo();
		}
	}

	/**
	 * Removes any pending run first, so repeated calls keep one chain of updates instead of
	 * stacking them.
	 */
	private void startProgressUpdates() {
		stopProgressUpdates();
		if (progressHandler != null) {
			progressHandler.schedule(progressRunnable,
					AppConfig.progressInterval);
		}
	}

	public void stopProgressUpdates() {
		if (progressHandler != null) {
			progressHandler.removeCallbacks(progressRunnable);
		}
	}

	/**
	 * Each run updates the position and then reschedules itself, so the chain continues until
	 * stopProgressUpdates removes it, as onDestroy does.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateCurrentPosition();
			try {
				progressHandler
						.schedule(progressRunnable,
								AppConfig.progressInterval);
			} catch (Exception e) {
				Logger.trace(e);
			}
		}
	};

	/**
	 * If reading the service position throws, the method returns before touching the seek bar,
	 * which keeps its old value.
	 */
	private void updateCurrentPosition() {
		try {
			currentPosition = MusicPlayerService.getInstance(activity)
					.getCurrentPosition();
			currentTimeText.setText(FormatUtils.formatTime(currentPosition));
		} catch (Exception e) {
			return;
		}
		progressSeekBar.setProgress(currentPosition);
	}

	/**
	 * Chooses the icon from the service state in audio mode, or from youtubeState in video mode.
	 * Paused and Stopped share one icon and playing uses the other.
	 */
	private void updatePlayButton() {
		if (!isYoutubeMode) {
			if (MusicPlayerService.state == MusicPlayerService.PlaybackState.Paused
					|| MusicPlayerService.state == MusicPlayerService.PlaybackState.Stopped) {
				playButton
						.setImageResource(R.drawable.agxa75yix7708mr24p2w_qddw0k2xilchwmrb44_r);
			} else {
				playButton
						.setImageResource(R.drawable.afbc72obvof2gzrhl6rs56bghcfogjbjhvah1c6oq);
			}
		} else {
			if (youtubeState == PlayOrder.STATE_PLAYING) {
				playButton
						.setImageResource(R.drawable.afbc72obvof2gzrhl6rs56bghcfogjbjhvah1c6oq);
			} else if (youtubeState == PlayOrder.STATE_PAUSED
					|| youtubeState == PlayOrder.STATE_STOPPED) {
				playButton
						.setImageResource(R.drawable.agxa75yix7708mr24p2w_qddw0k2xilchwmrb44_r);
			}
		}
	}

	/**
	 * The text comes from the song argument, but the artwork branch reads the source type and path
	 * of songs at playingIndex. Callers therefore pass that same song, and playingIndex must lie
	 * inside the queue.
	 */
	private void showSong(Song song) {
		songNameText.setText(song.getTitle());
		artistNameText.setText(song.getArtist());
		albumNameText.setText(song.getAlbum());
		if (songs.get(playingIndex).getSourceType() != 1) {
			// For songs that are not local, artwork loads from the song's URL when loading is
			// enabled and a URL is present; an empty URL shows the default image. When loading is
			// off, only the background colour is set.
			if (AppConfig.loadArtwork) {
				if (imageLoader != null && !song.getArtworkUrl().equals("")) {
					String path = song.getArtworkUrl();
					imageLoader.display(path, albumArtLarge);
					imageLoader.display(path, albumArtBackground);
				} else {
					albumArtLarge.setImageResource(R.drawable.t0qy1cuhf9mchb5h1bd1x1vjuopd95nqlkirj62sp);
				}
			} else {
				albumArtBackground.setBackgroundResource(R.color.player_background);
			}
		} else {
			// media retriever
			try {
				// Local songs read the embedded picture from the file. A file without one leaves
				// art null, the length access throws, and the catch keeps the old art.
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				mmr.setDataSource(songs.get(playingIndex).getPath());
				byte[] art = mmr.getEmbeddedPicture();
				mmr.release();
				Bitmap bitmap = BitmapFactory.decodeByteArray(art, 0,
						art.length);
				albumArtLarge.setImageBitmap(bitmap);
				albumArtBackground.setImageBitmap(bitmap);
			} catch (Exception e) {
			}
		}
		// Highlights the playing row in the drag list and scrolls it into view; the next selection
		// call does the same for whichever list useDragList picks.
		dragAdapter.setSelected(playingIndex);
		dragAdapter.notifyDataSetChanged();
		dragListView.setSelection(playingIndex);
		try {
			if (useDragList) {
				dragListView.setSelection(playingIndex);
			} else {
				songListView.setSelection(playingIndex);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only user drags seek: the player jumps to the new value, which is also stored as the
	 * service's resume position. Updates from the progress runnable pass fromUser as false and
	 * change nothing here. Without a media player, a message shows and the bar goes back to 0.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		try {
			if (MusicPlayerService.mediaPlayer != null) {
				if (fromUser) {
					MusicPlayerService.mediaPlayer.seekTo(progress);
					MusicPlayerService.resumePosition = progress;
					currentPosition = progress;
					currentTimeText.setText(FormatUtils.formatTime(currentPosition));
				}
			} else {
				if (MusicPlayerService.mediaPlayer == null) {
					ToastHelper.showLong(activity, R.string.p9rtv_5w_96vxkrr_tkhhb2qtgtkom6vuhbyaxmin);
					progressSeekBar.setProgress(0);
				}
			}
		} catch (Exception e) {
			Logger.log("seek bar", "" + e);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Sends the service's PLAY action; this fragment's views are updated later in handleStatus,
	 * not here.
	 */
	private void requestPlay() {
		activity.startService(new Intent(
				"com.pririvik.playeryoutube.musicplayer.action.PLAY"));
	}

	/**
	 * Stops the progress chain and unregisters the three receivers from initPlayer. isPlayerOpen
	 * is cleared just before the superclass call.
	 */
	@Override
	public void onDestroy() {
		stopProgressUpdates();
		if (activity != null)
			if (jukeboxReceiver != null) {
				activity.unregisterReceiver(jukeboxReceiver);
			}
		if (activity != null) {
			if (bluetoothReceiver != null) {
				activity.unregisterReceiver(bluetoothReceiver);
			}
		}
		if (activity != null) {
			if (cacheReceiver != null) {
				activity.unregisterReceiver(cacheReceiver);
			}
		}
		// Leaving the screen in video mode sends SKIP to the audio service when the stored
		// preference asks for audio to resume.
		if (isYoutubeMode) {
			if (PreferenceStore.getInstance(activity).shouldResumeAudio()) {
				activity.startService(new Intent(
						"com.pririvik.playeryoutube.musicplayer.action.SKIP"));
			}
		}
		if (lyricsPlugin.a()) {
			lyricsPlugin.f();
		}
		YoutubePActivity.isPlayerOpen = false;
		super.onDestroy();
	}

	/**
	 * The entered query and chosen index go to saveSearch, which stores them as a history entry.
	 */
	private void showSearchDialog() {
		dialogMode = 0;
		DialogHelper.showSearchInput(activity, new SearchInputCallback() {
			@Override
			public void onInput(String query, int index) {
				saveSearch(query, index);
			}
		}, dialogMode);
	}

	/**
	 * Saves a search as a history entry whose id is the current time in milliseconds. Index 0
	 * gives type 3, index 1 gives type 4 and anything else type 5; all are above 0, so
	 * historyItemClickListener treats the entry as playable. The list refreshes only when the
	 * insert returns an id of 0 or more, and the result toast shows either way.
	 */
	private void saveSearch(String query, int index) {
		PlaybackHistory history = new PlaybackHistory();
		history.setId(String.valueOf(System.currentTimeMillis()));
		history.setName(query);
		if (index == 0) {
			history.setType(3);
		} else if (index == 1) {
			history.setType(4);
		} else {
			history.setType(5);
		}
		long id = SongDatabase.getInstance(activity).insertHistory(history);
		if (id > -1L) {
			refreshLibrary();
			showHistoryList();
		}
		ToastHelper.showResult(
				activity,
				id,
				getString(R.string.afb6un9zs6xbwcxi1jw5dnmbnistp1zfkgl5acfn5),
				getString(R.string.cysuilv66vrxr70iq0eskljpjbqmpwlavvoqh4eqy));
		DialogHelper.dismissSearchDialog();
	}

	/**
	 * Queries the song database directly, shows the results with searchResultPlayClickListener on
	 * their rows, then saves the query.
	 */
	@Override
	public void search(String query) {
		searchQuery = query;
		searchResults = SongDatabase.getInstance(activity)
				.searchSongs(searchQuery);
		DialogHelper.showSearchResults(activity, searchResults,
				searchItemClickListener, searchSongMenuClickListener,
				searchResultPlayClickListener, true);
		saveQuery(query);
	}

	/**
	 * onStart shows the progress dialog and onLoad replaces songs according to libraryType.
	 * onPostLoad rebinds both adapters, then starts a video search or audio playback.
	 */
	LoadStateCallback loadTaskListener = new LoadStateCallback() {
		@Override
		public void onStart() {
			Logger.log(logTag, "start scan media");
			DialogHelper.showProgress(activity);
		}

		@Override
		public void onLoad() {
			switch (libraryType) {
			// Each case replaces the static queue with a new list, so the adapters keep the old
			// list until onPostLoad hands them the new one.
			case 0:
				songs = SongDatabase.getInstance(activity).getAllSongs();
				break;
			case 1:
				songs = (ArrayList) SongDatabase.getInstance(activity)
						.getAlbumSongs(selectedValue);
				break;
			case 2:
				songs = (ArrayList) SongDatabase.getInstance(activity)
						.getHistorySongs(selectedValue);
				break;
			case 3:
				songs = (ArrayList) SongDatabase.getInstance(activity)
						.getArtistSongs(selectedValue);
				break;
			case 4:
				// Long.valueOf throws NumberFormatException when selectedValue is not a number;
				// the default "0" parses.
				songs = PlayOrder.getGenreSongs(activity,
						Long.valueOf(selectedValue).longValue());
				break;
			// Type 5 runs the search again with searchQuery, because selectedValue holds a row
			// index there.
			case 5:
				songs = SongDatabase.getInstance(activity)
						.searchSongs(searchQuery);
				break;
			case 10:
				songs = (ArrayList) SongDatabase.getInstance(activity)
						.getRecentSongs();
				break;
			// Types without a case, 20 among them, leave songs untouched.
			default:
				break;
			}
		}

		@Override
		public void onPostLoad() {
			songAdapter.setSongs(songs);
			songAdapter.notifyDataSetChanged();
			refreshDragList();
			DialogHelper.hideProgress();
			if (isYoutubeMode) {
				playCurrentVideo();
			} else {
				if (autoStartPending) {
					startPlayback();
				} else {
					autoStartPending = true;
				}
			}
		}
	};
	/**
	 * When the video stops, onLoad marks the loaded video with status 0 and the current time in
	 * milliseconds, then inserts it into the database.
	 */
	private LoadStateCallback stopTaskListener = new LoadStateCallback() {
		@Override
		public void onStart() {
		}

		@Override
		public void onLoad() {
			selectedYoutubeSong.setStatus(0);
			selectedYoutubeSong.setUpdatedTime(String.valueOf(System
					.currentTimeMillis()));
			SongDatabase.getInstance(activity).insertVideo(selectedYoutubeSong);
		}

		@Override
		public void onPostLoad() {
		}
	};
	/**
	 * The same database search as search(), but wrapped in a progress dialog, with
	 * songMenuClickListener and searchPlayClickListener on the result rows.
	 */
	LoadStateCallback searchLoadListener = new LoadStateCallback() {
		@Override
		public void onStart() {
			DialogHelper.showProgress(activity);
		}

		@Override
		public void onLoad() {
			searchResults = SongDatabase.getInstance(activity)
					.searchSongs(searchQuery);
		}

		@Override
		public void onPostLoad() {
			DialogHelper.hideProgress();
			DialogHelper.showSearchResults(activity, searchResults,
					searchItemClickListener, songMenuClickListener,
					searchPlayClickListener, true);
		}
	};
	/**
	 * Tapping a search result turns the results into the queue, starting at the tapped row.
	 */
	private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			DialogHelper.dismissListDialog();
			playingIndex = position;
			setSelection(5, String.valueOf(playingIndex), playingIndex, 3,
					searchQuery, true);
			setLibrary(5, String.valueOf(playingIndex), playingIndex, 3,
					searchQuery, true);
			// songs and searchResults become the same list object, so a removal from one shows in
			// the other.
			songs = searchResults;
			songAdapter.setSongs(songs);
			songAdapter.notifyDataSetChanged();
			refreshDragList();
			// setLibrary has just set autoPlay to true, so startPlayback asks the service to play
			// instead of only showing the song.
			startPlayback();
		}
	};

	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	/**
	 * Used by the video-mode queue dialog: the tapped row becomes playingIndex and a new video
	 * search starts for it.
	 */
	private AdapterView.OnItemClickListener queueItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			playingIndex = position;
			showSong(songs.get(playingIndex));
			previousIndex = playingIndex;
			playCurrentVideo();
			DialogHelper.dismissQueueDialog();
		}
	};
	/**
	 * Used by both list views. Progress updates stop until handleStatus restarts them when a
	 * status broadcast arrives.
	 */
	private AdapterView.OnItemClickListener songItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			stopProgressUpdates();
			playingIndex = position;
			showSong(songs.get(playingIndex));
			previousIndex = playingIndex;
			requestPlay();
		}
	};
	View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showSearchDialog();
		}
	};
	/**
	 * Submitting runs search and returns false, which leaves the SearchView to its default
	 * handling; text changes feed updateSuggestions.
	 */
	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			search(query);
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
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
			// The suggestion adapter returns a Cursor for each row; the query text is read from
			// suggest_text_1, the standard column for a suggestion's first line.
			Cursor cursor = (Cursor) suggestionAdapter.getItem(position);
			String query = cursor.getString(cursor
					.getColumnIndex("suggest_text_1"));
			searchView.setQuery(query, true);
			search(query);
			return true;
		}
	};
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
		}
	};
	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
		}
	};
	/**
	 * Results of the last video search. youtubeIndex points at the one loaded, and the error
	 * handler moves it forward.
	 */
	private ArrayList<YoutubeVideo> youtubeEntries = new ArrayList<YoutubeVideo>();
	/**
	 * Set when a video is requested before the player exists; onInitializationSuccess then loads
	 * it.
	 */
	private boolean youtubePendingPlay = false;
	private long lastSearchTime = 0L, lastRequestTime = 0L;
	/**
	 * Allows one retry with a fallback query when a search returns nothing. It is reset to true
	 * after a successful search, or once the retry has also failed.
	 */
	private boolean retryPending = true;
	public int youtubeIndex = 0;
	private int searchPage = 0;
	private boolean hasResumed = false;

	/**
	 * Runs a callback-based search through ApiClient, handling only source 0. Only the first
	 * result is tried: it loads when its title is not empty, and otherwise a message shows without
	 * trying the others.
	 */
	public void searchVideo(String query, final int source) {
		ApiClient.search(activity, source, "", "", new ResponseCallback() {
			@Override
			public void onSuccess(String content) {
				if (source == 0) {
					youtubeEntries = SongParser
							.parseVideos(content);
					if (youtubeEntries.size() > 0) {
						retryPending = true;
						youtubeIndex = 0;
						if (!youtubeEntries.get(youtubeIndex)
								.getTitle().equalsIgnoreCase("")) {
							selectedYoutubeSong = youtubeEntries
									.get(youtubeIndex);
							loadVideo();
						} else {
							ToastHelper
									.showLong(activity,
											R.string.e9jao9dnkncfwf5v7kjtmednyujj2ft60dsyadzqs);
						}
					} else {
						// retry once with a simpler query before giving up
						if (retryPending) {
							retryPending = false;
							// The fallback query is built from songs at playingIndex, so the index
							// must still be valid when the response arrives.
							searchVideo(FormatUtils
									.buildFallbackQuery(songs.get(playingIndex)), 0);
						} else {
							retryPending = true;
							ToastHelper
									.show(activity,
											R.string.b2sn6v_l27pazmixm5sffnkdeubv0_4uqsenq6og_);
						}
					}
				}
			}

			@Override
			public void onError(int errorCode) {
				ToastHelper
						.showMessage(activity,
								getString(R.string.slkwf4y5dfa6o8vko6bgfysfnaokg2likiasfx0jj));
			}

		}, query, searchPage);
	}

	/**
	 * With a ready player, the video loads and youtubeState is set to playing at once. Without a
	 * player, the request waits in youtubePendingPlay. A load that throws shows a message.
	 */
	private void loadVideo() {
		try {
			if (youtubePlayer != null) {
				youtubePendingPlay = false;
				youtubePlayer.loadVideo(selectedYoutubeSong.getVideoId());
				youtubeState = PlayOrder.STATE_PLAYING;
			} else {
				youtubePendingPlay = true;
				Logger.info("Error play youtube  Player is null");
			}
		} catch (Exception e) {
			ToastHelper
					.showLong(activity, R.string.e9jao9dnkncfwf5v7kjtmednyujj2ft60dsyadzqs);
		}

	}

	/**
	 * Under REPEAT_ONE the index is left as is, so the same song is searched again. Under
	 * REPEAT_ALL shuffle picks a random song, otherwise the next one, wrapping after the last.
	 */
	public void advanceIndex() {
		if (PreferenceStore.getInstance(activity).getRepeatMode() != PlayOrder.REPEAT_ONE) {
			if (PreferenceStore.getInstance(activity).getRepeatMode() == PlayOrder.REPEAT_ALL) {
				if (PreferenceStore.getInstance(activity).getShuffle() == PlayOrder.SHUFFLE_ON) {
					pickRandomIndex();
				} else {
					incrementIndex();
					// Example: with 5 songs, index 4 becomes 5 and wraps to 0.
					if (playingIndex >= songs.size()) {
						resetIndex();
					}
				}
			} else {
				// With repeat off the index just grows: with 10 songs, the last index 9 becomes
				// 10. playCurrentVideo then finds it out of range, resets it to 0 and starts no
				// search.
				incrementIndex();
			}
		}
	}

	private void pickRandomIndex() {
		playingIndex = FormatUtils.randomIndex(songs.size());
	}

	private void incrementIndex() {
		playingIndex++;
	}

	private void decrementIndex() {
		playingIndex--;
	}

	/**
	 * Steps forward without the repeat and shuffle rules that advanceIndex applies when a video
	 * ends; before the player is initialised nothing happens, not even the index change.
	 */
	private void playNextVideo() {
		youtubeState = PlayOrder.STATE_STOPPED;
		if (youtubePlayer != null) {
			incrementIndex();
			playCurrentVideo();
		}
	}

	/**
	 * Rewinds and pauses the current video before stepping back. At index 0 the index becomes -1,
	 * which playCurrentVideo turns into 0 without searching.
	 */
	private void playPreviousVideo() {
		youtubeState = PlayOrder.STATE_STOPPED;
		if (youtubePlayer != null) {
			youtubePlayer.seekToMillis(0);
			playbackListener.onSeekTo(0);
			youtubePlayer.pause();
			decrementIndex();
			playCurrentVideo();
		}
	}

	private void resetIndex() {
		playingIndex = 0;
	}

	/**
	 * Publishes the song as the service's current song, redraws it and searches for a video built
	 * from its details. An index outside the queue is reset to 0 and no search starts.
	 */
	private void playCurrentVideo() {
		if (playingIndex >= 0 && playingIndex < songs.size()) {
			MusicPlayerService.currentSong = songs.get(playingIndex);
			showSong(songs.get(playingIndex));
			searchVideo(FormatUtils.buildSearchQuery(songs.get(playingIndex)), 0);
		} else {
			playingIndex = 0;
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
	}

	/**
	 * Keeps the player, sets its fullscreen handling and listeners, then loads any video requested
	 * before the player was ready.
	 */
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		this.youtubePlayer = player;
		player.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
		player.setOnFullscreenListener(this);
		if (fullscreenFlagsEnabled) {
			// orientation, system UI, landscape and custom layout flags
			player.addFullscreenControlFlag(15);
		} else {
			// the same without always-fullscreen-in-landscape
			player.addFullscreenControlFlag(11);
		}
		player.setPlayerStateChangeListener(playerStateListener);
		player.setPlaybackEventListener(playbackListener);
		// Picks up a request that loadVideo deferred while youtubePlayer was still null.
		if (youtubePendingPlay) {
			loadVideo();
		}
		Logger.info("youtube init");
	}

	/**
	 * Keeps youtubeState and the play icon in step with the player's own events, so a pause from
	 * the player's controls also updates this screen.
	 */
	private final class YoutubePlaybackListener implements
			YouTubePlayer.PlaybackEventListener {
		@Override
		public void onBuffering(boolean isBuffering) {

		}

		@Override
		public void onPaused() {
			youtubeState = PlayOrder.STATE_PAUSED;
			updatePlayButton();
			EventTracker.getInstance(activity).trackPause(AppConfig.youtubeEvent);
		}

		@Override
		public void onPlaying() {
			youtubeState = PlayOrder.STATE_PLAYING;
			updatePlayButton();
		}

		@Override
		public void onSeekTo(int seekTime) {

		}

		/**
		 * Each stop with a loaded video starts a new ScanTask running stopTaskListener.
		 */
		@Override
		public void onStopped() {
			youtubeState = PlayOrder.STATE_STOPPED;
			updatePlayButton();
			if (selectedYoutubeSong != null) {
				stopTrackTask = new ScanTask(stopTaskListener);
				stopTrackTask.execute();
			}
		}
	}

	/**
	 * state holds the last player event as text; among these callbacks only onError and
	 * onVideoEnded change playback.
	 */
	private final class YoutubeStateListener implements YouTubePlayer.PlayerStateChangeListener {
		String state = "UNINITIALIZED";

		@Override
		public void onAdStarted() {
			state = "AD_STARTED";
		}

		@Override
		public void onError(YouTubePlayer.ErrorReason reason) {
			ToastHelper
					.show(activity, R.string.i8_ka14th5w1uvssq21godja3mhdff3ejqvm5xvij);
			// fall back to the next search result
			if (youtubeIndex < youtubeEntries.size() - 1) {
				youtubeIndex++;
				selectedYoutubeSong = youtubeEntries.get(youtubeIndex);
				loadVideo();
			} else {
				// Once the last result has failed too, the message names the title of the queue
				// song.
				ToastHelper
						.showText(activity,
								activity.getString(R.string.ehshgs_bhjtb3jhvby6pb3as5g9i3avtjv1mm9pu_,
										songs.get(playingIndex).getTitle()));
			}
		}

		@Override
		public void onLoaded(String videoId) {
			state = String.format("LOADED %s", videoId);
		}

		@Override
		public void onLoading() {
			state = "LOADING";
		}

		/**
		 * Moves on through advanceIndex, so repeat and shuffle apply here, then closes any open
		 * queue dialog and starts the next search.
		 */
		@Override
		public void onVideoEnded() {
			state = "VIDEO_ENDED";
			advanceIndex();
			DialogHelper.dismissQueueDialog();
			playCurrentVideo();
		}

		@Override
		public void onVideoStarted() {
			state = "VIDEO_STARTED";

		}
	}

	private final class YoutubePlaylistListener implements YouTubePlayer.PlaylistEventListener {
		@Override
		public void onNext() {
		}

		@Override
		public void onPrevious() {
		}

		@Override
		public void onPlaylistEnded() {
		}
	}

	/**
	 * Stretches youtubeLayout over its parent with no margins on black and hides the other frames.
	 * exitFullscreenLayout undoes each change and restores a 50-pixel bottom margin.
	 */
	private void enterFullscreenLayout() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) youtubeLayout
				.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		params.setMargins(0, 0, 0, 0);
		youtubeFrame.setBackgroundResource(R.color.text_black);
		youtubeLayout.setBackgroundResource(R.color.text_black);
		actionMoreFrame.setVisibility(View.GONE);
		mediaButtonsFrame.setVisibility(View.GONE);
		containerFrame.setVisibility(View.GONE);
		playerInfoFrame.setVisibility(View.GONE);
		rootPlayerLayout.setBackgroundResource(R.color.text_black);
	}

	private void exitFullscreenLayout() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) youtubeLayout
				.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.setMargins(0, 0, 0, 50);
		youtubeFrame.setBackgroundResource(android.R.color.transparent);
		rootPlayerLayout.setBackgroundResource(R.color.player_background);
		youtubeLayout.setBackgroundResource(android.R.color.transparent);
		actionMoreFrame.setVisibility(View.VISIBLE);
		mediaButtonsFrame.setVisibility(View.VISIBLE);
		containerFrame.setVisibility(View.VISIBLE);
		playerInfoFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * In video mode, turning to landscape asks the player for fullscreen and turning to portrait
	 * leaves it, each only once the player exists; onFullscreen handles the layout swap. Audio
	 * mode ignores rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isYoutubeMode) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (youtubePlayer != null) {
					youtubePlayer.setFullscreen(true);
					youtubeFrame.setBackgroundResource(R.color.text_black);
				}
			}

			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (youtubePlayer != null) {
					youtubePlayer.setFullscreen(false);
					youtubeFrame.setBackgroundResource(android.R.color.transparent);
				}
			}
		}

	}

	/**
	 * Reacts only in video mode, swapping between the full and normal layouts.
	 */
	@Override
	public void onFullscreen(boolean isFullscreen) {
		if (isYoutubeMode) {
			if (isFullscreen) {
				enterFullscreenLayout();
			} else {
				exitFullscreenLayout();
			}
		}
	}
}
