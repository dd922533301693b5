/*
 * Builds the dialogs that the screens use (progress, menus, confirmations, text inputs, lists and
 * information) and keeps at most one open dialog of each kind in a static slot array. Every public
 * method ends in a few private builders (menu, confirm, input, rows, info), and these all finish
 * in show or showKeptOpen. show first dismisses whatever the same slot holds, so a new dialog of a
 * kind replaces the old one. Menus are put together by reflection from the no-argument methods
 * that the listener's class declares. Dialogs shown with a kept-open button stay up after that
 * button is pressed, so callers close them through the matching dismiss method.
 */
package com.pririvik.playeryoutube.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.callback.MenuActionListener;
import com.pririvik.playeryoutube.callback.MoreMenuListener;
import com.pririvik.playeryoutube.callback.ProgressCallback;
import com.pririvik.playeryoutube.callback.SongMenuListener;
import com.pririvik.playeryoutube.callback.SongMoreActionListener;
import com.pririvik.playeryoutube.callback.StateCallback;
import com.pririvik.playeryoutube.callback.StringCallback;
import com.pririvik.playeryoutube.callback.ToggleCallback;
import com.pririvik.playeryoutube.config.DurationFormatter;
import com.pririvik.playeryoutube.gui.a.SongAdapter;
import com.pririvik.playeryoutube.listener.DeleteConfirmListener;
import com.pririvik.playeryoutube.listener.LibraryMenuListener;
import com.pririvik.playeryoutube.listener.SearchInputCallback;
import com.pririvik.playeryoutube.model.Album;
import com.pririvik.playeryoutube.model.AppItem;
import com.pririvik.playeryoutube.model.Artist;
import com.pririvik.playeryoutube.model.Genre;
import com.pririvik.playeryoutube.model.PlaybackHistory;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * The screens' dialogs: menus, confirmations, inputs, lists, information and progress. One
 * dialog of each kind is open at a time; it is kept here, and its dismiss forms close it.
 */
public class DialogHelper {
	/**
	 * Slot indices into dialogs, one per kind of dialog. Kinds never share a slot, so a menu and
	 * its confirmation can be open together, while a second menu replaces the first.
	 */
	private static final int PROGRESS = 0, MENU = 1, CONFIRM = 2, INPUT = 3, LIST = 4, QUEUE = 5, PICKER = 6, INFO = 7;

	/**
	 * The open dialog of each kind, indexed by the constants above. Its length must stay one more
	 * than the largest slot (INFO is 7, so 8), or show, close and clearDialogs would index past
	 * its end.
	 */
	private static final Dialog[] dialogs = new Dialog[8];

	/** The context of the last dialog shown, for showSuccessDialog, which gets none. */
	private static Context context;

