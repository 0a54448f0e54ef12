/*
 * Shows a tabbed list of song sheets, one tab per tag fetched from the network, above a mini play
 * bar that mirrors the player. onCreate sets the layout and sends the tag request. The handler
 * parses the reply, and creatFragments then builds the titles, one GeDanListFragment per tag id,
 * and the pager adapter, in that order. The play bar is kept current through two channels: the
 * play service's listener callbacks and EventBus events (PlayEvent and status strings). onResume
 * re-attaches the listener and redraws the bar; onDestroy cancels the cover animation and
 * unregisters from EventBus.
 */
package com.dorsarex.music.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.flyco.tablayout.SlidingTabLayout;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.GeDanTagInfo;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.listener.OnPlayerEventListener;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.adapter.LayoutAdapter;
import com.dorsarex.music.ui.fragment.GeDanListFragment;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnPlayerEventListener so the play service can push track, state and progress changes
 * straight into the play bar.
 */
public class GeDanListActivity extends BaseActivity implements View.OnClickListener , OnPlayerEventListener {
    /**
     * Passed with the tag request and compared with msg.what in the handler; a message with any
     * other what value falls through the switch untouched.
     */
    private static final int SHEET_TAG = 0;
    private TextView tv_top_title,tv_top_right;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private LayoutAdapter layoutAdapter;
    public ArrayList<Fragment> fragmentList;
    /**
     * Tags from the latest successful reply; index i here lines up with title i and fragment i.
     */
    private List<GeDanTagInfo> list_tag = new ArrayList<>();
    /**
     * Replaced in addTitle by an array exactly as long as titleList, before the adapter ever reads
     * it.
     */
    private String[] titleString = new String[4];
    private List<String> titleList = new ArrayList<String>();

    private View play_bar;
    private TextView tv_play_bar_singer,tv_play_bar_song;
    private ImageView iv_play_bar_prev,iv_play_bar_next,iv_play_bar_collect;
    private ImageView iv_play_bar_pic;
    private ObjectAnimator icon_anim;//封面旋转动画，同一时间只保留一个
    private DownProgressView iv_play_bar_play;

