/*
 * Screen for picking a phone ringtone of the kind named by the intent's "type" extra, using the
 * RingtoneManager values for call, message or alarm. It shows two ViewPager tabs: a
 * TabSettingRingFragment of type 0 for hottest ringtones and one built with that same Type for the
 * system tones. Type drives both the title and the second fragment, so it must be read before
 * either is set up. Integer EventBus events adjust the adapters' isPlay values and the shared
 * player, and every exit goes through finishActivity so previews on both tabs are stopped.
 */
package com.dorsarex.music.ui.activity;

import android.media.RingtoneManager;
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
import com.dorsarex.music.ui.fragment.TabSettingRingFragment;
import com.dorsarex.music.utils.HandlerUtils;
import com.dorsarex.music.utils.MusicPlayerUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 设置铃声
 */
public class SettingRingActivity extends BaseActivity {
    private TextView Top_Tv_title;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragmentList;
    private String[] titleString = new String[2];
    private LayoutAdapter layoutAdapter;
    private SlidingTabLayout tabLayout;
    private TabSettingRingFragment tabSettingRingFragment0;
    private TabSettingRingFragment tabSettingRingFragment1;

    /**
     * Defaults to 0 when the extra is missing. In that case none of the title branches match and
     * the second tab is built with type 0, the same as the hot tab.
     */
    private int Type;           //传递参数1 来电   2  短信   4  闹钟

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingphonering);
        addTitle();
        addFragment();
        initTab();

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
    protected void findViewByIDS() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Top_Tv_title = Utils.findViewsById(SettingRingActivity.this,
                R.id.top_tv_title);

        // RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are 1, 2 and 4, which
        // matches the field comment. Any other value leaves the title at its layout text.
        if (Type == RingtoneManager.TYPE_RINGTONE) {
            Top_Tv_title.setText("设置来电铃声");
        } else if (Type == RingtoneManager.TYPE_NOTIFICATION) {
            Top_Tv_title.setText("设置短信铃声");
        } else if (Type == RingtoneManager.TYPE_ALARM) {
            Top_Tv_title.setText("设置闹钟铃声");
        }

        viewPager = (ViewPager) Utils
                .findViewsById(SettingRingActivity.this, R.id.settingring_vp_pager);
        tabLayout = (SlidingTabLayout) Utils
                .findViewsById(SettingRingActivity.this, R.id.settingring_tab);
    }

    @Override
    protected void initData() {
        // getIntExtra yields 0 when the extra is absent; both the title and the second fragment
        // take whatever is stored here.
        Type = getIntent().getIntExtra("type", 0);
    }

    private void addTitle() {
        titleString[0] = "最热铃声";
        titleString[1] = "系统自带";
    }

    private void addFragment() {
        fragmentList = new ArrayList<>();
        tabSettingRingFragment0 = TabSettingRingFragment.setType(0);//传递参数0 代表 最热铃声
        // The second tab receives the caller's Type unchanged, so its list kind follows the intent
        // rather than a fixed value.
        tabSettingRingFragment1 = TabSettingRingFragment.setType(Type);//系统自带铃声

        fragmentList.add(tabSettingRingFragment0);
        fragmentList.add(tabSettingRingFragment1);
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
        // screen closes with no cleanup.
        if (tabSettingRingFragment0.adapter.isPlay == -2
                && Constants.HomePage_PlayLocation != -1) {
            this.finish();
        } else {
            if (tabSettingRingFragment0.adapter.isPlay != -2
                    && Constants.PLAY_STATE == 0
                    && tabSettingRingFragment0.adapter.downUrl != null) {
                tabSettingRingFragment0.adapter.downloadManager.
                        remove(tabSettingRingFragment0.adapter.down_Id);//试听停止,删除其相关下载
            }
            // Unlike the tab-by-tab choice elsewhere, the hot tab is reset whenever its
            // handlerUtils exists, and the system tab is reset on its own through
            // MusicPlayerUtils.onReset, so one exit can clean both tabs.
            if (tabSettingRingFragment0.adapter.handlerUtils != null) {
                MusicPlayService.player.reset();
                tabSettingRingFragment0.adapter.handlerUtils.removeMessages();
                HandlerUtils.setCur_progress(-1);
                EventBus.getDefault().post(Constants.NotifySearchFinish);
            }
            if (tabSettingRingFragment1.adapter_system.isPlay != -1) {
                MusicPlayerUtils.onReset();
            }
            this.finish();
        }

    }

    /**
     * Called on the main thread for every posted Integer; values without a case fall through to
     * default and are ignored.
     */
    public void onEventMainThread(Integer event) {
        switch (event) {
            case Constants.ChangeSetRingUI: {//最热铃声 与 已播放其他项目停止 发生冲突
                if (tabSettingRingFragment0.adapter.isPlay != -2) {
                    // Worked case: when the hot preview is active and PLAY_STATE is 0, isPlay
                    // becomes 6 and the pending download is removed. Otherwise isPlay becomes 5,
                    // the player is reset and a toast is shown. Only the row at cur_position is
                    // redrawn.
                    if (Constants.PLAY_STATE == 0) {
                        tabSettingRingFragment0.adapter.isPlay = 6;
                        tabSettingRingFragment0.adapter.downloadManager.remove(
                                tabSettingRingFragment0.adapter.down_Id);//试听停止,删除其相关下载
                        tabSettingRingFragment0.adapter.notifyItemChanged(
                                tabSettingRingFragment0.adapter.cur_position);
                        Log.i("hong-download", " 刷新+" + tabSettingRingFragment0.adapter.down_Id);
                    } else {
                        tabSettingRingFragment0.adapter.isPlay = 5;
                        tabSettingRingFragment0.adapter.notifyItemChanged(
                                tabSettingRingFragment0.adapter.cur_position);
                        MusicPlayService.player.reset();
                        ToastUtils.shortToast(SettingRingActivity.this, "最热铃声正在播放");
                    }
                }
            }
            break;
            case Constants.ChangeSystemRingUI: {//系统铃声 与 已播放其他项目停止 发生冲突
                // A system row counts as active when isPlay is not -1; it is set to 3 and the
                // shared player is reset, but no download exists to cancel.
                if (tabSettingRingFragment1.adapter_system.isPlay != -1) {
                    tabSettingRingFragment1.adapter_system.isPlay = 3;
                    tabSettingRingFragment1.adapter_system.
                            notifyItemChanged(tabSettingRingFragment1.adapter_system.cur_position);
                    MusicPlayService.player.reset();
                    ToastUtils.shortToast(SettingRingActivity.this, "系统铃声正在播放");
                }
            }
            break;
            case Constants.NotifyControl: {//通知前台切换界面
                NotifyControl();
            }
            break;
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
        // This screen chooses the tab by SetSystemRing_PlayLocation, not SetCaiLing_PlayLocation.
        // On the hot tab, 1 goes to 2 and progress stops, while 2 or 0 goes to 1 and progress
        // restarts. On the system tab every value other than 1 becomes 1.
        if (Constants.SetSystemRing_PlayLocation == 0) {//最热铃声
            if (tabSettingRingFragment0.adapter.isPlay == 1) {
                tabSettingRingFragment0.adapter.isPlay = 2;
                tabSettingRingFragment0.adapter.handlerUtils.removeMessages();
                tabSettingRingFragment0.adapter.notifyItemChanged(tabSettingRingFragment0.adapter.cur_position);
            } else if (tabSettingRingFragment0.adapter.isPlay == 2
                    || tabSettingRingFragment0.adapter.isPlay == 0) {
                tabSettingRingFragment0.adapter.isPlay = 1;
                tabSettingRingFragment0.adapter.handlerUtils.sendMessages();
                tabSettingRingFragment0.adapter.notifyItemChanged(tabSettingRingFragment0.adapter.cur_position);
            }
            ToastUtils.shortToast(SettingRingActivity.this, "Constants.SetSystemRing_PlayLocation == 0");
        } else if (Constants.SetSystemRing_PlayLocation == 1) {//系统铃声
            if (tabSettingRingFragment1.adapter_system.isPlay == 1) {
                tabSettingRingFragment1.adapter_system.isPlay = 2;
                tabSettingRingFragment1.adapter_system.notifyItemChanged(tabSettingRingFragment1.adapter_system.cur_position);
            } else {
                tabSettingRingFragment1.adapter_system.isPlay = 1;
                tabSettingRingFragment1.adapter_system.notifyItemChanged(tabSettingRingFragment1.adapter_system.cur_position);
            }
            ToastUtils.shortToast(SettingRingActivity.this, "Constants.SetSystemRing_PlayLocation == 1");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the guarded register from findViewByIDS, so the bus stops delivering events to
        // this activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same cleanup route as the title bar's back button.
        finishActivity();
    }
}
