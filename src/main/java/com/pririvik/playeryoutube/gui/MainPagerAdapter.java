/*
 * Feeds nine tabs to a view pager and its sliding tab strip. Tabs 0, 4, 5 and 6 open on a list
 * fragment whose UrlCallback, once a URL is picked, removes that fragment through the shared
 * manager, puts a detail fragment in detail mode into the same static field and calls
 * notifyDataSetChanged. getItemPosition then answers POSITION_NONE for the replaced list fragment,
 * so the pager asks getItem again and gets the detail fragment from the field. replaceFragment
 * runs the reverse step and puts a fresh list fragment back in the field. The other five tabs get
 * a new fragment on each getItem call.
 */
package com.pririvik.playeryoutube.gui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pririvik.playeryoutube.R;
import com.pririvik.playeryoutube.activity.DetailActivity.LibraryFragment;
import com.pririvik.playeryoutube.activity.LibraryDetailActivity.LibraryDetailFragment;
import com.pririvik.playeryoutube.activity.MYoutubeDActivity.LibrarySongsFragment;
import com.pririvik.playeryoutube.activity.MusicDetailActivity.MusicDetailFragment;
import com.pririvik.playeryoutube.f.AlbumFragment;
import com.pririvik.playeryoutube.f.ArtistFragment;
import com.pririvik.playeryoutube.f.GenreFragment;
import com.pririvik.playeryoutube.f.HistoryFragment;
import com.pririvik.playeryoutube.f.PlaylistFragment;
import com.pririvik.playeryoutube.f.SearchFragment;
import com.pririvik.playeryoutube.f.SongFragment;
import com.pririvik.playeryoutube.f.YoutubeFragment;
import com.pririvik.playeryoutube.fragment.BaseFragment;
import com.pririvik.playeryoutube.fragment.MoreAppFragment;
import com.pririvik.playeryoutube.callback.UrlCallback;
import com.pririvik.playeryoutube.gui.tabpager.PagerSlidingTab;

public class MainPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTab.PagerTabProvider {

    private final int[] tabIcons = {
            R.drawable.i7hyetr95e9xxlm9eh2fjlfo66dbfrfngv9ymg7km,
            R.drawable.avlnzudxli2k1x0ukzlws_7t5wf4xq3eu0hemhtu2,
            R.drawable.cqan44zbhe4hdrc835slzt4hcnens2kjj2spd5vly,
            R.drawable.j4m6p34dzvjwilmb5fxs345ygtaxxveimo4c867p6,
            R.drawable.mnqg_mz3m7ku3o5ktocfc859cx_eb41tabqadkxya,
            R.drawable.kqga2ti4ct8006ikejkrngcw6xrtjq0__74tgbs5a,
            R.drawable.htrndj0nthl9tr56en27ul2fcf9mdhxtejs84m7_s,
            R.drawable.isiapell6y9xp4loec6h1c3m2k876vdw75zzan5zm,
            R.drawable.arv3rn4x40_fc0pbrm4z9s5xdscmluo492d2gc6m3
    };

    /**
     * Same resources as tabIcons, in the same order, one per tab.
     */
    private final int[] tabIconsSelected = {
            R.drawable.i7hyetr95e9xxlm9eh2fjlfo66dbfrfngv9ymg7km,
            R.drawable.avlnzudxli2k1x0ukzlws_7t5wf4xq3eu0hemhtu2,
            R.drawable.cqan44zbhe4hdrc835slzt4hcnens2kjj2spd5vly,
            R.drawable.j4m6p34dzvjwilmb5fxs345ygtaxxveimo4c867p6,
            R.drawable.mnqg_mz3m7ku3o5ktocfc859cx_eb41tabqadkxya,
            R.drawable.kqga2ti4ct8006ikejkrngcw6xrtjq0__74tgbs5a,
            R.drawable.htrndj0nthl9tr56en27ul2fcf9mdhxtejs84m7_s,
            R.drawable.isiapell6y9xp4loec6h1c3m2k876vdw75zzan5zm,
            R.drawable.arv3rn4x40_fc0pbrm4z9s5xdscmluo492d2gc6m3
    };

