/*
 * Serves a fixed list of fragments as ViewPager pages, with titles taken from a parallel list of
 * the same order.
 */
package com.prisario.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prisario.music.activity.base.BaseFragment;

import java.util.List;

public class MusicPagerAdapter  extends FragmentPagerAdapter {
    private List<String> titles ;
    private List<BaseFragment> fragments ;


    public MusicPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.titles = titles ;
        this.fragments = fragments ;
    }

    @Override
    public Fragment getItem(int position) {
        // Position must be below the fragment count.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles, each page is titled with its fragment's simple class name; with titles,
        // titles.get(position) must match fragments by index.
        return titles == null ? fragments.get(position).getClass().getSimpleName() : titles.get(position) ;
    }
}
