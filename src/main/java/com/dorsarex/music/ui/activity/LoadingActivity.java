/*
 * Starts and binds the two playback services, then chooses the first screen: the guide pages on a
 * first install, or MainActivity once a PlayerService is available. The install flag is read
 * before the services start, so on a first install the binding runs while the guide is showing.
 * startMain is reached by one of two routes. It runs straight from onCreate when AppCache already
 * holds a service, or later from the player connection callback after the bind completes.
 */
package com.dorsarex.music.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.service.PlayerService;
import com.dorsarex.music.ui.adapter.PagerAdapter;
import com.dorsarex.music.ui.fragment.GuideFragment;
import com.dorsarex.music.utils.AppCache;
import com.dorsarex.music.utils.SharedDataTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：启动并绑定播放服务（PlayerService 存入 AppCache，MusicPlayService 的控制接口给
 * MyApplication.music），首次安装显示引导页，否则在播放服务绑定后进入首页。
 * 两个服务都经 Application 绑定，本页结束后仍保持绑定。
 */
public class LoadingActivity extends FragmentActivity {
    private ViewPager vp_guide;
    /**
     * Read from SharedDataTool under "isNotFirstInstall" with default false, so a missing key
     * counts as a first install; this class only reads it.
     */
    private boolean isNotFirstInstall;

    /**
     * The service is stored in AppCache before navigating, so the next screen can already find it
     * there.
     */
    private final ServiceConnection mPlayServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppCache.setPlayService(((PlayerService.PlayBinder) service).getService());
            Log.i("hong-loading", "PlayerService 已绑定");
            // Because the binding belongs to the application context, this callback can also
            // arrive after the activity has finished; the isFinishing check keeps that case from
            // opening MainActivity a second time.
            if (isNotFirstInstall && !isFinishing()) {
                startMain();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the cache makes startServices bind again the next time this screen is
            // created.
            AppCache.setPlayService(null);
        }
    };

    private final ServiceConnection mMusicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast directly, so MusicPlayService must return an object implementing
            // MusicControlListener from onBind. Navigation does not wait for this connection.
            MyApplication.getInstance().music = (MusicPlayService.MusicControlListener) service;
            Log.i("hong-loading", "MusicPlayService 已绑定");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MyApplication.getInstance().music = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        vp_guide = (ViewPager) findViewById(R.id.loading_vp_guide);
        isNotFirstInstall = SharedDataTool.getBoolean(this, "isNotFirstInstall", false);

        // Services are started before the branch so they are bound whichever screen comes next.
        startServices();

        if (!isNotFirstInstall) {
            showGuide();
        } else if (AppCache.getPlayService() != null) {
            startMain();
        }
    }

    private void startServices() {
        Context app = getApplicationContext();
        // startService before bindService keeps each service running after it is unbound. The null
        // checks skip both steps when an earlier launch in the same process already connected.
        if (AppCache.getPlayService() == null) {
            Intent playIntent = new Intent(app, PlayerService.class);
            app.startService(playIntent);
            app.bindService(playIntent, mPlayServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (MyApplication.getInstance().music == null) {
            Intent musicIntent = new Intent(app, MusicPlayService.class);
            musicIntent.putExtra("path", "初始化,不播放");
            app.startService(musicIntent);
            app.bindService(musicIntent, mMusicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 首次安装：引导页，最后一页的按钮（GuideFragment）进入首页
     */
    private void showGuide() {
        // One page per image; the order added is the swipe order.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(GuideFragment.setType(R.mipmap.loading1));
        fragments.add(GuideFragment.setType(R.mipmap.loading2));
        fragments.add(GuideFragment.setType(R.mipmap.loading3));
        vp_guide.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments));
        vp_guide.setVisibility(View.VISIBLE);
    }

    private void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }
}
