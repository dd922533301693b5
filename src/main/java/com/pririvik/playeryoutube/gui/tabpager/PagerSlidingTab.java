package com.pririvik.playeryoutube.gui.tabpager;

import android.content.Context;
import android.util.AttributeSet;

import com.astuetz.PagerSlidingTabStrip;

/**
 * The tab strip above a ViewPager: icon tabs when the pager's adapter is a PagerTabProvider,
 * title tabs from getPageTitle otherwise.
 */
public class PagerSlidingTab extends PagerSlidingTabStrip {

	public interface PagerTabProvider extends PagerSlidingTabStrip.IconTabProvider {
	}

	public PagerSlidingTab(Context context) {
		super(context);
	}

	public PagerSlidingTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
