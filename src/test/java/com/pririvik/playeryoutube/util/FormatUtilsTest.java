/*
 * Checks FormatUtils' static helpers under Robolectric: duration and number text, artist names,
 * search queries, the random index range, the once-a-day refresh check and the network check.
 */
package com.pririvik.playeryoutube.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pririvik.playeryoutube.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void millisecondsReadAsWholeSeconds() {
		// the text form itself is DurationFormatter's (ConfigTest)
		assertEquals("0:59", FormatUtils.formatDuration(59999));
	}

	@Test
	@Config(qualifiers = "de")
	public void countsFollowTheAppLocale() {
		// The de qualifier makes the locale German, where 1234 is written 1.234. initialize is
		// given that context before formatting.
		FormatUtils.initialize(context);
		assertEquals("1.234", FormatUtils.formatNumber(1234));
		assertEquals("7", FormatUtils.formatCount(7));
	}

	@Test
	public void artistsAndSearchQueries() {
		// The placeholder "<unknown>" becomes "Unknown artist"; any other name passes through
		// unchanged.
		assertEquals("Unknown artist", FormatUtils.formatArtist("<unknown>"));
		assertEquals("Adele", FormatUtils.formatArtist("Adele"));
		Song song = new Song();
		song.setTitle("Hello");
		song.setArtist("Adele");
		// The search query joins title and artist with a space; the fallback and alternate queries
		// both use the title alone.
		assertEquals("Hello Adele", FormatUtils.buildSearchQuery(song));
		assertEquals("Hello", FormatUtils.buildFallbackQuery(song));
		assertEquals("Hello", FormatUtils.buildAlternateQuery(song));
		for (int i = 0; i < 50; i++) {
			int index = FormatUtils.randomIndex(3);
			assertTrue(index >= 0 && index < 3);
		}
	}

	@Test
	public void refreshIsDueOnceADayAndOnlineFollowsTheNetwork() {
		// The first call in a fresh app is due; the second call straight after is not.
		assertTrue(FormatUtils.shouldRefresh(context));
		assertFalse(FormatUtils.shouldRefresh(context));

		assertTrue(FormatUtils.isOnline(context));
		// Clearing the shadow ConnectivityManager's active network makes isOnline false.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFalse(FormatUtils.isOnline(context));
	}
}
