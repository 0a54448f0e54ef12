/*
 * Adds tab titles to the fragment pager: pages come from PagerAdapter's fragment list, and titles
 * are looked up by page position.
 */
package com.dorsarex.music.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Tab 页面的 ViewPager 适配器：页数取自 fragment 列表，标题按下标取自 titles
 * (titles 可以比页数长)。
 */
public class LayoutAdapter extends PagerAdapter {

    private String[] titles;

    public LayoutAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList, String[] titles) {
        super(fm, fragmentList);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least getCount entries; a shorter array throws
        // ArrayIndexOutOfBoundsException here.
        return titles[position];
    }
}
