/*
 * Shows the signed-in user's collected ringtones in a list and keeps a mini play bar in step with
 * the shared play service. onCreate asks NetworkUtils for page 1; the reply comes back as a
 * Message to handler, which parses the JSON, marks each row as collected, adds it to list, and
 * calls changeUI to refresh the adapter and the playing-row highlight. Scrolling to the last row
 * while idle asks for the next page until a short or empty page arrives. EventBus delivers
 * PlayEvent and plain string events that move the highlight or reload from page 1. The
 * OnPlayerEventListener callbacks update the play button's status and progress.
 */
package com.dorsarex.music.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.listener.OnPlayerEventListener;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.adapter.MyCollectRingAdapter;
import com.dorsarex.music.utils.DownLoadRingOrSongUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;
import com.dorsarex.music.views.EmptyView;
import com.dorsarex.music.views.SettingRingDialog;
import com.dorsarex.music.views.SharePopwindows;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered on EventBus in findViewByIDS and unregistered in onDestroy. It is set as the play
 * service's listener in each onResume.
 */
public class MyCollectRingActivity extends BaseActivity implements View.OnClickListener, OnPlayerEventListener {

    /**
     * Holds every row loaded so far, in reply order. It is cleared only when a page-1 reply
     * succeeds, and adapter row indexes from item clicks index straight into it.
     */
    private List<MusicAndAdInfo> list = new ArrayList<>();

    private TextView Top_Tv_title;
    private EmptyView emptyView;
    private RelativeLayout ll_parent;
    private RecyclerView recyclerView;
    private MyCollectRingAdapter adapter;
    /**
     * Written by onScrolled on every scroll and read by onScrollStateChanged to tell whether the
     * last row is on screen.
     */
    private int lastVisibleItemPosition;
    private View play_bar;
    private ImageView iv_play_bar_next, iv_play_bar_prev, iv_play_bar_collect, iv_play_bar_pic;
    private DownProgressView iv_play_bar_play;
    private TextView tv_play_bar_song, tv_play_bar_singer;
    /**
     * Row of the playing song, or -1 after a stop. Item clicks, changeUI, onResume and PlayEvent
     * handling all overwrite it.
     */
    private int position;
    private ObjectAnimator icon_anim;//封面旋转动画，同一时间只保留一个

