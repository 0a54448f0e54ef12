package com.dorsarex.music.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Tab 页面的 ViewPager 适配器：页数取自 fragment 列表，标题按下标取自 titles
 * (titles 可以比页数长)。
 */
public class LayoutAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<Fragment> fragmentList;
    private String[] titles;

    public LayoutAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList, String[] titles) {
        super(fm);
        this.context = context;
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
