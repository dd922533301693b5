/*
 * Supplies the four pages of a library view pager. getCount and getPageTitle both read the titles
 * array, so its four entries fix the page count. getItem creates the fragment for positions 0 to
 * 3, and FragmentPagerAdapter calls getItem only when it holds no fragment for that position yet.
 */
package com.pririvik.playeryoutube.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pririvik.playeryoutube.f.LibraryHistoryFragment;
import com.pririvik.playeryoutube.f.PlaylistFragment;
import com.pririvik.playeryoutube.f.SearchFragment;
import com.pririvik.playeryoutube.f.SongFragment;
import com.pririvik.playeryoutube.fragment.BaseFragment;

public class LibraryPagerAdapter extends FragmentPagerAdapter {

    private String[] titles = {"History", "Genres", "Songs", "Albums"};
    private String[] shortTitles = {"History", "Genres"};

    public LibraryPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = LibraryHistoryFragment.newInstance(27);
                break;
            case 1:
                fragment = new SearchFragment();
                break;
            case 2:
                fragment = SongFragment.newInstance(20);
                break;
            case 3:
                fragment = PlaylistFragment.newInstance(25);
                break;
        }

        // Any position outside 0 to 3 returns null; getCount keeps the pager inside that range.
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