	/** Menu entries in the order shown: the listener method each one calls, and its label. */
	private static final Object[] ENTRIES = {
			"onPlay", R.string.dialogs_play, "onPlayNow", R.string.dialogs_play_now,
			"onPlayNext", R.string.dialogs_play_next, "onPlayAll", R.string.dialogs_play_all,
			"onShuffleAll", R.string.dialogs_shuffle_all, "onPlayVideo", R.string.dialogs_play_video,
			"onSelectYoutube", R.string.dialogs_select_youtube, "onOpen", R.string.dialogs_open,
			"onOpenItem", R.string.dialogs_open_item, "onOpenPage", R.string.dialogs_open_page,
			"onOpenChannel", R.string.dialogs_open_channel, "onShowSong", R.string.dialogs_show_song,
			"onQueue", R.string.dialogs_add_to_queue, "onAddToQueue", R.string.dialogs_add_to_queue,
			"onAddAllToQueue", R.string.dialogs_add_all_to_queue, "onAddToPlaylist", R.string.dialogs_add_to_playlist,
			"onAddFavorite", R.string.dialogs_add_favorite, "onAddToFavorites", R.string.dialogs_add_favorite,
			"onFavorite", R.string.dialogs_favorite, "onRemoveFavorite", R.string.dialogs_remove_favorite,
			"onMark", R.string.dialogs_mark, "onSave", R.string.dialogs_save,
			"onFollowChannel", R.string.dialogs_follow_channel, "onFollow", R.string.dialogs_follow,
			"onUnfollow", R.string.dialogs_unfollow, "onShare", R.string.dialogs_share,
			"onShareFacebook", R.string.dialogs_share_facebook, "onShareOthers", R.string.dialogs_share_others,
			"onPost", R.string.dialogs_post, "onSend", R.string.dialogs_send,
			"onDownload", R.string.dialogs_download, "onDownloadAudio", R.string.dialogs_download_audio,
			"onDownloadVideo", R.string.dialogs_download_video, "onSetRingtone", R.string.dialogs_set_ringtone,
			"onShowInfo", R.string.dialogs_info, "onInfo", R.string.dialogs_info,
			"onViewInfo", R.string.dialogs_info, "onSongInfo", R.string.dialogs_song_info,
			"onDetails", R.string.dialogs_details, "onOpenDetails", R.string.dialogs_details,
			"onShowDetails", R.string.dialogs_details, "onArtistSongs", R.string.dialogs_artist_songs,
			"onAlbumSongs", R.string.dialogs_album_songs, "onMoreSongs", R.string.dialogs_more_songs,
			"onMoreOptions", R.string.dialogs_more_options, "onRefresh", R.string.dialogs_refresh,
			"onToggle", R.string.dialogs_toggle, "onTimer", R.string.dialogs_timer,
			"onShowTime", R.string.dialogs_time_left, "onSelect", R.string.dialogs_select,
			"onRename", R.string.dialogs_rename, "onEdit", R.string.dialogs_edit,
			"onSort", R.string.dialogs_sort, "onRemoveFromQueue", R.string.dialogs_remove_from_queue,
			"onRemove", R.string.dialogs_remove, "onDelete", R.string.dialogs_delete,
			"onDismiss", R.string.dialogs_close, "onMenuClosed", R.string.dialogs_close,
			"onCancel", R.string.dialogs_cancel };

	/** Entries shown as the menu's button, which closes the menu. */
	private static final List<String> CLOSERS = Arrays.asList("onDismiss", "onMenuClosed", "onCancel");

	// Progress

	public static void showLoading(Context c) {
		// A new progress dialog is built on every call, and show dismisses one that is still open,
		// so repeated calls leave just one on screen.
		ProgressDialog dialog = new ProgressDialog(c);
		dialog.setMessage(c.getString(R.string.dialogs_loading));
		show(PROGRESS, dialog);
	}

	public static void showProgress(Context c) {
		showLoading(c);
	}

	public static void hideLoading() {
		// The four hide and dismiss forms all close the same progress slot, and closing an empty
		// slot does nothing.
		close(PROGRESS);
	}

	public static void dismissLoading() {
		close(PROGRESS);
	}

	public static void hideProgress() {
		close(PROGRESS);
	}

	public static void dismissProgress() {
		close(PROGRESS);
	}

	// Menus: one entry for each method the given listener overrides

	public static void showSongMenu(Context c, String title, int type, MenuActionListener listener) {
		// The entries come from the listener's class. For example, an anonymous listener that
		// declares only onPlay and onDismiss gets one list row for play and a close button.
		menu(c, title, listener, MenuActionListener.class);
	}

	public static void showSongMenu(Context c, Song song, int type, SongMenuListener listener) {
		menu(c, song.getTitle(), listener, SongMenuListener.class);
	}

	public static void showOnlineSongMenu(Context c, Song song, int type, SongMenuListener listener) {
		menu(c, song.getTitle(), listener, SongMenuListener.class);
	}

	public static void showSongMenuDialog(Context c, Song song, int type, SongMenuListener listener) {
		menu(c, song.getTitle(), listener, SongMenuListener.class);
	}

	public static void showSongOptions(Context c, String title, int type, SongMenuListener listener) {
		menu(c, title, listener, SongMenuListener.class);
	}

	public static void showSongMoreDialog(Context c, String title, int type, SongMoreActionListener listener) {
		menu(c, title, listener, SongMoreActionListener.class);
	}

	public static void showPlaylistMenu(Context c, String title, int type, SongMoreActionListener listener) {
		menu(c, title, listener, SongMoreActionListener.class);
	}

