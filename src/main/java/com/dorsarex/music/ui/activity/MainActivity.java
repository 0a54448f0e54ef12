/*
 * Runs the app's main screen: a three-page pager with a bottom tab bar and a mini player bar that
 * mirrors the play service. onCreate checks permissions, then starts the CMM SDK setup either at
 * once or after the permissions screen returns granted to onActivityResult. The setup runs on a
 * background thread and hands its result code back through handler_music into Constants. Player
 * changes arrive two ways, through the OnPlayerEventListener callbacks set in onResume and through
 * EventBus onEvent methods registered in findViewByIDS, and both update the same play-bar views.
 * Tab icons, tab texts and pages all share the indexes 0 to 2.
 */
package com.dorsarex.music.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.listener.OnPlayerEventListener;
import com.dorsarex.music.permission.PermissionsActivity;
import com.dorsarex.music.permission.PermissionsChecker;
import com.dorsarex.music.ui.adapter.PagerAdapter;
import com.dorsarex.music.ui.fragment.BoxAlbumFragment;
import com.dorsarex.music.ui.fragment.HomepageFragment;
import com.dorsarex.music.ui.fragment.MineFragment;
import com.dorsarex.music.utils.StatusBarUtil;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Receives both player-service callbacks and EventBus events, so the play bar can be refreshed
 * from either source; any permission missing from PERMISSIONS sends the user to the permissions
 * screen.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnPlayerEventListener{
    //需要的权限数组
    static final String[] PERMISSIONS =
            new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.SEND_SMS,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Index 0 must stay a BoxAlbumFragment, because showPlayBar casts mFragment.get(0) to that
     * type.
     */
    public List<Fragment> mFragment;
    /**
     * Hidden until a PLAY event arrives or onChangePlayBarData finds the service playing or
     * pausing.
     */
    private View play_bar;
    /**
     * 底部图标
     */
    //顺序：首页，音乐管家，我的
    private int[] bom_pic_default = new int[]{R.drawable.icon3_90, R.drawable.icon2_90, R.drawable.icon1_90};
    /**
     * Both icon arrays are read by index in setSelect and resetImg, so each needs one entry per
     * tab, in the same order as bomIvList.
     */
    private int[] bom_pic_pressed = new int[]{R.drawable.icon3_96, R.drawable.icon2_96, R.drawable.icon1_96};
    /**
     * 底部图标集合
     */
    private List<ImageView> bomIvList;
    /**
     * 底部图标 文字集合
     */
    private List<TextView> textList;
    /**
     * 底部图标 *
     */
    private ImageView iv_bottom01;
    private ImageView iv_bottom02;
    private ImageView iv_bottom04;

    /**
     * 底部图标 文字
     */
    private TextView tv_bottom01;
    private TextView tv_bottom02;
    private TextView tv_bottom04;
    private ImageView iv_play_bar_next;
    private ImageView iv_play_bar_prev;
    private ImageView iv_play_bar_collect;
    private ImageView iv_play_bar_pic;
    private ObjectAnimator icon_anim;//封面旋转动画，同一时间只保留一个
    /**
     * Serves as both the play/pause button and the progress ring: status Starting or End picks the
     * icon, and setMax/setProgress draw the ring.
     */
    private DownProgressView iv_play_bar_play;
    private String songId;
    private TextView tv_play_bar_song;
    private TextView tv_play_bar_singer;

    /**
     * Set to true by the first back press and cleared two seconds later, so only a second press
     * inside that window exits.
     */
    private boolean isFirstTime;
    //接收传递过来的更新信息，如果有就执行更新
    Boolean update = false;

    /**
     * 权限启动
     */
    private final int REQUEST_CODE = 10;
    private final int MYCOLLECT_NEW = 1;
    private final int MYCOLLECT_DEL = 2;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * 关于初始化和权限申请
     * */
    //启动权限申请页面
    private void startPermissionsActivity() {
        // REQUEST_CODE (10) comes back in onActivityResult, where a PERMISSIONS_GRANTED result
        // starts the SDK setup.
        PermissionsActivity.startActivityForResult((Activity) mContext, REQUEST_CODE, PERMISSIONS);
    }

    /*
     * 接收子线程的运行结果
     */
    Handler handler_music = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 is handled; its obj is the Hashtable that initCmmEnv builds from
            // InitCmmInterface.initCmmEnv.
            switch (msg.what) {
                case 0:
                    @SuppressWarnings("unchecked")
                    Hashtable<String, String> result = (Hashtable<String, String>) msg.obj;
                    Log.i("hong_music", "初始化结果"+" "+"  code="+result.get("code")+"  desc="+result.get("desc"));
                    // Stores only the "code" entry globally; "desc" is just logged.
                    Constants.SDKResultCode.initCmmEnv_code=result.get("code");
                    break;
            }
        }
    };
    /**
     * 查找布局文件
     */
    @Override
    protected void findViewByIDS() {
        // 注册
        if (!EventBus.getDefault().isRegistered(this)) {
            // The guard keeps a repeated call from registering the same subscriber twice.
            EventBus.getDefault().register(this);
        }
        mViewPager = (ViewPager) findViewById(R.id.main_vp);
        //底部图标
        iv_bottom01 = (ImageView) findViewById(R.id.actionBar_iv_bottom1);
        iv_bottom02 = (ImageView) findViewById(R.id.actionBar_iv_bottom2);
        iv_bottom04 = (ImageView) findViewById(R.id.actionBar_iv_bottom4);
        tv_bottom01 = (TextView) findViewById(R.id.actionBar_tv_bottom1);
        tv_bottom02 = (TextView) findViewById(R.id.actionBar_tv_bottom2);
        tv_bottom04 = (TextView) findViewById(R.id.actionBar_tv_bottom4);
        //播放条
        play_bar = Utils.findViewsById(this, R.id.all_play_bar);
        iv_play_bar_next = Utils.findViewsById(this, R.id.iv_play_bar_next);
        iv_play_bar_prev = Utils.findViewsById(this, R.id.iv_play_bar_prev);
        iv_play_bar_collect = Utils.findViewsById(this, R.id.iv_play_bar_collect);
        iv_play_bar_pic = Utils.findViewsById(this, R.id.iv_play_bar_pic);
        iv_play_bar_play = Utils.findViewsById(this, R.id.iv_play_bar_play);
        tv_play_bar_song = Utils.findViewsById(this, R.id.tv_play_bar_title);
        tv_play_bar_singer = Utils.findViewsById(this, R.id.tv_play_bar_artist);
        // Selected state lets a marquee set in the layout scroll long titles and artist names.
        tv_play_bar_song.setSelected(true);
        tv_play_bar_singer.setSelected(true);

        // A tap on the bar itself opens PlayActivity; taps on the buttons inside it go to their
        // own cases in onClick.
        play_bar.setOnClickListener(this);
        iv_play_bar_next.setOnClickListener(this);
        iv_play_bar_prev.setOnClickListener(this);
        iv_play_bar_collect.setOnClickListener(this);
        iv_play_bar_play.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // Missing extra gives false.
        update = getIntent().getBooleanExtra("update",false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the color is set before the window
        // content is built.
        StatusBarUtil.setStatusBarColor(this, R.color.colorTheme);// 修改statusBar的颜色
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Published to Constants so other screens can read the measured width.
        Constants.VmWidth=getVmWidth();

        // Must run before initFragment, whose setSelect(0) reads bomIvList and textList.
        initBottomImageView();//底部图标初始化
        initFragment();//viewpager初始化

        setTransparentBar();//沉浸式状态栏

        //检查权限
        mPermissionsChecker = new PermissionsChecker(this);
        // If even one of the five permissions is missing, SDK setup waits for onActivityResult;
        // otherwise it starts right here, so it runs on only one of the two paths.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }else {
        InitCmmInterface.initSDK(this);
        new Thread(new initCmmEnv()).start();
        }
    }
    /**
     * 设置沉浸式状态栏
     */
    private void setTransparentBar() {
        // 4.4以上修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Applies on API 19 and above only.
            Window window = this.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * List order fixes the tab index: 0 is bottom1, 1 is bottom2, 2 is bottom4.
     */
    private void initBottomImageView() {
        bomIvList = new ArrayList<>();
        bomIvList.add(iv_bottom01);
        bomIvList.add(iv_bottom02);
        bomIvList.add(iv_bottom04);
        textList = new ArrayList<>();
        textList.add(tv_bottom01);
        textList.add(tv_bottom02);
        textList.add(tv_bottom04);
    }

    private void initFragment() {
        //构造适配器
        Fragment mTab01 = new BoxAlbumFragment().newInstance();
        Fragment mTab02 = new HomepageFragment();
        Fragment mTab04 = new MineFragment().newInstance();
        mFragment = new ArrayList<Fragment>();
        mFragment.add(mTab01);
        mFragment.add(mTab02);
        mFragment.add(mTab04);
        mAdapter = new PagerAdapter(getSupportFragmentManager(), mFragment);
        mViewPager.setAdapter(mAdapter);
        // With three pages and a limit of 3, no page is destroyed while switching tabs, so
        // fragment 0's views stay available to showPlayBar.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the tab highlight in step with the page.
                setSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens on the first tab with its icon highlighted.
        setSelect(0);
    }

    /**
     * Resets every tab to its default look, then highlights tab i and moves the pager there; i
     * must be 0 to 2, or the list lookup throws. For example, setSelect(2) shows icon1_96 in the
     * theme color and moves to MineFragment.
     */
    public void setSelect(int i) {
        resetImg();
        bomIvList.get(i).setImageResource(bom_pic_pressed[i]);
        textList.get(i).setTextColor(getResources().getColor(R.color.colorTheme));
        mViewPager.setCurrentItem(i);
    }

    private void resetImg() {
        for (int i = 0; i < bomIvList.size(); i++) {
            bomIvList.get(i).setImageResource(bom_pic_default[i]);
            textList.get(i).setTextColor(getResources().getColor(R.color.colorGray));
        }
    }

    /**
     * Maps the tab views to page indexes: bottom_tab_1 to 0, bottom_tab_2 to 1, bottom_tab_4 to 2;
     * any other id does nothing.
     */
    public void bottomClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_tab_1://首页
                //修改状态栏字体为黑色最好
                StatusBarUtil.StatusBarDarkMode(this, StatusBarUtil.StatusBarLightMode(this));
                // The nested status-bar call runs first for each tab, then the page switch.
                setSelect(0);
                break;
            case R.id.bottom_tab_2://音乐管家
                StatusBarUtil.StatusBarDarkMode(this, StatusBarUtil.StatusBarLightMode(this));
                setSelect(1);
                break;
            case R.id.bottom_tab_4://我的
                StatusBarUtil.StatusBarDarkMode(this, StatusBarUtil.StatusBarLightMode(this));
                setSelect(2);
                break;
            default:
                break;
        }
    }

    /**
     * activity requestCode 重新实现（开启搜索）
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The checks run in order and the first match wins. For example,
        // BoxAlbumFragment.REQUEST_CODE with RESULT_OK fails the first test, skips the second
        // (different code) and posts the third, the search-start string.
        if (requestCode == BoxAlbumFragment.REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            EventBus.getDefault().post("不支持蓝牙");
        } else if (requestCode == BoxAlbumFragment.HAVEDLIST_CODE && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post("列表已存在");
        } else if (requestCode == BoxAlbumFragment.REQUEST_CODE) {
            EventBus.getDefault().post("开始蓝牙搜索");
        } else if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
            InitCmmInterface.initSDK(this);
            new Thread(new initCmmEnv()).start();
        }

    }

    /**
     * 按两次退出应用,或者双击退出应用
     */
    @Override
    public void onBackPressed() {
        if (!isFirstTime) {
            isFirstTime = true;
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            //2秒后在主线程中使isFirstTime为false
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFirstTime = false;
                }
            }, 2000);
        } else {
            finish();
            // Finishes this activity, then every activity tracked by the application's activity
            // manager.
            MyApplication.getInstance().getActivityManager().finishAllActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the endless cover rotation so it does not keep running against the view after
        // destruction.
        if (icon_anim != null) {
            icon_anim.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 播放器定义在基类中，向其中设置播放事件监听器
        if (checkServiceAlive()) {
            getPlayService().setOnPlayEventListener(this);
            onChangePlayBarData(getPlayService().getPlayingMusic());
        }
    }

    /**
     * 播放中变更（定时刷新播放进度条）
     *
     * @param action
     */
    public void onEvent(PlayEvent action) {
        // Each case resets the ring to 0 and shows the pause icon; PLAY also reveals this bar and
        // hides the fragment's own bar.
        switch (action.getAction()) {
            case PLAY:// 播放开始更新播放栏信息
                play_bar.setVisibility(View.VISIBLE);
                iv_play_bar_play.setClickable(true);
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);//结束时使暂停键显示
                showPlayBar();

                // A null location leaves the last stored HomePage_PlayLocation unchanged.
                if (action.getPlaying_location() != null) {
                    Constants.HomePage_PlayLocation = action.getPlaying_location();
                }
                break;
            case NEXT:
            case PREVIOES:
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);//结束时使暂停键显示
                break;
            case ERROR:
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);//结束时使暂停键显示
                break;
            case IDLE:
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);//结束时使暂停键显示
                break;
        }
    }

    /*
     歌曲收藏或者取消收藏后图标改变
    */
    public void onEvent(String status) {
        // Other strings posted on the bus, such as the bluetooth messages from onActivityResult,
        // fall through unhandled; matches must be exact.
        switch (status) {
            case "歌曲收藏-成功":// 图标变为红色
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect_full);
                break;
            case "歌曲取消收藏-成功":// 图标变为白色
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect);
                break;
            case "关闭应用":// 退出应用
                MyApplication.getInstance().getActivityManager().finishAllActivity();
                break;
        }
    }

    /*播放条状态改变*/
    private void showPlayBar() {
        // Hides BoxAlbumFragment's own play bar so only this activity's bar shows after playback
        // starts.
        BoxAlbumFragment boxAlbumFragment = (BoxAlbumFragment) mFragment.get(0);
        boxAlbumFragment.play_bar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_play_bar:// 进入正在播放Activity，从底部上浮动画
                Intent intent = new Intent(this, PlayActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fragment_slide_up, 0);
                break;
            case R.id.iv_play_bar_prev:
                prev();
                break;
            case R.id.iv_play_bar_play:
                // The icon is not changed here; it follows through onPlayerStart and
                // onPlayerPause.
                getPlayService().playPause();
                break;
            case R.id.iv_play_bar_next:
                next();
                break;
            case R.id.iv_play_bar_collect:
                // loginuser is refreshed on every tap, so a login made elsewhere is seen without
                // restarting.
                loginuser = MyApplication.getInstance().readLoginUser();
                if (loginuser == null) {
                    ToastUtils.shortToast(mContext, "请先登录~");
                } else {
                    // Null and 0 both mean not collected. The request goes out as a String event,
                    // and the icon changes only when the matching success string comes back to
                    // onEvent(String).
                    Integer isCollected = getPlayService().getPlayingMusic().getIsCollected();
                    if (isCollected == null || isCollected == 0) {
                        EventBus.getDefault().post("歌曲收藏");
                    } else {
                        EventBus.getDefault().post("歌曲取消收藏");
                    }
                }
                break;
        }
    }

    @Override
    public void onChange(MusicAndAdInfo music) {
        onChangePlayBarData(music);
    }

    @Override
    public void onPlayerStart() {
        iv_play_bar_play.setStatus(DownProgressView.Status.Starting);//进行时使播放键显示
    }

    @Override
    public void onPlayerPause() {
        iv_play_bar_play.setStatus(DownProgressView.Status.End);//结束时使暂停键显示
    }

    @Override
    public void onPublish(int progress, int duration) {
        // Max is set before progress so the new position is measured against the current track's
        // duration.
        iv_play_bar_play.setMax(duration);
        iv_play_bar_play.setProgress(progress);
    }

    @Override
    public void onMusicListUpdate(List<MusicAndAdInfo> musicList) {
    }

    /**
     * 从当前播放音乐对象中加载信息，播放信息栏信息更新方法
     */
    private void onChangePlayBarData(MusicAndAdInfo music) {
        // A null music leaves the bar exactly as it was.
        if (music != null) {
            if (getPlayService().isPlaying() || getPlayService().isPausing()) {
                play_bar.setVisibility(View.VISIBLE);
            }
            //音乐广告
            if("Guts Music".equals(music.getSongName())){
                iv_play_bar_play.setClickable(false);
                iv_play_bar_collect.setClickable(false);
                iv_play_bar_next.setClickable(false);
                iv_play_bar_prev.setClickable(false);
            }else {
                iv_play_bar_play.setClickable(true);
                iv_play_bar_collect.setClickable(true);
                iv_play_bar_next.setClickable(true);
                iv_play_bar_prev.setClickable(true);
            }
            songId = music.getId();
            tv_play_bar_song.setText(music.getSongName());
            tv_play_bar_singer.setText(music.getSingerName());
            // 控制收藏图标颜色显示
            if ((music.getIsCollected()) == null || music.getIsCollected() ==0) {
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect);//白色
            } else {
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect_full);//红色
            }

            // When the service is neither playing nor pausing, the button status is left as it
            // was.
            if (getPlayService().isPlaying()) {
                iv_play_bar_play.setStatus(DownProgressView.Status.Starting);//进行时使播放键显示
            } else if (getPlayService().isPausing()) {
                iv_play_bar_play.setStatus(DownProgressView.Status.End);//暂停时使暂停键显示
            }

            iv_play_bar_play.setMax((int) getPlayService().getDuration());
            iv_play_bar_play.setProgress((int) getPlayService().getCurrentPosition());
            // 加载专辑图封面
            if (music.getPicUrl() != null) {
                Glide.with(this).load(music.getPicUrl())
                        .error(R.drawable.icon_play_bar_cover).into(iv_play_bar_pic);
            } else {
                iv_play_bar_pic.setImageResource(R.drawable.icon_play_bar_cover);
            }
            // Ends at 359 rather than 360, so the repeat back to 0 does not show the same angle
            // twice. One turn takes 6 s at constant speed, and a new animator starts on every
            // call, after the previous one is cancelled.
            if (icon_anim != null) {
                icon_anim.cancel();
            }
            icon_anim = ObjectAnimator.ofFloat(iv_play_bar_pic, "rotation", 0f, 359f);
            icon_anim.setRepeatCount(ValueAnimator.INFINITE);
            icon_anim.setDuration(6*1000);
            icon_anim.setInterpolator(new LinearInterpolator());//  表示线性动画效果
            icon_anim.start();


        }
    }

    /**
     * CMM音乐初始化依赖接口
     */
    class initCmmEnv extends Thread {
        @Override
        public void run() {
            // Looper.prepare gives this thread a message queue, and Looper.loop after sending
            // keeps the thread alive in that loop instead of ending.
            super.run();
            Looper.prepare();
            Hashtable<String, String> result = InitCmmInterface.initCmmEnv(mContext);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            // handler_music was created on the main thread during field setup, so the result is
            // handled there.
            handler_music.sendMessage(msg);
            Looper.loop();
        }
    }
}
