package com.pririvik.playeryoutube.gui.tabpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabTest {

	private static class TitlePages extends PagerAdapter {
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "Page " + position;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = new View(container.getContext());
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private static class IconPages extends TitlePages implements PagerSlidingTab.PagerTabProvider {
		@Override
		public int getPageIconResId(int position) {
			return android.R.drawable.ic_media_play;
		}
	}

	private ViewGroup tabsOf(PagerSlidingTab strip) {
		return (ViewGroup) strip.getChildAt(0);
	}

	@Test
	public void titleTabsFollowThePagerAndMoveIt() {
		Context context = RuntimeEnvironment.getApplication();
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new TitlePages());
		PagerSlidingTab strip = new PagerSlidingTab(context);
		strip.setViewPager(pager);

		assertEquals(3, tabsOf(strip).getChildCount());
		assertEquals("Page 2", ((TextView) tabsOf(strip).getChildAt(2)).getText().toString());

		tabsOf(strip).getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void providerAdaptersGetIconTabs() {
		Context context = RuntimeEnvironment.getApplication();
		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new IconPages());
		PagerSlidingTab strip = new PagerSlidingTab(context);
		strip.setViewPager(pager);

		assertEquals(3, tabsOf(strip).getChildCount());
		assertTrue(tabsOf(strip).getChildAt(0) instanceof ImageButton);
	}
}
