/*
 * Screen for setting a ringback tone, shown as two ViewPager tabs: a TabSettingCaiLingFragment of
 * type 1 for hottest ringtones and one of type 2 for the ringback list. onCreate fills the titles
 * and fragments, then binds them through LayoutAdapter and SlidingTabLayout using the pager and
 * tab views that findViewByIDS looks up. Integer EventBus events rewrite the fragment adapters'
 * isPlay values, redraw the current row and reset the shared MusicPlayService player. Each exit
 * path (back key, back button or the FinishAPP event) goes through finishActivity, so a running
 * preview is stopped first.
 */
package com.dorsarex.music.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.ui.adapter.LayoutAdapter;
import com.dorsarex.music.ui.fragment.TabSettingCaiLingFragment;
import com.dorsarex.music.utils.HandlerUtils;
import com.dorsarex.music.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 设置彩铃
 */
public class SettingCaiLingActivity extends BaseActivity {
    private TextView Top_Tv_title;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragmentList;
    private String[] titleString = new String[2];
    private LayoutAdapter layoutAdapter;
    private SlidingTabLayout tabLayout;
    private TabSettingCaiLingFragment tabSettingCaiLingFragment0;
    private TabSettingCaiLingFragment tabSettingCaiLingFragment1;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingcailing);
        addTitle();
        addFragment();
        initTab();
    }

    @Override
    protected void findViewByIDS() {
        // The guard keeps a repeated call from registering twice, which EventBus rejects with an
        // exception; onDestroy undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Top_Tv_title = Utils.findViewsById(SettingCaiLingActivity.this,
                R.id.top_tv_title);
        Top_Tv_title.setText("设置彩铃");
        viewPager = (ViewPager) Utils
                .findViewsById(SettingCaiLingActivity.this, R.id.settingcailing_vp_pager);
        tabLayout = (SlidingTabLayout) Utils
                .findViewsById(SettingCaiLingActivity.this, R.id.settingcailing_tab);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("hong-viewpager", "从" + (position - 1) + "滑动到"
                        + position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
    }

    private void addTitle() {
        titleString[0] = "最热铃声";
        titleString[1] = "彩铃列表";
    }

    private void addFragment() {
        fragmentList = new ArrayList<>();
        // Both fragments are kept in fields because finishActivity, onEventMainThread and
        // NotifyControl reach straight into their adapters.
        tabSettingCaiLingFragment0 = TabSettingCaiLingFragment.setType(1);//传递参数1 代表 最热铃声
        tabSettingCaiLingFragment1 = TabSettingCaiLingFragment.setType(2);//传递参数2 代表 彩铃列表

        fragmentList.add(tabSettingCaiLingFragment0);
        fragmentList.add(tabSettingCaiLingFragment1);
    }

    private void initTab() {
        layoutAdapter = new LayoutAdapter(getSupportFragmentManager(),
                this, fragmentList, titleString);
        viewPager.setAdapter(layoutAdapter);
        tabLayout.setViewPager(viewPager, titleString, this, fragmentList);
        viewPager.setOffscreenPageLimit(2);// 默认是1
    }


    @Override
    public void backClick(View view) {
        finishActivity();
    }

    /*停止试听后退出*/
    private void finishActivity() {
        // Fast path: when the hot tab's isPlay is -2 and HomePage_PlayLocation is not -1, the
        // screen closes without touching the player or downloads. Any other combination runs the
        // cleanup below before finish.
        if (tabSettingCaiLingFragment0.adapter.isPlay == -2
                && Constants.HomePage_PlayLocation != -1) {
            this.finish();
        } else {
            // Download cleanup and player cleanup are separate checks. The first depends on
            // PLAY_STATE and downUrl, the second on which tab SetCaiLing_PlayLocation names, so
            // both can run on the same exit.
            if (tabSettingCaiLingFragment0.adapter.isPlay != -2
                    && Constants.PLAY_STATE == 0
                    && tabSettingCaiLingFragment0.adapter.downUrl != null) {
                tabSettingCaiLingFragment0.adapter.downloadManager.
                        remove(tabSettingCaiLingFragment0.adapter.down_Id);//试听停止,删除其相关下载
            }
            // For the hot tab the reset runs only if its adapter has a handlerUtils. It resets the
            // player, cancels progress messages, stores -1 as the progress and posts
            // NotifySearchFinish for other subscribers.
            if (Constants.SetCaiLing_PlayLocation == 0) {//最热铃声
                if (tabSettingCaiLingFragment0.adapter.handlerUtils != null) {
                    MusicPlayService.player.reset();
                    tabSettingCaiLingFragment0.adapter.handlerUtils.removeMessages();
                    HandlerUtils.setCur_progress(-1);
                    EventBus.getDefault().post(Constants.NotifySearchFinish);
                }
            } else if (Constants.SetCaiLing_PlayLocation == 1) {//彩铃列表
                // The ringback tab has no progress handler to cancel; its player is reset whenever
                // its adapter's isPlay differs from -1.
                if (tabSettingCaiLingFragment1.adapter_cailing.isPlay != -1) {
                    MusicPlayService.player.reset();
                    EventBus.getDefault().post(Constants.NotifySearchFinish);
                }
            }
            this.finish();
        }

    }

    /**
     * EventBus delivers every posted Integer here on the main thread, so these writes to adapter
     * fields happen on the UI thread. Integers without a case are ignored.
     */
    public void onEventMainThread(Integer event) {
        switch (event) {
            case Constants.ChangeSetRingUI: {//最热铃声 与 已播放其他项目停止 发生冲突
                if (tabSettingCaiLingFragment0.adapter.isPlay != -2) {
                    // Worked case: with the hot preview active and PLAY_STATE 0, isPlay becomes 6
                    // and the preview's download is removed; with any other PLAY_STATE, isPlay
                    // becomes 5 and the player is reset instead. In both cases only the row at
                    // cur_position is redrawn.
                    if (Constants.PLAY_STATE == 0) {
                        tabSettingCaiLingFragment0.adapter.isPlay = 6;
                        tabSettingCaiLingFragment0.adapter.downloadManager.remove(
                                tabSettingCaiLingFragment0.adapter.down_Id);//试听停止,删除其相关下载
                        tabSettingCaiLingFragment0.adapter.notifyItemChanged(
                                tabSettingCaiLingFragment0.adapter.cur_position);
                        Log.i("hong-download", " 刷新+" + tabSettingCaiLingFragment0.adapter.down_Id);
                    } else {
                        tabSettingCaiLingFragment0.adapter.isPlay = 5;
                        tabSettingCaiLingFragment0.adapter.notifyItemChanged(
                                tabSettingCaiLingFragment0.adapter.cur_position);
                        MusicPlayService.player.reset();
                    }
                }
            }
            break;
            case Constants.ChangeCailingUI: {//彩铃列表 与 已播放其他项目停止 发生冲突
                // Unlike the hot tab there is no download to cancel here; only the value 3, the
                // row redraw and the player reset are applied.
                if (tabSettingCaiLingFragment1.adapter_cailing.isPlay != -1) {
                    tabSettingCaiLingFragment1.adapter_cailing.isPlay = 3;
                    tabSettingCaiLingFragment1.adapter_cailing.
                            notifyItemChanged(tabSettingCaiLingFragment1.adapter_cailing.cur_position);
                    MusicPlayService.player.reset();
                }
            }
            break;
            case Constants.NotifyControl: {//通知前台切换界面
                NotifyControl();
            }
            break;
            // FinishAPP uses the same cleanup path as the back key, so an app-wide exit also stops
            // any preview started on this screen.
            case Constants.FinishAPP: {//退出
                finishActivity();
            }
            break;
            default:
                break;
        }
    }


    /**
     * 通知前台切换界面
     */
    private void NotifyControl() {
        // Toggles the active row between isPlay 1 and 2 in the tab named by
        // SetCaiLing_PlayLocation. On the hot tab, 1 goes to 2 and progress messages stop, while 2
        // or 0 goes to 1 and they restart; any other value is left alone. On the ringback tab
        // every value other than 1 becomes 1.
        if (Constants.SetCaiLing_PlayLocation == 0) {//最热铃声
            if (tabSettingCaiLingFragment0.adapter.isPlay == 1) {
                tabSettingCaiLingFragment0.adapter.isPlay = 2;
                tabSettingCaiLingFragment0.adapter.handlerUtils.removeMessages();
                tabSettingCaiLingFragment0.adapter.notifyItemChanged(tabSettingCaiLingFragment0.adapter.cur_position);
            } else if (tabSettingCaiLingFragment0.adapter.isPlay == 2
                    || tabSettingCaiLingFragment0.adapter.isPlay == 0) {
                tabSettingCaiLingFragment0.adapter.isPlay = 1;
                tabSettingCaiLingFragment0.adapter.handlerUtils.sendMessages();
                tabSettingCaiLingFragment0.adapter.notifyItemChanged(tabSettingCaiLingFragment0.adapter.cur_position);
            }
        } else if (Constants.SetCaiLing_PlayLocation == 1) {//彩铃列表
            if (tabSettingCaiLingFragment1.adapter_cailing.isPlay == 1) {
                tabSettingCaiLingFragment1.adapter_cailing.isPlay = 2;
                tabSettingCaiLingFragment1.adapter_cailing.notifyItemChanged(tabSettingCaiLingFragment1.adapter_cailing.cur_position);
            } else {
                tabSettingCaiLingFragment1.adapter_cailing.isPlay = 1;
                tabSettingCaiLingFragment1.adapter_cailing.notifyItemChanged(tabSettingCaiLingFragment1.adapter_cailing.cur_position);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in findViewByIDS, so the bus stops delivering events to
        // this finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finishActivity instead of super, so any preview is cleaned up
        // before the screen closes.
        finishActivity();
    }
}
