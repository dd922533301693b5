/*
 * Binds rows of each list adapter through getView and checks the texts, the tags and the
 * visibility they set. The shared `more` listener turns a clicked more-button's tag into
 * "listType/position", so the tests check the list type and position that each adapter stores.
 * `rebound` checks that a reused row does not keep an image that its new item lacks.
 */
package com.pririvik.playeryoutube.gui.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.model.Comment;
import com.pririvik.playeryoutube.model.Song;
import com.pririvik.playeryoutube.model.YoutubeVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongAdaptersTest {

	/**
	 * The application context from Robolectric is used for inflating rows, and a FrameLayout
	 * serves as their parent.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final FrameLayout parent = new FrameLayout(context);
	/**
	 * One-element array so the anonymous listener can record the last click. A later click
	 * overwrites it.
	 */
	private final String[] clicked = new String[1];
	// Parses the tag as the screens' more-button handlers do: "listType,position".
	private final View.OnClickListener more = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tag that is not a String throws ClassCastException, and a non-numeric position
			// throws NumberFormatException, so a click also checks the tag's format.
			String[] parts = ((String) v.getTag()).split(",");
			clicked[0] = parts[0] + "/" + Integer.valueOf(parts[1]);
		}
	};

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a video with a duration given in seconds.
	 */
	private static YoutubeVideo video(String title, int seconds) {
		YoutubeVideo song = new YoutubeVideo();
		song.setTitle(title);
		song.setDuration(seconds);
		return song;
	}

	private static Song song(String title, String artist) {
		Song song = new Song();
		song.setTitle(title);
		song.setArtist(artist);
		return song;
	}

	@Test
	public void videoRowsBindAndTagMoreWithTheListType() {
		// The last argument, 7, is the list type that the adapter writes into each more-button
		// tag.
		VideoAdapter adapter = new VideoAdapter(context,
				new ArrayList<YoutubeVideo>(Arrays.asList(video("a", 5), video("b", 75))), null, more, 7);
		View row = adapter.getView(1, null, parent);
		assertEquals("b", text(row, R.id.titleYoutubeTxt));
		// 75 seconds is shown as minutes and seconds: 75 = 1×60 + 15 gives "1:15".
		assertEquals("1:15", text(row, R.id.durationYoutubeTxt));
		row.findViewById(R.id.moreFunctionLayout).performClick();
		assertEquals("7/1", clicked[0]);

		adapter.setListType(13);
		adapter.setSelectedPosition(0);
		// Passing the old row as convertView checks that a reused row takes the new list type and
		// selection, not the values from its first binding.
		row = adapter.getView(0, row, parent);
		assertEquals("a", text(row, R.id.titleYoutubeTxt));
		row.findViewById(R.id.moreFunctionLayout).performClick();
		assertEquals("13/0", clicked[0]);
		assertEquals(View.VISIBLE, row.findViewById(R.id.currentSongImage).getVisibility());
		// With INVALID_POSITION no row is selected, so rebinding the same row hides its marker
		// again.
		adapter.setSelectedPosition(AbsListView.INVALID_POSITION);
		adapter.getView(0, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.currentSongImage).getVisibility());

		// updateData replaces the backing list, so the count follows the new empty list.
		adapter.updateData(new ArrayList<YoutubeVideo>());
		assertEquals(0, adapter.getCount());

		// Without a more listener (the comment dialog's song) the button is not shown.
		View plain = new VideoAdapter(context, new ArrayList<YoutubeVideo>(Arrays.asList(video("c", 1))), null, null, -1)
				.getView(0, null, parent);
		assertEquals(View.GONE, plain.findViewById(R.id.moreFunctionLayout).getVisibility());
	}

	@Test
	public void songRowsShowMoreTaggedAndMarkTheSelectedRow() {
		ArrayList<Song> songs = new ArrayList<Song>(Arrays.asList(song("x", "p"), song("y", "q")));
		// Online song list with list type 11. Its rows show title and artist and have no order
		// number.
		SongAdapter online = new SongAdapter(context, songs, null, more, 11);
		View row = online.getView(1, null, parent);
		assertEquals("y", text(row, R.id.titleYoutubeTxt));
		assertEquals("q", text(row, R.id.authorYoutubeTxt));
		View moreButton = row.findViewById(R.id.moreFunctionLayout);
		assertEquals(View.VISIBLE, moreButton.getVisibility());
		moreButton.performClick();
		assertEquals("11/1", clicked[0]);
		assertEquals(View.GONE, row.findViewById(R.id.orderLayout).getVisibility());

		// The player's queue: numbered rows, list type 0, the playing row marked.
		SongAdapter queue = new SongAdapter(context, songs, null, more, true);
		// The boolean constructor gives the queue form. Selecting row 1 and setting playing marks
		// that row.
		queue.setSelected(1);
		queue.setPlaying(true);
		row = queue.getView(1, null, parent);
		// The order number is position plus one, so row 1 shows "2".
		assertEquals("2", text(row, R.id.orderTopSongTxt));
		row.findViewById(R.id.moreFunctionLayout).performClick();
		// The queue form tags its rows with list type 0 rather than a list type passed in.
		assertEquals("0/1", clicked[0]);
		assertEquals(View.VISIBLE, row.findViewById(R.id.currentSongImage).getVisibility());
		assertEquals(View.GONE, queue.getView(0, null, parent).findViewById(R.id.currentSongImage).getVisibility());
	}

	@Test
	public void commentRowsBind() {
		// The last argument is the empty avatar address that `rebound` relies on.
		CommentAdapter adapter = new CommentAdapter(context,
				Arrays.asList(new Comment("user", "today", "nice", "")));
		View row = adapter.getView(0, null, parent);
		assertEquals("user", text(row, R.id.userTxt));
		assertEquals("today", text(row, R.id.commentTimeTxt));
		assertEquals("nice", text(row, R.id.commentDetailTxt));
		// Reused for a comment without an avatar address, the row drops the avatar it showed.
		assertNull(rebound(adapter, R.id.avatarUrlImg));
	}

	@Test
	public void localSongRowsWithoutArtworkDropTheArtOfTheRowTheyReuse() {
		List<Song> songs = Arrays.asList(song("x", "p"));
		// The song has no artwork set, so after a rebind both local adapters must leave the
		// thumbnail empty.
		assertNull(rebound(new SongListAdapter(context, songs, null, null, null, true), R.id.thumbnailImg));
		assertNull(rebound(new SongRowAdapter(context, songs, null, null, null, true), R.id.thumbnailImg));
	}

	/** Binds row 0 again over its row once that shows a picture, and answers the picture left. */
	private Object rebound(BaseAdapter adapter, int imageId) {
		// Binds row 0 fresh, puts a 4×4 bitmap in the image as if a picture had loaded, and then
		// binds row 0 again over the same row. A null drawable means that the adapter cleared the
		// picture.
		View row = adapter.getView(0, null, parent);
		ImageView image = (ImageView) row.findViewById(imageId);
		image.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		adapter.getView(0, row, parent);
		return image.getDrawable();
	}
}