    @Override
    protected void findViewByIDS() {
        // The isRegistered check means a repeat call does not register the same subscriber a
        // second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Top_Tv_title = Utils.findViewsById(this, R.id.top_tv_title);
        Top_Tv_title.setText("我的铃声收藏");
        emptyView = new EmptyView(this);
        ll_parent = Utils.findViewsById(this, R.id.mycollectring_ll_parent);
        play_bar = Utils.findViewsById(this, R.id.all_play_bar);
        iv_play_bar_next = Utils.findViewsById(this, R.id.iv_play_bar_next);
        iv_play_bar_prev = Utils.findViewsById(this, R.id.iv_play_bar_prev);
        iv_play_bar_collect = Utils.findViewsById(this, R.id.iv_play_bar_collect);
        iv_play_bar_pic = Utils.findViewsById(this, R.id.iv_play_bar_pic);
        iv_play_bar_play = Utils.findViewsById(this, R.id.iv_play_bar_play);
        tv_play_bar_song = Utils.findViewsById(this, R.id.tv_play_bar_title);
        tv_play_bar_singer = Utils.findViewsById(this, R.id.tv_play_bar_artist);
        tv_play_bar_song.setSelected(true);//添加字体滚动的标识
        tv_play_bar_singer.setSelected(true);
        play_bar.setOnClickListener(this);
        iv_play_bar_next.setOnClickListener(this);
        iv_play_bar_prev.setOnClickListener(this);
        iv_play_bar_collect.setOnClickListener(this);
        iv_play_bar_play.setOnClickListener(this);

        adapter = new MyCollectRingAdapter(this);
        recyclerView = Utils.findViewsById(this, R.id.mycollectring_rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        //在RecyclerView中添加上删除一个Item的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Runs after the adapter is built, because it attaches the click listener to that adapter.
        initRecycleView();
    }

    private void initRecycleView() {
        //给RecycleView中的item项设置点击事件监听
        adapter.setOnItemClickListen(new MyCollectRingAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int positon) {
                // Records the clicked row before any branch runs, so even the share and collect
                // branches leave position pointing at it.
                MyCollectRingActivity.this.position = positon;
                switch (view.getId()) {
                    case R.id.item_tabhome_ll_part1://铃声部分
                        // Marks the row as playing and redraws before handing the whole list and
                        // the index to play.
                        adapter.updatePlayingPosition(positon);
                        adapter.notifyDataSetChanged();
                        play(list, positon);
                        break;
                    case R.id.item_tabhome_rl_share://分享按钮
                    {
                        SharePopwindows popwindows = new SharePopwindows(mContext);
                        // Dims the window to half while the share popup is open; the dismiss
                        // listener restores full brightness.
                        darkenBackground(0.5f);
                        popwindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                darkenBackground(1f);
                            }
                        });
                        popwindows.showAtLocation(ll_parent, Gravity.BOTTOM, 0, 0);
                    }
                    break;
                    case R.id.item_tabhome_rl_collect://点击收藏按钮
                        // Only posts a string event. The reload happens later, when the matching
                        // success string reaches onEvent(String).
                        EventBus.getDefault().post("歌曲取消收藏");
                        break;
                    case R.id.item_tabhome_rl_set://点击设置按钮
                        // The user is re-read on each click. If nobody is signed in, the login
                        // screen opens and the branch returns before list is touched.
                        loginuser = MyApplication.getInstance().readLoginUser();
                        if (loginuser == null) {
                            ToastUtils.shortToast(mContext, "请先登录~");
                            startActivity(LoginActivity.class);
                            return;
                        }
                        // Builds the ringtone file path under the public external storage
                        // directory from a fixed folder and the song name plus ".mp3".
                        String path = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/" + list.get(positon).getSongName() + ".mp3"));
                        // The dialog title joins a fixed prefix, the song name and the singer name
                        // with underscores; song "Rain" by "Lee" gives the prefix followed by
                        // "_Rain_Lee".
                        SettingRingDialog dialog = new SettingRingDialog(mContext, "GutsMusic_" + list.get(positon).getSongName() + "_" + list.get(positon).getSingerName(), path,
                                list.get(positon).getSongId(), loginuser.getIsOpenRingback());
                        dialog.builder().setCancelable(true).show();
                        break;
                    case R.id.item_tabhome_rl_download://下载按钮
                        loginuser = MyApplication.getInstance().readLoginUser();
                        if (loginuser == null) {
                            ToastUtils.shortToast(mContext, "请先登录~");
                            startActivity(LoginActivity.class);
                            return;
                        }
                        // Kept in a field as well as passed to the download helper, together with
                        // the row's own id.
                        musicId = list.get(positon).getSongId();
                        MyCollectRingActivity.this.position = positon;
                        DownLoadRingOrSongUtils downLoadRingOrSongUtils = new DownLoadRingOrSongUtils(mContext, loginuser.getId(),
                                loginuser.getSysToken(), musicId, list.get(positon).getSongName() + "_" + list.get(positon).getSingerName(), list.get(positon).getId());
                        downLoadRingOrSongUtils.builder();
                        break;
                }
            }
        });
    }

    private String musicId;

    @Override
    protected void initData() {

    }

    /**
     * Request code sent with each collection request and matched against msg.what in handler.
     */
    private final int MYCOLLECT = 0;
    /**
     * pageNo counts from 1. pageSize is both the request size and the test for a last page: a
     * reply shorter than 100 rows ends paging.
     */
    private Integer pageNo = 1, pageSize = 100;
    /**
     * Gate for scroll paging; handler clears it once a short or empty page arrives.
     */
    private boolean isRequestData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollectring);
        // getData runs before bindEven, and both rely on state set up earlier: loginuser for the
        // request, and recyclerView for the scroll listener.
        getData();
        bindEven();
    }

    private void getData() {
        // The reply reaches handler with the body under the "result" key and what set to
        // MYCOLLECT.
        NetworkUtils.my_collect(mContext, loginuser.getId(), loginuser.getSysToken(), pageNo, pageSize, MYCOLLECT, handler);
    }

    private void bindEven() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // A new page is requested only when the scroll has settled with the last row
                // visible. For example, with 100 rows loaded and row 99 last visible, pageNo goes
                // from 1 to 2 and page 2 is fetched.
                if (isRequestData && (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount - 1)) {
                    pageNo++;
                    getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The cast relies on the LinearLayoutManager set in findViewByIDS.
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Created while the activity is constructed, so it uses the main thread's looper and
     * handleMessage runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i("dev-我的收藏", "" + result);
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case MYCOLLECT:
                    // Only a successful reply touches the list; a failed one leaves the current
                    // rows unchanged and steps a raised pageNo back, so the next scroll asks for
                    // the same page again.
                    if (jsonObject.getBoolean("success")) {
                        // Paging outcome by reply size: 100 rows are appended and paging stays on;
                        // 37 rows are appended and paging stops; 0 rows or no data stop paging
                        // without adding anything.
                        List<MusicAndAdInfo> infoList = JSONArray.parseArray(jsonObject.getString("data"), MusicAndAdInfo.class);
                        if (infoList != null) {
                            for (int i = 0; i < infoList.size(); i++) {
                                // Every row from this endpoint is one the user has collected, so
                                // each is flagged with 1.
                                infoList.get(i).setIsCollected(1);
                            }
                        }
                        // A page-1 reply replaces the list instead of extending it; the reload
                        // after a collect change depends on this.
                        if (pageNo == 1) {
                            list.clear();
                        }
                        if (infoList == null || infoList.size() == 0) {
                            isRequestData = false;
                        } else {
                            if (infoList.size() < pageSize) {
                                list.addAll(infoList);
                                isRequestData = false;
                            } else {
                                list.addAll(infoList);
                                isRequestData = true;
                            }
                        }
                        changeUI();
                    } else if (pageNo > 1) {
                        pageNo--;
                    }
                    break;

            }
        }
    };

    /**
     * Toggles the empty notice, pushes the whole list into the adapter, then recomputes which row
     * to highlight.
     */
    private void changeUI() {
        if (list.size() == 0) {
            emptyView.setNotify("暂无收藏歌曲");
        } else {
            emptyView.setEmptyViewGone();
        }
        adapter.addList(list);
        // The highlight is kept only while the player is playing or paused. Otherwise -1 clears
        // it.
        if (getPlayService().isPlaying() || getPlayService().isPausing()) {
            position = findPlayingPosition(list, getPlayService().getPlayingId());
            Log.i("dev-playing", "播放器正在播放的位置position= " + position);
            adapter.updatePlayingPosition(position);
        } else {
            position = -1;
            adapter.updatePlayingPosition(position);
        }
    }

    @Override
    public void backClick(View view) {
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cover animator repeats forever, so it is cancelled here to stop it running past the
        // activity.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registering on every resume makes player callbacks come to this screen while it is in
        // front. The bar and highlight are then refreshed from the service's current state.
        getPlayService().setOnPlayEventListener(this);
        onChangePlayBarData(getPlayService().getPlayingMusic());
        if (list != null) {
            position = findPlayingPosition(list, getPlayService().getPlayingId());
            Log.i("dev-playing", "播放器正在播放的位置position= " + position);
            adapter.addList(list);
            adapter.updatePlayingPosition(position);
        }
    }

    /**
     * EventBus calls this for each posted PlayEvent. Every handled action resets the play button
     * to zero progress and End status first.
     */
    public void onEvent(PlayEvent playEvent) {
        String id = playEvent.getPlayingId();
        switch (playEvent.getAction()) {
            case PLAY://准备播放
                // Only PLAY makes the bar visible and re-enables the play button, since a song is
                // starting.
                play_bar.setVisibility(View.VISIBLE);
                iv_play_bar_play.setClickable(true);
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                position = findPlayingPosition(list, id);
                adapter.updatePlayingPosition(position);
                adapter.notifyDataSetChanged();
                break;
            case NEXT://下一首播放事件
            // NEXT falls through to share the PREVIOES handling; this path also writes the
            // adapter's cur_position directly.
            case PREVIOES://上一首播放事件
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                position = findPlayingPosition(list, id);
                adapter.cur_position = position;
                adapter.updatePlayingPosition(position);
                adapter.notifyDataSetChanged();
                break;
            case IDLE://停止播放
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                position = -1;
                adapter.updatePlayingPosition(position);
                adapter.notifyDataSetChanged();
                break;
            // An error resets only the button and leaves the highlighted row as it was.
            case ERROR://播放错误时
                iv_play_bar_play.setProgress(0);
                iv_play_bar_play.setStatus(DownProgressView.Status.End);
                break;
        }
    }

    /**
     * EventBus calls this for plain string events. Either collect outcome reloads from page 1, so
     * the list and the play bar's collect icon show the new state.
     */
    public void onEvent(String type) {
        switch (type) {
            case "歌曲收藏-成功":
            case "歌曲取消收藏-成功":
                pageNo = 1;
                getData();
                onChangePlayBarData(getPlayService().getPlayingMusic());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_play_bar://播放栏：点击跳转到播放页面
                Intent intent = new Intent(this, PlayActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fragment_slide_up, 0);
                break;
            case R.id.iv_play_bar_prev://上一首
                prev();
                break;
            case R.id.iv_play_bar_play://播放或暂停
                getPlayService().playPause();
                break;
            case R.id.iv_play_bar_next://下一首
                next();
                break;
            case R.id.iv_play_bar_collect://收藏按钮
                loginuser = MyApplication.getInstance().readLoginUser();
                if (loginuser == null) {
                    ToastUtils.shortToast(mContext, "请先登录~");
                    return;
                }
                // A null or 0 flag counts as not collected, so the click posts a collect event;
                // any other value posts an uncollect event.
                if (getPlayService().getPlayingMusic().getIsCollected() == null || getPlayService().getPlayingMusic().getIsCollected() == 0) {
                    EventBus.getDefault().post("歌曲收藏");
                } else {
                    EventBus.getDefault().post("歌曲取消收藏");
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
        iv_play_bar_play.setStatus(DownProgressView.Status.Starting);
    }

    @Override
    public void onPlayerPause() {
        iv_play_bar_play.setStatus(DownProgressView.Status.End);
    }

    /**
     * The duration becomes the button's maximum before the position is set, keeping progress
     * inside the range.
     */
    @Override
    public void onPublish(int progress, int duration) {
        iv_play_bar_play.setMax(duration);
        iv_play_bar_play.setProgress(progress);
    }

    @Override
    public void onMusicListUpdate(List<MusicAndAdInfo> musicList) {

    }

    /**
     * A null song leaves the bar untouched. The bar is only made visible here while the player is
     * playing or paused.
     */
    private void onChangePlayBarData(MusicAndAdInfo music) {
       if(music==null){
            return;
        }
        if (getPlayService().isPlaying() || getPlayService().isPausing()) {
            play_bar.setVisibility(View.VISIBLE);
        }
        // For the one song name checked here, the play, collect, next and previous controls stop
        // taking clicks. Any other song turns them back on.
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
        if (music.getIsCollected() != null && music.getIsCollected() != 0) {
            iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect_full);
        } else {
            iv_play_bar_collect.setImageResource(R.drawable.icon_play_bar_collect);
        }
        // When the player is neither playing nor paused, the button keeps whatever status it
        // already had.
        if (getPlayService().isPlaying()) {
            iv_play_bar_play.setStatus(DownProgressView.Status.Starting);
        } else if (getPlayService().isPausing()) {
            iv_play_bar_play.setStatus(DownProgressView.Status.End);
        }
        // Duration and position are cast to int before they reach the progress view.
        iv_play_bar_play.setMax((int) getPlayService().getDuration());
        iv_play_bar_play.setProgress((int) getPlayService().getCurrentPosition());
        // Glide loads the cover URL and shows the default cover if the load fails. A null URL
        // shows the default cover directly.
        if (music.getPicUrl() != null) {
            Glide.with(this)
                    .load(music.getPicUrl())
                    .error(R.drawable.icon_play_bar_cover)
                    .into(iv_play_bar_pic);
        } else {
            iv_play_bar_pic.setImageResource(R.drawable.icon_play_bar_cover);
        }
        // Spins the cover through one full turn every 6 seconds. A repeat count of -1 loops
        // forever, and the linear interpolator keeps the speed even across laps. The previous
        // animator is cancelled first, so only one spins.
        if (icon_anim != null) {
            icon_anim.cancel();
        }
        // The rotation runs from 0 to 359 degrees rather than 360, so the loop does not repeat the
        // same angle at the start of each lap.
        icon_anim = ObjectAnimator.ofFloat(iv_play_bar_pic, "rotation", 0, 359);
        icon_anim.setRepeatCount(ObjectAnimator.INFINITE);
        icon_anim.setDuration(6000);
        icon_anim.setInterpolator(new LinearInterpolator());
        icon_anim.start();
    }
}