    @Override
    protected void initData() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gedan_list);
        getData_tag();
    }

    @Override
    protected void findViewByIDS() {
        // Guarded so a repeated call does not register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        tv_top_title = Utils.findViewsById(this,R.id.top_tv_title);
        tv_top_right = Utils.findViewsById(this, R.id.top_tv_right);
        viewPager = Utils.findViewsById(this,R.id.gedan_vp_pager);
        tabLayout = Utils.findViewsById(this,R.id.gedan_tab);

        play_bar = Utils.findViewsById(this, R.id.all_play_bar);
        iv_play_bar_next = Utils.findViewsById(this, R.id.iv_play_bar_next);
        iv_play_bar_prev = Utils.findViewsById(this, R.id.iv_play_bar_prev);
        iv_play_bar_collect = Utils.findViewsById(this, R.id.iv_play_bar_collect);
        iv_play_bar_pic = Utils.findViewsById(this, R.id.iv_play_bar_pic);
        iv_play_bar_play = Utils.findViewsById(this, R.id.iv_play_bar_play);
        tv_play_bar_song = Utils.findViewsById(this, R.id.tv_play_bar_title);
        tv_play_bar_singer = Utils.findViewsById(this, R.id.tv_play_bar_artist);
        // Marking the text views selected lets them scroll when the layout gives them marquee
        // ellipsizing.
        tv_play_bar_song.setSelected(true);
        tv_play_bar_singer.setSelected(true);
        // Every play-bar view shares this activity's onClick, which dispatches on the view id.
        play_bar.setOnClickListener(this);
        iv_play_bar_next.setOnClickListener(this);
        iv_play_bar_prev.setOnClickListener(this);
        iv_play_bar_collect.setOnClickListener(this);
        iv_play_bar_play.setOnClickListener(this);

        Constants.VmWidth = getVmWidth();

        tv_top_title.setText("Guts");
        tv_top_right.setText("立即开通");
        tv_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(JoinVipActivity.class);
            }
        });

    }

    private void getData_tag(){
        // Only starts the request; the reply arrives later as a Message on handler, so nothing
        // here waits for it.
        NetworkUtils.sheet_tag(mContext, SHEET_TAG, handler);
    }
    //接受数据的handler
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reply body travels in the message's Bundle under "result" and is parsed before
            // the switch.
            String result = msg.getData().getString("result");
            Log.i("hong-歌单标签", "result=" + result);
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case SHEET_TAG:
                    // Only when success is true is "list" parsed; on false the existing tabs are
                    // left as they are.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        List<GeDanTagInfo> infoList = JSONArray.parseArray(jsonObject.getString("list"), GeDanTagInfo.class);
                        // Cleared, then refilled, so list_tag holds just the newest reply's tags.
                        list_tag.clear();
                        list_tag.addAll(infoList);
                        creatFragments();
                    }
                    break;
            }
        }
    };
    //初始化fragment
    private void creatFragments() {
        // Order matters: addFragment loops over titleList's size, and initTab needs both
        // fragmentList and titleString filled.
        addTitle();
        addFragment();
        initTab();

    }
    //传入标题
    private void addTitle() {
        // For tags named A, B and C, titleList gains A, B and C, and titleString becomes a
        // three-element array holding the same names.
        for (int i = 0; i < list_tag.size(); i++) {
            titleList.add(list_tag.get(i).getName());
        }
        titleString = new String[titleList.size()];
        for (int i = 0; i < titleList.size(); i++) {
            titleString[i] = titleList.get(i);
        }
    }
    //为每个标签创建歌单fragment
    private void addFragment() {
        fragmentList = new ArrayList<>();
        for (int i = 0; i < titleList.size(); ++i) {
            // Each fragment gets the tag id at the same index, so tab i shows the sheets of tag i.
            GeDanListFragment fragment = GeDanListFragment.setType(list_tag.get(i).getId());
            fragmentList.add(fragment);
        }
    }

    //初始化tab
    private void initTab() {
        layoutAdapter = new LayoutAdapter(getSupportFragmentManager(), this, fragmentList, titleString);
        viewPager.setAdapter(layoutAdapter);
        tabLayout.setViewPager(viewPager);
        // Keeps up to four pages on each side of the current one alive, so moving between nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animator repeats forever, so it is cancelled here or it would keep running after the
        // screen is gone.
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

        // Set again on each resume, and the bar is redrawn from the track now playing, so changes
        // made while this screen was hidden show up.
        getPlayService().setOnPlayEventListener(this);
        onChangePlayBarData(getPlayService().getPlayingMusic());
    }

    /**
     * EventBus delivers PlayEvent posts here through the onEvent naming convention. Every listed
     * action resets the play button to zero progress and the End state. Only PLAY also shows the
     * bar and makes the button clickable again, undoing the disable applied in
     * onChangePlayBarData.
     */
    public void onEvent(PlayEvent playEvent){

        switch (playEvent.getAction()){
            case PLAY:
                play_bar.setVisibility(View.VISIBLE);
                iv_play_bar_play.setClickable(true);
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                break;
            case ERROR:
            case NEXT:
            case PREVIOES:
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                break;
            case IDLE:
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                break;
        }
    }

    /**
     * Receives every String posted on EventBus, including the 歌曲收藏 and 歌曲取消收藏 requests this class
     * posts itself. Only the two 成功 replies match a case, and they switch the collect icon to full
     * or empty.
     */
    public void onEvent(String result){
        switch (result){
            case "歌曲收藏-成功":
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect_full);
                break;
            case "歌曲取消收藏-成功":
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.all_play_bar:
                Intent intent = new Intent(this, PlayActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fragment_slide_up, 0);
                break;
            case R.id.iv_play_bar_prev:
                prev();
                break;
            case R.id.iv_play_bar_play:
                getPlayService().playPause();
                break;
            case R.id.iv_play_bar_next:
                next();
                break;
            case R.id.iv_play_bar_collect:
                // The login user is read fresh on each tap, so a login made elsewhere takes effect
                // without reopening this screen.
                loginuser = MyApplication.getInstance().readLoginUser();
                if (loginuser == null){
                    ToastUtils.shortToast(mContext,"请先登录~");
                }else{
                    Integer isCollected = getPlayService().getPlayingMusic().getIsCollected();
                    // A null or zero flag counts as not collected, so the tap asks to collect; any
                    // other value asks to uncollect. The icon changes only when a success string
                    // comes back through onEvent(String).
                    if (isCollected == null || isCollected == 0){
                        EventBus.getDefault().post("歌曲收藏");
                    }else{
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

        // Starting marks the button as playing; onPlayerPause and the PlayEvent handler set End
        // instead.
        iv_play_bar_play.setStatus(DownProgressView.Status.Starting);



    }

    @Override
    public void onPlayerPause() {

        iv_play_bar_play.setStatus(DownProgressView.Status.End);



    }

    @Override
    public void onPublish(int progress,int duration) {
        // Max is set before progress so the new position is measured against the current track's
        // length; for example, 30000 of 240000 fills one eighth of the indicator.
        iv_play_bar_play.setMax(duration);
        iv_play_bar_play.setProgress(progress);
    }

    @Override
    public void onMusicListUpdate(List<MusicAndAdInfo> musicList) {

    }

    /**
     * Does nothing for a null track; otherwise it refreshes every part of the bar from the track
     * and the service state.
     */
    private void onChangePlayBarData(MusicAndAdInfo music) {
        if (music != null) {
            // The bar is only made visible here, never hidden; if the service is neither playing
            // nor pausing, its visibility stays as it was.
            if (getPlayService().isPlaying() || getPlayService().isPausing()) {
                play_bar.setVisibility(View.VISIBLE);
            }
            // A track whose song name is exactly "Guts Music" gets its play, collect, next and
            // previous buttons made unclickable; any other name makes them clickable again. The
            // bar itself stays clickable either way.
            if("Guts Music".equals(music.getSongName())) {
                iv_play_bar_play.setClickable(false);
                iv_play_bar_collect.setClickable(false);
                iv_play_bar_next.setClickable(false);
                iv_play_bar_prev.setClickable(false);
            }else{
                iv_play_bar_play.setClickable(true);
                iv_play_bar_collect.setClickable(true);
                iv_play_bar_next.setClickable(true);
                iv_play_bar_prev.setClickable(true);
            }
            tv_play_bar_song.setText(music.getSongName());
            tv_play_bar_singer.setText(music.getSingerName());
            if (music.getIsCollected() == null || music.getIsCollected() == 0){
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect);
            }else{
                iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect_full);
            }
            // When the service is neither playing nor pausing, the button keeps whatever status it
            // already had.
            if (getPlayService().isPlaying()) {
                iv_play_bar_play.setStatus(DownProgressView.Status.Starting);
            } else if (getPlayService().isPausing()) {
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
            }

            // The service's duration and position are cast down to int for the progress view.
            iv_play_bar_play.setMax((int) getPlayService().getDuration());
            iv_play_bar_play.setProgress((int) getPlayService().getCurrentPosition());

            // A null URL shows the default cover directly; a URL that fails to load falls back to
            // the same drawable through Glide's error().
            if (music.getPicUrl() != null) {
                Glide.with(this).load(music.getPicUrl()).error(R.drawable.icon_play_bar_cover).into(iv_play_bar_pic);
            } else {
                iv_play_bar_pic.setImageResource(R.drawable.icon_play_bar_cover);
            }
            // Stops at 359 rather than 360, so the end of one turn and the start of the next are
            // not the same frame. Linear timing keeps the speed constant across the repeat, at one
            // turn every 6000 ms. A new animator is started on every call, after the previous one
            // is cancelled.
            if (icon_anim != null) {
                icon_anim.cancel();
            }
            icon_anim = ObjectAnimator.ofFloat(iv_play_bar_pic, "rotation", 0f, 359f);
            icon_anim.setRepeatCount(ObjectAnimator.INFINITE);
            icon_anim.setDuration(6000);
            icon_anim.setInterpolator(new LinearInterpolator());
            icon_anim.start();
        }
    }
}