	public static void showMoreMenu(Context c, String title, int type, MoreMenuListener listener) {
		menu(c, title, listener, MoreMenuListener.class);
	}

	public static void showMoreMenuDialog(Context c, String title, int type, MoreMenuListener listener) {
		menu(c, title, listener, MoreMenuListener.class);
	}

	public static void showChannelMenu(Context c, String title, int type, StateCallback listener) {
		menu(c, title, listener, StateCallback.class);
	}

	public static void showLibraryMenu(Context c, String title, int type, LibraryMenuListener listener) {
		menu(c, title, listener, LibraryMenuListener.class);
	}

	public static void dismissMenu() {
		close(MENU);
	}

	public static void dismissMenuDialog() {
		close(MENU);
	}

	/** Closes the menu and the confirmation opened from it. */
	public static void dismissDialog() {
		// Each close works on its own slot and skips it when empty, so either dialog may already
		// be gone.
		close(CONFIRM);
		close(MENU);
	}

	public static void dismiss() {
		dismissDialog();
	}

	/**
	 * Picking an entry leaves the menu open: the listeners close it where their action is done.
	 */
	private static void menu(Context c, String title, final Object listener, final Class<?> type) {
		// names holds the listener method of each list row in the same order as labels holds its
		// text, so a row's position indexes both lists.
		final ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> labels = new ArrayList<String>();
		AlertDialog.Builder builder = new AlertDialog.Builder(c).setTitle(title);
		// ENTRIES alternates a method name and a string resource, which is why the loop steps by 2
		// and reads the label at i + 1.
		for (int i = 0; i < ENTRIES.length; i += 2) {
			final String name = (String) ENTRIES[i];
			// Entries whose method the listener's class does not declare are skipped, so the menu
			// offers only the actions that listener handles. If both onQueue and onAddToQueue are
			// declared, two rows carry the same label.
			if (!overrides(listener.getClass(), name)) {
				continue;
			}
			String label = c.getString((Integer) ENTRIES[i + 1]);
			// A closing entry becomes the negative button instead of a row. When a listener
			// declares several closers, each setNegativeButton replaces the last one, so with
			// onDismiss and onCancel both declared the button calls onCancel, the later one in
			// ENTRIES. As with any AlertDialog button, the dialog dismisses itself after the call.
			if (CLOSERS.contains(name)) {
				builder.setNegativeButton(label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						call(listener, type, name);
					}
				});
			} else {
				names.add(name);
				labels.add(label);
			}
		}
		// The ListView handles row taps, not a dialog button, so a tap calls the method recorded
		// at the same position and nothing dismisses the menu.
		show(MENU, builder.setView(list(c, labels, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				call(listener, type, names.get(position));
			}
		})).create());
	}

	/**
	 * Walks from the listener's class up through its superclasses but not its interfaces. A method
	 * counts only when a class in that chain declares it with no parameters, so interface methods
	 * that no class implements are left out.
	 */
	private static boolean overrides(Class<?> k, String name) {
		for (; k != null; k = k.getSuperclass()) {
			try {
				// A declared method of that name counts whatever its visibility. When it is
				// missing, getDeclaredMethod throws and the loop moves on to the superclass.
				k.getDeclaredMethod(name);
				return true;
			} catch (NoSuchMethodException e) {
			}
		}
		// Reached once the walk passes Object, whose superclass is null.
		return false;
	}

	private static void call(Object listener, Class<?> type, String name) {
		try {
			// The method is looked up on the listener type, not on the listener's class, so the
			// name must be a public no-argument method of that type. Any failure in the lookup or
			// the call, including an exception thrown inside the listener, comes out as a
			// RuntimeException that wraps it.
			type.getMethod(name).invoke(listener);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// Confirmations

	public static void showConfirm(Context c, String title, String message, ToggleCallback callback) {
		// There is no box, so OK always answers true.
		confirm(c, title, message, null, true, callback);
	}

	public static void showDeleteConfirm(Context c, String title, String message, ToggleCallback callback) {
		// The box starts unchecked, so OK answers false unless the user ticks it.
		confirm(c, title, message, filesBox(c), true, callback);
	}

	public static void showDeleteDialog(Context c, String title, String message, ToggleCallback callback) {
		showDeleteConfirm(c, title, message, callback);
	}

	public static void showDeleteDialog(Context c, String title, String message, final DeleteConfirmListener listener) {
		// Adapts the delete listener to the ToggleCallback that confirm expects. A box is always
		// given here, so the box state is the answer and plain is never used.
		confirm(c, title, message, filesBox(c), false, new ToggleCallback() {
			@Override
			public void onConfirm(boolean deleteFiles) {
				listener.onConfirm(deleteFiles);
			}
		});
	}

	public static void showClearDialog(Context c, String title, String message, final DeleteConfirmListener listener) {
		// With no box and plain set to false, this listener always receives false.
		confirm(c, title, message, null, false, new ToggleCallback() {
			@Override
			public void onConfirm(boolean deleteFiles) {
				listener.onConfirm(deleteFiles);
			}
		});
	}

	public static void showConfirmDialog(Context c, String title, String message, boolean cancelable,
			DialogInterface.OnClickListener okListener) {
		// Unlike confirm, both buttons use AlertDialog's own handling, so either one closes the
		// dialog. A null okListener makes OK just close it.
		show(CONFIRM, new AlertDialog.Builder(c).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, null)
				.create());
	}

	public static void showConfirmDialog(Context c, String title, String message, boolean cancelable, String first,
			String second, DialogInterface.OnClickListener firstListener,
			DialogInterface.OnClickListener secondListener, DialogInterface.OnClickListener cancelListener) {
		// Positive, neutral and negative buttons each run their listener and then close the
		// dialog.
		show(CONFIRM, new AlertDialog.Builder(c).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(first, firstListener).setNeutralButton(second, secondListener)
				.setNegativeButton(android.R.string.cancel, cancelListener).create());
	}

	public static void showClearConfirm(Context c, String title, String message, boolean cancelable,
			DialogInterface.OnClickListener okListener) {
		showConfirmDialog(c, title, message, cancelable, okListener);
	}

	public static void dismissConfirm() {
		close(CONFIRM);
	}

	public static void dismissConfirmDialog() {
		close(CONFIRM);
	}

	public static void closeConfirmDialog() {
		close(CONFIRM);
	}

	public static void dismissToggleDialog() {
		close(CONFIRM);
	}

	/**
	 * A new, unchecked box is made for each dialog, so a choice from an earlier confirmation never
	 * carries over.
	 */
	private static CheckBox filesBox(Context c) {
		CheckBox box = new CheckBox(c);
		box.setText(R.string.dialogs_delete_files);
		return box;
	}

	/**
	 * OK answers with the box's state, or with plain where there is no box. The confirmation stays
	 * open: the callbacks close it when their action succeeds.
	 */
	private static void confirm(Context c, String title, String message, final CheckBox box, final boolean plain,
			final ToggleCallback answer) {
		// When there is no box, setView(null) adds no view and the dialog shows only its message.
		// Cancel, added by showKeptOpen, closes the dialog.
		showKeptOpen(CONFIRM, new AlertDialog.Builder(c).setTitle(title).setMessage(message).setView(box),
				android.R.string.ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Worked cases: showDeleteConfirm with the box ticked answers true,
						// showConfirm answers true, and showClearDialog answers false.
						answer.onConfirm(box != null ? box.isChecked() : plain);
					}
				});
	}

	// Inputs: OK hands back the text and leaves the input open; the callers close it

	public static void showRenameDialog(Context c, String name, StringCallback callback) {
		// The field starts with the current name, so the user edits it in place.
		input(c, R.string.dialogs_rename, name, callback);
	}

	public static void showCreatePlaylist(Context c, final ProgressCallback callback, final int type) {
		// The field starts empty, and the callback gets the typed name along with the type passed
		// in here.
		input(c, R.string.dialogs_new_playlist, "", new StringCallback() {
			@Override
			public void onInput(String name) {
				callback.onPlaylistCreated(name, type);
			}
		});
	}

	public static void showSearchInput(Context c, final SearchInputCallback callback, final int index) {
		// index is passed through unchanged, so the callback knows which search the text belongs
		// to.
		input(c, R.string.dialogs_new_search, "", new StringCallback() {
			@Override
			public void onInput(String query) {
				callback.onInput(query, index);
			}
		});
	}

	public static void dismissInput() {
		close(INPUT);
	}

	public static void dismissSearchDialog() {
		close(INPUT);
	}

	private static void input(Context c, int title, String value, final StringCallback answer) {
		// A single-line field, preset with value.
		final EditText text = new EditText(c);
		text.setSingleLine(true);
		text.setText(value);
		showKeptOpen(INPUT, new AlertDialog.Builder(c).setTitle(title).setView(text), android.R.string.ok,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the text at the moment OK is pressed. It may be empty, and nothing
						// here trims or checks it, so the callers validate it.
						answer.onInput(text.getText().toString());
					}
				});
	}

	// Lists

	/**
	 * The first section holds the playlists of type 0, the second the others; rows, menu and play
	 * buttons of each section report the position within it (buttons tagged with it as Integer).
	 */
	public static void showPlaylists(Context c, ArrayList<PlaybackHistory> playlists,
			AdapterView.OnItemClickListener open, AdapterView.OnItemClickListener openOther,
			View.OnClickListener menu, View.OnClickListener menuOther, View.OnClickListener play,
			View.OnClickListener playOther, View.OnClickListener add, boolean cancelable) {
		sections(c, R.string.dialogs_playlists, R.string.dialogs_new_playlist, playlists, open, openOther, menu,
				menuOther, play, playOther, add, cancelable);
	}

	/** Sectioned as showPlaylists: the histories of type 0 first, then the others. */
	public static void showHistories(Context c, ArrayList<PlaybackHistory> histories,
			AdapterView.OnItemClickListener open, AdapterView.OnItemClickListener openOther,
			View.OnClickListener menu, View.OnClickListener menuOther, View.OnClickListener play,
			View.OnClickListener playOther, View.OnClickListener search, boolean cancelable) {
		sections(c, R.string.dialogs_histories, R.string.dialogs_new_search, histories, open, openOther, menu,
				menuOther, play, playOther, search, cancelable);
	}

	public static void dismissPlaylists() {
		close(LIST);
	}

	public static void dismissListDialog() {
		close(LIST);
	}

	/** The more buttons are tagged "type,index", as the channel menu's listener splits them. */
	public static void showChannels(Context c, ArrayList<Track> channels, AdapterView.OnItemClickListener open,
			View.OnClickListener more) {
		ArrayList<String> names = names(channels, new Function<Track, String>() {
			@Override
			public String apply(Track item) {
				return item.getName();
			}
		});
		// first equals the row count, so every row falls in the first section. Every tap goes to
		// open, each more button's tag is the prefix plus its index (for example "18,2" for the
		// third row), and no play button shows because its listener is null.
		rows(c, R.string.dialogs_channels, new Rows(c, names, names.size(), "18,", more, null, null, null), open, null,
				0, null, true);
	}

	public static void showSearchResults(Context c, ArrayList<Song> songs, AdapterView.OnItemClickListener open,
			View.OnClickListener menu, View.OnClickListener play, boolean cancelable) {
		// single builds a one-section list in which each row's position is the song's index.
		single(c, R.string.dialogs_search_results, names(songs, new Function<Song, String>() {
			@Override
			public String apply(Song item) {
				return item.getTitle();
			}
		}), open, menu, play,
				cancelable);
	}

	public static void showGenres(Context c, ArrayList<Genre> genres, AdapterView.OnItemClickListener open,
			View.OnClickListener menu, View.OnClickListener play, boolean cancelable) {
		single(c, R.string.dialogs_genres, names(genres, new Function<Genre, String>() {
			@Override
			public String apply(Genre item) {
				return item.getName();
			}
		}), open, menu, play,
				cancelable);
	}

	public static void showArtists(Context c, ArrayList<Artist> artists, AdapterView.OnItemClickListener open,
			View.OnClickListener menu, View.OnClickListener play, boolean cancelable) {
		single(c, R.string.dialogs_artists, names(artists, new Function<Artist, String>() {
			@Override
			public String apply(Artist item) {
				return item.getName();
			}
		}), open, menu, play,
				cancelable);
	}

	public static void showAlbums(Context c, ArrayList<Album> albums, AdapterView.OnItemClickListener open,
			View.OnClickListener menu, View.OnClickListener play, boolean cancelable) {
		single(c, R.string.dialogs_albums, names(albums, new Function<Album, String>() {
			@Override
			public String apply(Album item) {
				return item.getName();
			}
		}), open, menu, play,
				cancelable);
	}

	/** The queue's rows are the player's song rows, numbered where asked, the playing one marked. */
	public static void showQueue(Context c, ArrayList<Song> songs, boolean showNumbers, int playing,
			AdapterView.OnItemClickListener open, View.OnClickListener settings) {
		SongAdapter adapter = new SongAdapter(c, songs, null, settings, showNumbers);
		adapter.setSelectedPosition(playing);
		// The queue has its own slot, so it can stay open beside a list or a menu.
		show(QUEUE, new AlertDialog.Builder(c).setTitle(R.string.dialogs_queue).setView(list(c, adapter, open))
				.create());
	}

	public static void dismissQueueDialog() {
		close(QUEUE);
	}

	/** Its "New playlist" button asks for a name and hands it back with the given type. */
	public static void showAddToPlaylist(final Context c, ArrayList<PlaybackHistory> playlists,
			AdapterView.OnItemClickListener pick, final ProgressCallback created, final int type, final String name) {
		// The picker stays open when its new-playlist button is pressed. That button opens an
		// input in the INPUT slot on top of it, preset with name, and the typed text reaches
		// created with type. Row taps go to pick and do not close the picker either.
		showKeptOpen(PICKER,
				new AlertDialog.Builder(c).setTitle(R.string.dialogs_add_to_playlist)
						.setView(list(c, names(playlists, new Function<PlaybackHistory, String>() {
							@Override
							public String apply(PlaybackHistory item) {
								return item.getName();
							}
						}), pick)),
				R.string.dialogs_new_playlist, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						input(c, R.string.dialogs_new_playlist, name, new StringCallback() {
							@Override
							public void onInput(String text) {
								created.onPlaylistCreated(text, type);
							}
						});
					}
				});
	}

	public static void dismissAddToPlaylist() {
		close(PICKER);
	}

	/** The row views are tagged with their position, as listener reads it; the selected item is checked. */
	public static void showItemsDialog(Context c, String title, ArrayList<PreferenceStore.Item> items,
			final View.OnClickListener listener) {
		ArrayList<String> names = names(items, new Function<PreferenceStore.Item, String>() {
			@Override
			public String apply(PreferenceStore.Item item) {
				return item.getName();
			}
		});
		ListView list = list(c, new ArrayAdapter<String>(c, android.R.layout.simple_list_item_single_choice, names) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				row = super.getView(position, row, parent);
				// The tag is set on every bind, because a recycled row comes back carrying the
				// position of the row it showed before.
				row.setTag(position);
				return row;
			}
		}, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hands over the row view, not the position, so the listener reads the position
				// from the tag set above.
				listener.onClick(view);
			}
		});
		// Single-choice mode keeps at most one row checked. In this loop a later true moves the
		// check and a false on an unchecked row changes nothing, so if several items are selected
		// the last one shows as checked.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		for (int i = 0; i < items.size(); i++) {
			list.setItemChecked(i, items.get(i).isSelected());
		}
		// This dialog shares the LIST slot with the other lists, so opening it closes any
		// playlist, channel or link list that is already up.
		show(LIST, new AlertDialog.Builder(c).setTitle(title).setView(list).create());
	}

	/** The config's apps; a picked one opens its store page (in the store app where there is one). */
	public static void showLinkDialog(final Context c, final ArrayList<AppItem> apps) {
		show(LIST, new AlertDialog.Builder(c).setTitle(R.string.dialogs_other_apps).setView(list(c,
				names(apps, new Function<AppItem, String>() {
					@Override
					public String apply(AppItem item) {
						return item.getName();
					}
				}), new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Each tap starts a VIEW intent for the picked app's package page, and the
						// system chooses which installed app handles it. The list stays open.
						c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
								"https://play.google.com/store/apps/details?id=" + apps.get(position).getPackageName())));
					}
				})).create());
	}

	/** Closes every dialog but the progress one. */
	public static void clearDialogs() {
		// Loops over every slot index, so any new slot constant is cleared too, provided the
		// dialogs array grows with it.
		for (int i = 0; i < dialogs.length; i++) {
			if (i != PROGRESS) {
				close(i);
			}
		}
	}

	private static void sections(Context c, int title, int addLabel, ArrayList<PlaybackHistory> items,
			AdapterView.OnItemClickListener open, AdapterView.OnItemClickListener openOther,
			View.OnClickListener menu, View.OnClickListener menuOther, View.OnClickListener play,
			View.OnClickListener playOther, View.OnClickListener add, boolean cancelable) {
		ArrayList<String> names = new ArrayList<String>();
		// first counts only the type-0 items, and rows takes that many leading rows as the first
		// section. The split therefore matches the types only when all type-0 items come before
		// the others. For example, types 0, 0, 1 give first = 2, and the third row reports index 0
		// to openOther, menuOther and playOther.
		int first = 0;
		for (PlaybackHistory item : items) {
			names.add(item.getName());
			if (item.getType() == 0) {
				first++;
			}
		}
		rows(c, title, new Rows(c, names, first, null, menu, menuOther, play, playOther), open, openOther, addLabel,
				add, cancelable);
	}

	private static void single(Context c, int title, ArrayList<String> names, AdapterView.OnItemClickListener open,
			View.OnClickListener menu, View.OnClickListener play, boolean cancelable) {
		// first = names.size() makes a single section, so openOther and the second-section
		// listeners are never reached.
		rows(c, title, new Rows(c, names, names.size(), null, menu, null, play, null), open, null, 0, null,
				cancelable);
	}

	/** A list of rows; where add is given, a button labelled addLabel calls it and the list stays. */
	private static void rows(Context c, int title, final Rows rows, final AdapterView.OnItemClickListener open,
			final AdapterView.OnItemClickListener openOther, int addLabel, View.OnClickListener add,
			boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c).setTitle(title).setCancelable(cancelable)
				.setView(list(c, rows, new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Rows before first reach open with their own position; later rows are
						// renumbered from 0. For example, with first = 2, tapping row 3 calls
						// openOther with position 1.
						if (position < rows.first) {
							open.onItemClick(parent, view, position, id);
						} else {
							openOther.onItemClick(parent, view, position - rows.first, id);
						}
					}
				}));
		// With an add button, showKeptOpen also adds Cancel, and the list stays up when add is
		// pressed. In both branches, cancelable decides whether back presses and outside taps
		// close the dialog.
		if (add != null) {
			showKeptOpen(LIST, builder, addLabel, add);
		} else {
			show(LIST, builder.create());
		}
	}

	/**
	 * Maps the items in order, so a row's position equals the item's index in the source list,
	 * which the click listeners rely on.
	 */
	private static <T> ArrayList<String> names(List<T> items, Function<T, String> name) {
		ArrayList<String> names = new ArrayList<String>();
		for (T item : items) {
			names.add(name.apply(item));
		}
		return names;
	}

	private static ListView list(Context c, List<String> names, AdapterView.OnItemClickListener listener) {
		// Uses the platform's one-line text row for each name.
		return list(c, new ArrayAdapter<String>(c, android.R.layout.simple_list_item_1, names), listener);
	}

	private static ListView list(Context c, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		ListView list = new ListView(c);
		list.setAdapter(adapter);
		list.setOnItemClickListener(listener);
		return list;
	}

	/** Rows of names in two sections, with a menu and a play button tagged with the position in the section. */
	private static class Rows extends BaseAdapter {
		private final LayoutInflater inflater;
		private final ArrayList<String> names;
		/**
		 * Number of rows in the first section; rows at or after it belong to the second section.
		 */
		private final int first;
		/**
		 * Put before each button's index in its tag; when null, the tag is the Integer index
		 * alone.
		 */
		private final String tagPrefix;
		/**
		 * Index 0 serves the first section and index 1 the second; a null listener hides that
		 * button.
		 */
		private final View.OnClickListener[] menus, plays;

		Rows(Context c, ArrayList<String> names, int first, String tagPrefix, View.OnClickListener menu,
				View.OnClickListener menuOther, View.OnClickListener play, View.OnClickListener playOther) {
			this.inflater = LayoutInflater.from(c);
			this.names = names;
			this.first = first;
			this.tagPrefix = tagPrefix;
			this.menus = new View.OnClickListener[] { menu, menuOther };
			this.plays = new View.OnClickListener[] { play, playOther };
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// Reuses a recycled row when the list offers one and inflates a new row only
			// otherwise. The name, both buttons and their tags are reset below, so nothing from
			// the old row remains.
			if (row == null) {
				row = inflater.inflate(R.layout.dialogs_row, parent, false);
			}
			((TextView) row.findViewById(R.id.dialogsName)).setText(names.get(position));
			int section = position < first ? 0 : 1;
			// For example, with first = 3, position 4 is section 1, index 1, and position 2 is
			// section 0, index 2.
			int index = position - section * first;
			button(row.findViewById(R.id.dialogsMenu), menus[section], index);
			button(row.findViewById(R.id.dialogsPlay), plays[section], index);
			return row;
		}

		private void button(View button, View.OnClickListener listener, int index) {
			// GONE takes no space, so a row without that listener shows only its name.
			button.setVisibility(listener != null ? View.VISIBLE : View.GONE);
			button.setOnClickListener(listener);
			// With a prefix the tag is a String such as "18,2"; without one it is an Integer. Each
			// listener must therefore read the type its own dialog sets.
			button.setTag(tagPrefix != null ? tagPrefix + index : index);
		}
	}

	// Information

	public static void showChannelInfo(Context c, Track channel) {
		// Shows the channel id and then the creation time formatted as a date, each on its own
		// line.
		info(c, channel.getName(), channel.getChannelId() + "\n" + DurationFormatter.formatDate(channel.getCreatedTime()));
	}

	public static void showOnlineSongDetails(Context c, Song song) {
		// Shows the artist, the album and the formatted duration on three lines.
		info(c, song.getTitle(), song.getArtist() + "\n" + song.getAlbum() + "\n" + DurationFormatter.format(song.getDuration()));
	}

	public static void showSuccessDialog() {
		// Takes the context stored by the last show call, since this method is given none, and
		// uses a null title for a message-only dialog.
		info(context, null, context.getString(R.string.dialogs_done));
	}

	private static void info(Context c, String title, String message) {
		// OK has a null listener, so pressing it just closes the information dialog.
		show(INFO, new AlertDialog.Builder(c).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create());
	}

	// Keeping the open dialogs

	private static void show(int slot, Dialog dialog) {
		// Dismissing the slot's previous dialog first keeps one dialog per kind, so a replaced
		// dialog does not stay on screen with no reference to close it.
		close(slot);
		dialogs[slot] = dialog;
		// Remembered for showSuccessDialog.
		context = dialog.getContext();
		dialog.show();
	}

	/** Shows the dialog with a button that calls listener and leaves the dialog open. */
	private static void showKeptOpen(int slot, AlertDialog.Builder builder, int label, View.OnClickListener listener) {
		// The positive button gets a null listener here only so that the AlertDialog creates it.
		// Cancel keeps the default handling and closes the dialog.
		AlertDialog dialog = builder.setPositiveButton(label, null).setNegativeButton(android.R.string.cancel, null)
				.create();
		show(slot, dialog);
		// getButton returns the button only after show has built the dialog's views, so this line
		// must come after show. Setting a View.OnClickListener directly replaces AlertDialog's own
		// click handling, which is what would dismiss the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
	}

	private static void close(int slot) {
		// An empty slot is skipped, so the dismiss methods may be called any number of times.
		// Clearing the slot afterwards keeps a later close from dismissing the same dialog again.
		if (dialogs[slot] != null) {
			dialogs[slot].dismiss();
			dialogs[slot] = null;
		}
	}
}
