/*
 * Settings screen offering three actions: clearing the app cache, toggling continuous playback and
 * logging out. Continuous playback is the static RingTypeConstants.isLoopPlay flag, so a toggle
 * here is seen by any code that reads that flag. The switch icon is redrawn from the flag both at
 * setup and on each click. Logout asks for confirmation in a dialog, then clears the saved user,
 * posts two EventBus events and finishes the current activity.
 */
package com.dorsarex.music.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.constant.RingTypeConstants;
import com.dorsarex.music.utils.AppManager;
import com.dorsarex.music.utils.CleanMessageUtil;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.UmengUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.MyAlertDialog;

import de.greenrobot.event.EventBus;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView Top_Tv_title;
    private TextView tv_logout;
    private RelativeLayout rl_cleancache;
    private RelativeLayout rl_continuousplay_switch;
    private ImageView iv_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void findViewByIDS() {
        Top_Tv_title = Utils.findViewsById(SettingActivity.this,
                R.id.top_tv_title);
        Top_Tv_title.setText("设置");

        rl_cleancache = Utils.findViewsById(
                SettingActivity.this, R.id.setting_rl_cleancache);
        rl_continuousplay_switch = Utils.findViewsById(
                SettingActivity.this, R.id.setting_rl_continuousplay_switch);
        tv_logout = Utils.findViewsById(
                SettingActivity.this, R.id.setting_tv_logout);
        iv_switch = Utils.findViewsById(
                SettingActivity.this, R.id.setting_iv_switch);

        rl_cleancache.setOnClickListener(this);
        rl_continuousplay_switch.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        // The icon mirrors the flag at setup time, with sz_kg_icon_03 for on and sz_kg2_icon_03
        // for off, the same pairing that onClick uses.
        if (RingTypeConstants.isLoopPlay) {// 连续播放
            iv_switch.setImageResource(R.drawable.sz_kg_icon_03);
        } else {
            iv_switch.setImageResource(R.drawable.sz_kg2_icon_03);
        }
        // With no logged-in user the logout entry is removed from the layout (GONE), so its click
        // handler cannot be reached.
        if (loginuser == null) {
            tv_logout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_rl_cleancache: {//缓存
                // Any exception from clearing is printed and swallowed, so the screen stays open
                // and no message is shown either way.
                try {
                    CleanMessageUtil.clearAllCache(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.setting_rl_continuousplay_switch: {//连续播放开关
                // Flips the shared flag and keeps the icon and toast in step with the new value.
                // For example, when the flag is false it becomes true, the on icon is drawn and
                // the opened toast appears.
                if (!RingTypeConstants.isLoopPlay) {
                    RingTypeConstants.isLoopPlay = true;
                    iv_switch.setImageResource(R.drawable.sz_kg_icon_03);
                    ToastUtils.shortToast(mContext, "连续播放已打开");
                } else {
                    RingTypeConstants.isLoopPlay = false;
                    iv_switch.setImageResource(R.drawable.sz_kg2_icon_03);
                    ToastUtils.shortToast(mContext, "连续播放已关闭");
                }
            }
            break;
            case R.id.setting_tv_logout: {// 退出登录
                logoutDialog();
            }
            break;
            default:
                break;
        }
    }

    // 设置退出对话框
    private void logoutDialog()
    {
        // The cancel listener runs no code of its own; all logout work sits in the confirm
        // listener.
        MyAlertDialog alertDialog = new MyAlertDialog(this);
        alertDialog
                .builder()
                .setTitle("退出提示")
                .setMsg("是否要退出登录？")
                .setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {

                    }

                })
                .setPositiveButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // User info is stored as null before the events are posted, so any
                        // subscriber that reads the stored user while handling them already finds
                        // none.
                        MyApplication.getInstance().saveUserInfo(null);
                        UmengUtils.onLogout();

                        // Two separate posts reach different subscribers: the Integer 545 goes to
                        // Integer handlers and the string goes to String handlers on the default
                        // bus.
                        EventBus.getDefault().post(545);

                        EventBus.getDefault().post("退出登录成功-刷新歌曲列表");

                        AppManager.getInstance().finishActivity();


                    }
                })
        .show();
    }
}
