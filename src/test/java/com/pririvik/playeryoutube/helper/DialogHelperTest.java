/*
 * Exercises DialogHelper's static show and dismiss methods, reading each shown dialog through
 * Robolectric's latest-dialog shadows. Menus list only the entries the listener overrides and call
 * only the one picked. Confirmations and text inputs pass their result back and stay open until
 * the caller closes them. Each dismiss method closes only the dialog it names. `click` idles the
 * main looper after pressing a button, so the posted handling runs before the assertions.
 */
package com.pririvik.playeryoutube.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.pririvik.playeryoutube.AppState;
import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.callback.MoreMenuListener;
import com.pririvik.playeryoutube.callback.ToggleCallback;
import com.pririvik.playeryoutube.listener.DeleteConfirmListener;
import com.pririvik.playeryoutube.listener.LibraryMenuListener;
import com.pririvik.playeryoutube.model.PlaybackHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
	private Activity activity;
	/**
	 * Records callback names in the order called, and is asserted as a whole list.
	 */
	private final ArrayList<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static AlertDialog latest() {
		// Answers the most recently shown alert dialog, so each dialog is read right after it is
		// shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ListView listOf(AlertDialog dialog) {
		// Content view of the dialog; for these menus it is the entry list.
		return (ListView) shadowOf(dialog).getView();
	}

	private static void ok(AlertDialog dialog) {
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Button handling and any dismissal are posted to the main looper, and idling runs them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void menuListsTheOverriddenEntriesAndCallsOnlyThePickedOne() {
		// The listener overrides only onPlay and onDelete, so the menu has exactly these two
		// entries, in this order.
		DialogHelper.showLibraryMenu(activity, "Song", 0, new LibraryMenuListener() {
			@Override
			public void onPlay() {
				calls.add("play");
			}

			@Override
			public void onDelete() {
				calls.add("delete");
			}
		});
		AlertDialog menu = latest();
		ListView list = listOf(menu);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.dialogs_play), list.getAdapter().getItem(0));
		assertEquals(activity.getString(R.string.dialogs_delete), list.getAdapter().getItem(1));

		// Position 1 is the delete entry, so only onDelete runs.
		list.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("delete"), calls);
		// The menu stays until the listener closes it.
		assertTrue(menu.isShowing());

		// A closing entry is the menu's button: it calls its method and closes the menu.
		DialogHelper.showMoreMenu(activity, "Artist", 35, new MoreMenuListener() {
			@Override
			public void onCancel() {
				calls.add("cancel");
			}
		});
		menu = latest();
		// The listener overrides only onCancel, which becomes the negative button, so the entry
		// list is empty.
		assertEquals(0, listOf(menu).getAdapter().getCount());
		click(menu, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("delete", "cancel"), calls);
		assertFalse(menu.isShowing());
	}

	@Test
	public void confirmationsAnswerWithTheChoiceOnlyOnOk() {
		final ArrayList<Boolean> answers = new ArrayList<Boolean>();
		DeleteConfirmListener delete = new DeleteConfirmListener() {
			@Override
			public void onConfirm(boolean deleteFiles) {
				answers.add(deleteFiles);
			}
		};
		DialogHelper.showDeleteDialog(activity, "Delete", "Sure?", delete);
		AlertDialog dialog = latest();
		// OK with the box unchecked answers false. After checking it, OK answers true.
		ok(dialog);
		((CheckBox) shadowOf(dialog).getView()).setChecked(true);
		ok(dialog);
		// OK leaves the confirmation open for the callback to close.
		assertTrue(dialog.isShowing());

		// The clear dialog's OK adds a false, and the unfollow dialog's negative button adds
		// nothing and closes it, giving false, true, false.
		DialogHelper.showClearDialog(activity, "Clear", "Sure?", delete);
		ok(latest());

		DialogHelper.showConfirm(activity, "Unfollow", "Sure?", new ToggleCallback() {
			@Override
			public void onConfirm(boolean confirmed) {
				answers.add(confirmed);
			}
		});
		dialog = latest();
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList(false, true, false), answers);

		DialogHelper.showConfirm(activity, "Unfollow", "Sure?", new ToggleCallback() {
			@Override
			public void onConfirm(boolean confirmed) {
				answers.add(confirmed);
			}
		});
		ok(latest());
		assertEquals(Arrays.asList(false, true, false, true), answers);
	}

	@Test
	public void inputsHandBackTheirTextAndStayOpenUntilTheCallerCloses() {
		DialogHelper.showRenameDialog(activity, "Old", text -> calls.add(text));
		AlertDialog rename = latest();
		EditText text = (EditText) shadowOf(rename).getView();
		assertEquals("Old", text.getText().toString());
		// An empty name is still handed to the callback rather than being blocked by the dialog.
		text.setText("");
		ok(rename);
		// An empty name reaches the caller, which refuses it: the input stays for another try.
		assertTrue(rename.isShowing());
		text.setText("New");
		ok(rename);
		assertEquals(Arrays.asList("", "New"), calls);
		// dismissInput is how the caller closes the rename input after accepting a name.
		DialogHelper.dismissInput();
		assertFalse(rename.isShowing());

		// The callback gets the name and the type passed in, so "Mix" with 2 records "Mix2".
		DialogHelper.showCreatePlaylist(activity, (name, type) -> calls.add(name + type), 2);
		AlertDialog create = latest();
		((EditText) shadowOf(create).getView()).setText("Mix");
		ok(create);
		// The search callback gets the query and the index passed in, so "rock" with 0 records
		// "rock0".
		DialogHelper.showSearchInput(activity, (query, index) -> calls.add(query + index), 0);
		((EditText) shadowOf(latest()).getView()).setText("rock");
		ok(latest());
		assertEquals(Arrays.asList("", "New", "Mix2", "rock0"), calls);
		// The search input replaced the create one: both are the input dialog.
		assertFalse(create.isShowing());
		// The search input is the latest dialog, and dismissSearchDialog closes it.
		DialogHelper.dismissSearchDialog();
		assertFalse(latest().isShowing());
	}

	@Test
	public void eachDismissClosesTheDialogItNames() {
		DialogHelper.showLoading(activity);
		// The loading indicator is a plain Dialog, so it is read through ShadowDialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		DialogHelper.showLibraryMenu(activity, "Song", 0, new LibraryMenuListener() {
			@Override
			public void onPlay() {
			}
		});
		AlertDialog menu = latest();
		DialogHelper.showConfirm(activity, "t", "m", confirmed -> {
		});
		AlertDialog confirm = latest();
		DialogHelper.showGenres(activity, new ArrayList<>(), null, null, null, true);
		AlertDialog list = latest();

		// The following three steps close one dialog each: confirmation, then menu, then list. The
		// progress dialog is left until hideProgress.
		DialogHelper.dismissToggleDialog();
		assertFalse(confirm.isShowing());
		assertTrue(menu.isShowing() && list.isShowing() && progress.isShowing());

		DialogHelper.dismissMenuDialog();
		assertFalse(menu.isShowing());
		assertTrue(list.isShowing());

		DialogHelper.clearDialogs();
		assertFalse(list.isShowing());
		assertTrue(progress.isShowing());
		DialogHelper.hideProgress();
		assertFalse(progress.isShowing());

		// dismissDialog closes the menu and the confirmation opened from it, not the information.
		DialogHelper.showSongOptions(activity, "Song", 3, new com.pririvik.playeryoutube.callback.SongMenuListener() {
		});
		menu = latest();
		// OK on this confirmation opens the success dialog from its callback.
		DialogHelper.showConfirm(activity, "t", "m", confirmed -> DialogHelper.showSuccessDialog());
		confirm = latest();
		ok(confirm);
		AlertDialog success = latest();
		// dismissDialog closes both the options menu and its confirmation but leaves the success
		// dialog showing.
		DialogHelper.dismissDialog();
		assertFalse(menu.isShowing() || confirm.isShowing());
		assertTrue(success.isShowing());
	}

	@Test
	public void sectionedListsReportPositionsWithinTheirSection() {
		ArrayList<PlaybackHistory> histories = new ArrayList<PlaybackHistory>();
		// Three histories; the third differs in its third constructor argument and ends up in its
		// own section.
		histories.add(new PlaybackHistory("1", "a", 0, 0, 0, ""));
		histories.add(new PlaybackHistory("2", "b", 0, 0, 0, ""));
		histories.add(new PlaybackHistory("3", "c", 2, 0, 0, ""));
		AdapterView.OnItemClickListener open = (p, v, position, id) -> calls.add("open" + position);
		AdapterView.OnItemClickListener openOther = (p, v, position, id) -> calls.add("other" + position);
		View.OnClickListener menu = v -> calls.add("menu" + v.getTag());
		// The second section's menu tag is read as an Integer.
		View.OnClickListener menuOther = v -> calls.add("menuOther" + (Integer) v.getTag());
		DialogHelper.showHistories(activity, histories, open, openOther, menu, menuOther, null, null,
				v -> calls.add("search"), true);
		AlertDialog dialog = latest();
		ListView list = listOf(dialog);
		list.performItemClick(null, 1, 1);
		// List position 2 reaches openOther with 0, so it is first in its own section, while
		// position 1 stays 1 in the first section.
		list.performItemClick(null, 2, 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.dialogsMenu).performClick();
		list.getAdapter().getView(2, null, list).findViewById(R.id.dialogsMenu).performClick();
		// Rows in the second section hide the play button.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.dialogsPlay)
				.getVisibility());
		// The dialog's OK runs the search listener and leaves the dialog open.
		ok(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(Arrays.asList("open1", "other0", "menu1", "menuOther0", "search"), calls);
	}
}
