/*
 * Builds the home page: a search bar above a ViewPager of two TabHomepageFragment tabs (types 1
 * and 2), linked to a SlidingTabLayout. onCreateView finds the views and registers on EventBus,
 * then fills the titles and the fragment list before initTab builds the adapter from both. An
 * Integer event of 99 makes both tabs rebuild their lists and fetch again. Tapping search opens
 * SearchActivity and passes the screen positions of the bar and its tip. onDestroy drops the
 * EventBus registration.
 */
package com.dorsarex.music.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.ui.activity.SearchActivity;
import com.dorsarex.music.ui.adapter.LayoutAdapter;
import com.dorsarex.music.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomepageFragment extends BaseFragment implements View.OnClickListener{


    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    /**
     * Public and ordered by tab position. NotifyControl uses Constants.HomePage_PlayLocation as an
     * index into it.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    private LayoutAdapter layoutAdapter;
    /**
     * Only indexes 0 and 1 are filled by addTitle. The remaining four slots stay null.
     */
    private String[] titleString = new String[6];
    /**
     * Both tab instances are kept in fields so the event handler can reach them directly.
     */
    TabHomepageFragment tabHomepageFragment0, 
            tabHomepageFragment1,
            tabHomepageFragment2,
            tabHomepageFragment3,
            tabHomepageFragment4,
            tabHomepageFragment5;
    private RelativeLayout rl_search;
    private LinearLayout ll_search_tip;

    @Override
    protected void initData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_homepage,container,false);

        initView(view);

        addTitle();
        addFragment();

        initTab();

        return view;
    }

    private void initView(View view) {

        // Registration is undone only in onDestroy, so the view can be created again while this
        // fragment is still registered. The check avoids a second register call, which greenrobot
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        rl_search = Utils.findViewsById(view, R.id.homepage_rl_search);
        ll_search_tip = Utils.findViewsById(view, R.id.homepage_ll_search_tip);
        rl_search.setOnClickListener(this);
        
        viewPager = Utils.findViewsById(view, R.id.homepage_vp_pager);
        tabLayout = Utils.findViewsById(view, R.id.homepage_tab);


    }

    final int POSTCODE = 0;

    private void addTitle() {

        titleString[0] = "最热";
        titleString[1] = "最新";
    }

    private void addFragment() {

        // Cleared first so that building the view again replaces the two tabs instead of appending
        // two more.
        fragmentList.clear();

        // Type 1 goes to tab position 0 and type 2 to position 1, matching the titles at
        // titleString[0] and [1].
        tabHomepageFragment0 = TabHomepageFragment.setType(1);
        tabHomepageFragment1 = TabHomepageFragment.setType(2);

        fragmentList.add(tabHomepageFragment0);
        fragmentList.add(tabHomepageFragment1);
    }

    private void initTab() {

        // Built with the child fragment manager, so the tab fragments are managed by this fragment
        // rather than by the activity.
        layoutAdapter = new LayoutAdapter(getChildFragmentManager(), getActivity(), fragmentList, titleString);

        viewPager.setAdapter(layoutAdapter);
        tabLayout.setViewPager(viewPager);

        //设置可以缓存左右两页，这样左右滑动fragment，不会刷新
        viewPager.setOffscreenPageLimit(2);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.homepage_rl_search:

                Intent intent = new Intent(getActivity(),SearchActivity.class);

                int[] location = new int[2];
                // getLocationOnScreen fills a two-element array with the view's x and y in screen
                // pixels, for example [0, 120], and each value goes into its own extra.
                rl_search.getLocationOnScreen(location);
                intent.putExtra("search_view_x",location[0]);
                intent.putExtra("search_view_y",location[1]);

                int[] location_tip = new int[2];
                ll_search_tip.getLocationOnScreen(location_tip);
                intent.putExtra("search_view_tip_x",location_tip[0]);
                intent.putExtra("search_view_tip_y",location_tip[1]);

                startActivity(intent);
                // Passing 0 and 0 turns off the default transition, so SearchActivity appears
                // without the system animation.
                getActivity().overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * EventBus 订阅者事件实现
     * @param num
     */
    public void onEventMainThread(Integer num) {

        // greenrobot EventBus calls onEventMainThread on the main thread for every posted Integer.
        // Only 99 has an effect here.
        switch (num) {

            case 99:


                // Each tab rebuilds its list on the view it already has and requests its data
                // again, tab 0 first, then tab 1.
                tabHomepageFragment0.initRecycleView(tabHomepageFragment0.getView());
                tabHomepageFragment0.getData();
                tabHomepageFragment1.initRecycleView(tabHomepageFragment1.getView());
                tabHomepageFragment1.getData();


                break;
        }

    }

    /**
     * Toggles the play state of the tab at HomePage_PlayLocation. isPlay 1 becomes 2 and the
     * adapter's pending handler messages are removed. isPlay 2 or 0 becomes 1 and messages are
     * sent again. Only the cur_position row is redrawn, and any other isPlay value changes
     * nothing.
     */
    private void NotifyControl(){

        if (Constants.HomePage_PlayLocation!=-1) {

            // The cast holds because addFragment puts only TabHomepageFragment instances in the
            // list. The index must be 0 or 1.
            TabHomepageFragment tabHomepageFragment = (TabHomepageFragment) fragmentList.get(Constants.HomePage_PlayLocation);

            if (tabHomepageFragment.adapter.isPlay ==1){
                tabHomepageFragment.adapter.isPlay=2;
                tabHomepageFragment.adapter.handlerUtils.removeMessages();
                tabHomepageFragment.adapter.notifyItemChanged(tabHomepageFragment.adapter.cur_position);
            }else if(tabHomepageFragment.adapter.isPlay ==2 || tabHomepageFragment.adapter.isPlay ==0){
                tabHomepageFragment.adapter.isPlay=1;
                tabHomepageFragment.adapter.handlerUtils.sendMessages();
                tabHomepageFragment.adapter.notifyItemChanged(tabHomepageFragment.adapter.cur_position);
            }
            
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Counterpart to the guarded register in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
