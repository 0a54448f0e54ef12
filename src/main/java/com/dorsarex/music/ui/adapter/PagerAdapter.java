/*
 * Serves a fixed list of fragments to a ViewPager, with each page position equal to the list index
 * and the page count equal to the list size.
 */
package com.dorsarex.music.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 页面
 */
public class PagerAdapter extends FragmentPagerAdapter {
    /**
     * The list is kept as passed, not copied, so later changes to it change what getItem and
     * getCount return.
     */
    private final List<Fragment> mFragments;

    public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
