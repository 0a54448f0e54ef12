/*
 * Shows the user's downloads in two swipeable tabs, each backed by a MyDownloadFragment, above a
 * bottom play bar that mirrors the shared play service. onCreate fills the tab titles and the
 * fragment list before building the adapter, because initTab hands both to LayoutAdapter.
 * findViewByIDS registers this activity on the EventBus and wires the play bar. onResume makes the
 * activity the play service's listener, so its callbacks and the bus events keep the bar's text,
 * buttons, progress and collect icon current. One cover-rotation animator is shared: it is
 * replaced on each redraw and cancelled in onDestroy.
 */
package com.dorsarex.music.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.listener.OnPlayerEventListener;
import com.dorsarex.music.ui.adapter.LayoutAdapter;
import com.dorsarex.music.ui.fragment.MyDownloadFragment;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyDownloadActivity extends BaseActivity implements View.OnClickListener, OnPlayerEventListener {

    private TextView Top_Tv_title;// 标题
    /**
     * Index i holds the tab title for the fragment at position i in fragmentList. addTitle fills
     * both slots.
     */
    private String[] titleString = new String[2];
    public ArrayList<Fragment> fragmentList;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private LayoutAdapter layoutAdapter;

    private MyDownloadFragment myDownloadFragment0;
    private MyDownloadFragment myDownloadFragment1;
    private int type;
    private int mposition = 0;
    // 底部播放栏
    private View play_bar;
    /* 播放栏控件 */
    private DownProgressView iv_play_bar_play;// 播放/暂停
    private ImageView iv_play_bar_next;// 播放下一首
    private ImageView iv_play_bar_prev;// 播放上一首
    private ImageView iv_play_bar_collect;// 收藏
    private ImageView iv_play_bar_pic;// 封面
    /**
     * The animator repeats forever, so each replacement and onDestroy cancel it first.
     */
    private ObjectAnimator icon_anim;// 封面旋转动画，同一时间只保留一个
    private TextView tv_play_bar_song;// 歌名
    private TextView tv_play_bar_singer;// 歌手

    @Override
    protected void findViewByIDS() {
        // The check keeps a repeated call from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Top_Tv_title = Utils.findViewsById(this, R.id.top_tv_title);
        Top_Tv_title.setText("我的下载");

        viewPager = Utils.findViewsById(this, R.id.mydownload_vp_pager);
        tabLayout = Utils.findViewsById(this, R.id.mydownload_tab);

        /* 播放栏 */
        play_bar = Utils.findViewsById(this, R.id.all_play_bar);// 播放条
        iv_play_bar_next = Utils.findViewsById(this, R.id.iv_play_bar_next);// 下一首
        iv_play_bar_prev = Utils.findViewsById(this, R.id.iv_play_bar_prev);// 上一首
        iv_play_bar_collect = Utils.findViewsById(this, R.id.iv_play_bar_collect);// 收藏
        iv_play_bar_pic = Utils.findViewsById(this, R.id.iv_play_bar_pic);// 封面
        iv_play_bar_play = Utils.findViewsById(this, R.id.iv_play_bar_play);// 播放
        tv_play_bar_song = Utils.findViewsById(this, R.id.tv_play_bar_title);// 歌名
        tv_play_bar_singer = Utils.findViewsById(this, R.id.tv_play_bar_artist);// 歌手
        // A TextView only runs marquee scrolling while it is selected.
        tv_play_bar_song.setSelected(true);
        tv_play_bar_singer.setSelected(true);

        play_bar.setOnClickListener(this);
        iv_play_bar_next.setOnClickListener(this);
        iv_play_bar_prev.setOnClickListener(this);
        iv_play_bar_collect.setOnClickListener(this);
        iv_play_bar_play.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydownload);
        // addTitle and addFragment must run before initTab, which passes titleString and
        // fragmentList to the adapter.
        addTitle();
        addFragment();
        initTab();
    }

    /**
     * 因为Fragment基本是固定的，所以标题类型可以预先存好
     */
    private void addTitle() {
        titleString[0] = "振铃";
        titleString[1] = "全曲";
    }

    /**
     * 添加Fragment到ArrayList中
     */
    private void addFragment() {
        fragmentList = new ArrayList<>();
        // Type 0 sits at position 0 under the first title, and type 1 at position 1 under the
        // second.
        myDownloadFragment0 = MyDownloadFragment.setType(0);
        myDownloadFragment1 = MyDownloadFragment.setType(1);
        fragmentList.add(myDownloadFragment0);
        fragmentList.add(myDownloadFragment1);
    }

    private void initTab() {
        layoutAdapter = new LayoutAdapter(getSupportFragmentManager(), this, fragmentList, titleString);
        viewPager.setAdapter(layoutAdapter);
        tabLayout.setViewPager(viewPager);
        // There are only two pages, so a limit of 2 keeps both fragments alive while swiping.
        viewPager.setOffscreenPageLimit(2);// 缓存两侧页面
    }

    @Override
    public void backClick(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The infinite animator would otherwise keep running against the cover view after the
        // screen is gone.
        if (icon_anim != null) {
            icon_anim.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /*
     * 获得焦点时刷新播放栏
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Setting the listener on every resume routes the service callbacks here while this screen
        // is showing. The bar is then redrawn from whatever is playing now.
        getPlayService().setOnPlayEventListener(this);
        onChangePlayBarData(getPlayService().getPlayingMusic());
    }

    // Event
    public void onEvent(PlayEvent event) {
        // PLAY also shows the bar and re-enables the play button. NEXT, PREVIOES, ERROR and IDLE
        // only reset the progress to 0 and the button status to End.
        switch (event.getAction()) {
            case PLAY:
                // 播放准备时显示播放条
                play_bar.setVisibility(View.VISIBLE);
                iv_play_bar_play.setClickable(true);
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                break;
            case NEXT:
            case PREVIOES:
            case ERROR:
                // 切歌或播放错误时重置进度
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                break;
            case IDLE:
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                break;
            default:
                break;
        }
    }

    /**
     * Only the two success messages change the collect icon. The request strings that onClick
     * posts also reach this subscriber and fall to default.
     */
    public void onEvent(String result) {
        switch (result) {
            case "歌曲收藏-成功":
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect_full);
                break;
            case "歌曲取消收藏-成功":
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect);
                break;
            default:
                break;
        }
    }

    // 播放页面的事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_play_bar:// 播放页
                Intent intent = new Intent(this, PlayActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fragment_slide_up, 0);
                break;
            case R.id.iv_play_bar_prev: // 上一首
                prev();
                break;
            case R.id.iv_play_bar_play: // 播放暂停
                getPlayService().playPause();
                break;
            case R.id.iv_play_bar_next:// 下一首
                next();
                break;
            case R.id.iv_play_bar_collect:// 收藏
                // The inherited loginuser field is refreshed on every tap, so a login made on
                // another screen takes effect here.
                loginuser = MyApplication.getInstance().readLoginUser();
                if (loginuser == null) {
                    ToastUtils.shortToast(mContext, "请先登录~");
                    break;
                }
                // 收藏状态未知时按未收藏处理
                Integer isCollected = getPlayService().getPlayingMusic().getIsCollected();
                // A null or 0 flag posts a collect request, and any other value posts a cancel
                // request. For example, a flag of 1 posts "歌曲取消收藏".
                if (isCollected == null || isCollected == 0) {
                    EventBus.getDefault().post("歌曲收藏");
                } else {
                    EventBus.getDefault().post("歌曲取消收藏");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onChange(MusicAndAdInfo music) {
        onChangePlayBarData(music);
    }

    @Override
    public void onPlayerStart() {
        iv_play_bar_play.setStatus(DownProgressView.Status.Starting);
    }

    @Override
    public void onPlayerPause() {
        iv_play_bar_play.setStatus(DownProgressView.Status.End);
    }

    @Override
    public void onPublish(int progress, int duration) {
        // The maximum is set before the progress, so progress is measured against the current
        // duration. For example, progress 30000 with duration 120000 fills a quarter of the ring.
        iv_play_bar_play.setMax(duration);
        iv_play_bar_play.setProgress(progress);
    }

    @Override
    public void onMusicListUpdate(List<MusicAndAdInfo> musicList) {

    }

    /**
     * 改变播放条数据
     *
     */
    private void onChangePlayBarData(MusicAndAdInfo music) {
        // With a null song the bar is left exactly as it was.
        if (music != null) {
            // The bar is only made visible here, never hidden. In other states its visibility is
            // left unchanged.
            if (getPlayService().isPlaying() || getPlayService().isPausing()) {
                play_bar.setVisibility(View.VISIBLE);
            }
            // For this song name the four control buttons stop responding. The bar itself stays
            // clickable and still opens PlayActivity.
            if ("Guts Music".equals(music.getSongName())) {
                iv_play_bar_play.setClickable(false);
                iv_play_bar_collect.setClickable(false);
                iv_play_bar_next.setClickable(false);
                iv_play_bar_prev.setClickable(false);
            } else {
                iv_play_bar_play.setClickable(true);
                iv_play_bar_collect.setClickable(true);
                iv_play_bar_next.setClickable(true);
                iv_play_bar_prev.setClickable(true);
            }
            tv_play_bar_song.setText(music.getSongName());
            tv_play_bar_singer.setText(music.getSingerName());

            // The icon rule matches onClick: only a non-null, nonzero flag counts as collected.
            if (music.getIsCollected() != null && music.getIsCollected() != 0) {
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect_full);
            } else {
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect);
            }
            // 歌曲播放\暂停
            if (getPlayService().isPlaying()) {
                iv_play_bar_play.setStatus(DownProgressView.Status.Starting);
            } else if (getPlayService().isPausing()) {
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
            }
            // 播放条加载进度
            iv_play_bar_play.setMax((int) getPlayService().getDuration());
            iv_play_bar_play.setProgress((int) getPlayService().getCurrentPosition());
            // 加载封面，有则显示，无则默认
            if (music.getPicUrl()!=null) {
                Glide.with(this).load(music.getPicUrl()).error(R.drawable.icon_play_bar_cover).into(iv_play_bar_pic);
            } else {
                iv_play_bar_pic.setImageResource(R.drawable.icon_play_bar_cover);
            }
            // 动画效果 (先取消上一个动画)
            if (icon_anim != null) {
                icon_anim.cancel();
            }
            // The cover turns from 0 to 359 degrees in 6000 ms with linear speed and repeats
            // forever, which is one turn every 6 seconds. It starts on every redraw with a song,
            // whatever the play state.
            icon_anim = ObjectAnimator.ofFloat(iv_play_bar_pic, "rotation", 0f,359f);
            icon_anim.setRepeatCount(ObjectAnimator.INFINITE);
            icon_anim.setDuration(6 * 1000);
            icon_anim.setInterpolator(new LinearInterpolator());
            icon_anim.start();
        }
    }
}
