/*
 * Writes PNG files into a temporary folder, loads them into ImageViews through ThumbnailLoader,
 * and checks which bitmap each view ends up showing.
 */
package com.pririvik.playeryoutube.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a blank square PNG of the given side and returns its file URI. The images differ only
	 * in width, so width identifies them.
	 */
	private String png(String name, int size) throws Exception {
		File file = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.toURI().toString();
	}

	/**
	 * Polls up to 100 times, 20 ms apart, idling the main looper each time so posted results reach
	 * the view. Returns null if nothing shows within about two seconds.
	 */
	private static Bitmap shown(ImageView view) throws InterruptedException {
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void aReusedViewShowsOnlyItsLastUrlAndABadUrlLeavesItAlone() throws Exception {
		ThumbnailLoader loader = ThumbnailLoader.getInstance(RuntimeEnvironment.getApplication());
		loader.prepare();
		String small = png("small.png", 3), large = png("large.png", 5);

		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		loader.load(small, view);
		// Both loads target the same view. After the first bitmap appears, the test waits again so
		// that a late result for the 3-pixel image would have time to show, and it still expects
		// the 5-pixel one.
		loader.load(large, view);
		Bitmap bitmap = shown(view);
		assertNotNull(bitmap);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		// A file that does not exist leaves the view with no drawable.
		loader.load("file:///no/such.png", other);
		assertNull(shown(other));
	}
}