    /**
     * These are static, so they outlive any one adapter. A new adapter drops the fragments of tabs
     * 0, 4, 5 and 6, so getItem creates them again with callbacks that act on its own manager.
     */
    public static BaseFragment historyFragment;
    public static BaseFragment genreFragment;
    public static BaseFragment albumFragment;
    public static BaseFragment artistFragment;
    public static BaseFragment songFragment;
    public static BaseFragment playlistFragment;
    public static BaseFragment youtubeFragment;
    public static BaseFragment searchFragment;

    public static BaseFragment moreAppFragment;

    /**
     * Kept so the URL callbacks and replaceFragment remove fragments from the same manager the
     * pager uses; it is the one passed to super.
     */
    private final FragmentManager fragmentManager;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        historyFragment = playlistFragment = youtubeFragment = searchFragment = null;
    }

    /**
     * The tab count comes from tabIcons, so a new tab needs an icon there and a case in getItem,
     * or getItem returns null for it.
     */
    @Override
    public int getCount() {
        // The number of tabs
        return tabIcons.length;
    }

    @Override
    public int getPageIconResId(int position) {
        // Position must be 0 to 8; a larger one throws ArrayIndexOutOfBoundsException.
        return tabIcons[position];
    }

    @Override
    public Fragment getItem(int i) {
        BaseFragment fragment = null;
        switch (i) {
            case 0:
                // Created once per adapter. After a URL is picked this field holds the detail
                // fragment, so later calls return that instead.
                if (historyFragment == null)
                    historyFragment = HistoryFragment.newInstance(2, new UrlCallback() {
                        @Override
                        public void onUrlSelected(String url) {
                            fragmentManager.beginTransaction().remove(historyFragment).commit();
                            historyFragment = LibraryDetailFragment.newInstance(2, url);
                            historyFragment.setDetailMode(true);
                            notifyDataSetChanged();
                        }
                    });
                fragment = historyFragment;
                break;
            case 1:
                // Tabs 1, 2, 3, 7 and 8 have no detail mode: each call builds a new fragment and
                // overwrites its static field, which tracks only the latest one.
                genreFragment = GenreFragment.newInstance(7);
                fragment = genreFragment;
                break;
            case 2:
                songFragment = SongFragment.newInstance(20);
                fragment = songFragment;
                break;
            case 3:
                artistFragment = ArtistFragment.newInstance(11);
                fragment = artistFragment;
                break;
            case 4:
                if (playlistFragment == null)
                    playlistFragment = PlaylistFragment.newInstance(25, new UrlCallback() {
                        @Override
                        public void onUrlSelected(String url) {
                            // Removal comes first because the pager looks up a position's fragment
                            // in the manager before calling getItem, so an old fragment left there
                            // would come back instead of the detail fragment.
                            fragmentManager.beginTransaction().remove(playlistFragment).commit();
                            // The callback reads and writes the static field, not a captured
                            // local, so after the swap getItem and getItemPosition both see the
                            // detail fragment.
                            playlistFragment = MusicDetailFragment.newInstance(25, url);
                            playlistFragment.setDetailMode(true);
                            // Makes the pager ask getItemPosition about each attached fragment;
                            // the old PlaylistFragment now answers POSITION_NONE.
                            notifyDataSetChanged();
                        }
                    });
                fragment = playlistFragment;
                break;
            case 5:
                if (youtubeFragment == null)
                    youtubeFragment = YoutubeFragment.newInstance(15, new UrlCallback() {
                        @Override
                        public void onUrlSelected(String url) {
                            fragmentManager.beginTransaction().remove(youtubeFragment).commit();
                            youtubeFragment = LibrarySongsFragment.newInstance(15, url);
                            youtubeFragment.setDetailMode(true);
                            notifyDataSetChanged();
                        }
                    });
                fragment = youtubeFragment;
                break;
            case 6:
                if (searchFragment == null)
                    searchFragment = new SearchFragment(new UrlCallback() {
                        @Override
                        public void onUrlSelected(String url) {
                            fragmentManager.beginTransaction().remove(searchFragment).commit();
                            searchFragment = LibraryFragment.newInstance(33, url);
                            searchFragment.setDetailMode(true);
                            notifyDataSetChanged();
                        }
                    });
                fragment = searchFragment;
                break;
            case 7:
                albumFragment = AlbumFragment.newInstance(14);
                fragment = albumFragment;
                break;
            case 8:
                moreAppFragment = new MoreAppFragment();
                fragment = moreAppFragment;
                break;

        }

        // Null for any index outside 0 to 8.
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // A list fragment is dropped only once its field holds the matching detail type; for
        // example, after a URL is picked on tab 5 the field is a LibrarySongsFragment, so the
        // attached YoutubeFragment gets POSITION_NONE. The four detail types are dropped on every
        // data change, which is how replaceFragment takes a detail page down. Everything else
        // keeps its place.
        if ((object instanceof YoutubeFragment && youtubeFragment instanceof LibrarySongsFragment)
                || (object instanceof HistoryFragment && historyFragment instanceof LibraryDetailFragment)
                || (object instanceof PlaylistFragment && playlistFragment instanceof MusicDetailFragment)
                || (object instanceof SearchFragment && searchFragment instanceof LibraryFragment)
                || (object instanceof LibrarySongsFragment)
                || (object instanceof LibraryDetailFragment)
                || (object instanceof MusicDetailFragment)
                || object instanceof LibraryFragment)
            return POSITION_NONE;
        else
            return POSITION_UNCHANGED;
    }

    /**
     * Returns a tab to a fresh list fragment. f, the fragment being replaced, is removed from the
     * manager, the static field gets a new list fragment, and notifyDataSetChanged makes the pager
     * drop the detail fragment and fetch the new one. Only positions 0, 4, 5 and 6 do anything;
     * any other position leaves f in place.
     */
    public void replaceFragment(BaseFragment f, int position) {
        switch (position) {
            case 0:
                fragmentManager.beginTransaction().remove(f).commit();
                // This callback must mirror the one getItem installs for tab 0, so the list can
                // switch to detail again after coming back.
                historyFragment = HistoryFragment.newInstance(2, new UrlCallback() {
                    @Override
                    public void onUrlSelected(String url) {
                        fragmentManager.beginTransaction().remove(historyFragment).commit();
                        historyFragment = LibraryDetailFragment.newInstance(2, url);
                        historyFragment.setDetailMode(true);
                        notifyDataSetChanged();
                    }
                });

                // Called after the field is reset, so getItem, asked again for this position,
                // returns the new list fragment rather than the removed detail one.
                notifyDataSetChanged();
                break;
            case 4:
                fragmentManager.beginTransaction().remove(f).commit();
                playlistFragment = PlaylistFragment.newInstance(25, new UrlCallback() {
                    @Override
                    public void onUrlSelected(String url) {
                        fragmentManager.beginTransaction().remove(playlistFragment).commit();
                        playlistFragment = MusicDetailFragment.newInstance(25, url);
                        playlistFragment.setDetailMode(true);
                        notifyDataSetChanged();
                    }
                });
                notifyDataSetChanged();
                break;
            case 5:
                fragmentManager.beginTransaction().remove(f).commit();
                youtubeFragment = YoutubeFragment.newInstance(15, new UrlCallback() {
                    @Override
                    public void onUrlSelected(String url) {
                        fragmentManager.beginTransaction().remove(youtubeFragment).commit();
                        youtubeFragment = LibrarySongsFragment.newInstance(15, url);
                        youtubeFragment.setDetailMode(true);
                        notifyDataSetChanged();
                    }
                });
                notifyDataSetChanged();
                break;
            case 6:
                fragmentManager.beginTransaction().remove(f).commit();
                searchFragment = SearchFragment.newInstance(new UrlCallback() {
                    @Override
                    public void onUrlSelected(String url) {
                        fragmentManager.beginTransaction().remove(searchFragment).commit();
                        searchFragment = LibraryFragment.newInstance(33, url);
                        searchFragment.setDetailMode(true);
                        notifyDataSetChanged();
                    }
                });
                notifyDataSetChanged();
                break;
        }
    }
}
