/*
 * Base class for the app's screens. onCreate captures the context and a snapshot of the logged-in
 * user and registers the activity with AppManager; onDestroy undoes the registration. The
 * overridden setContentView inflates the layout and then runs the two subclass hooks. Playback
 * works two ways: play and prev post a PlayEvent on the default EventBus, while next and stop call
 * the PlayerService cached in AppCache through getPlayService.
 */
package com.dorsarex.music.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.dorsarex.music.MyApplication;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.service.PlayerService;
import com.dorsarex.music.ui.activity.LoadingActivity;
import com.dorsarex.music.utils.AppCache;
import com.dorsarex.music.utils.AppManager;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    protected Context mContext;
    /**
     * This is read once in onCreate, so a later saveUserInfo is not seen here until the activity
     * is created again.
     */
    protected UserInfo loginuser;
    /**
     * The dialog is created on first use and reused for every later message.
     */
    private ProgressDialog progressDialog;

    /**
     * 查找布局文件（setContentView 里在 initData 之后调用）
     */
    protected abstract void findViewByIDS();

    /**
     * 读取数据（setContentView 里先于 findViewByIDS 调用）
     */
    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // This needs MyApplication.onCreate to have run, since getInstance is null before that.
        loginuser = MyApplication.getInstance().readLoginUser();
        AppManager.getInstance().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call to setContentView runs both hooks again, so a subclass that switches layouts
        // repeats its data loading.
        initData();
        findViewByIDS();
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public int getVmWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public int getVmHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 播放服务是否已绑定
     */
    public boolean checkServiceAlive() {
        return AppCache.getPlayService() != null;
    }

    /**
     * With no cached service, this activity is finished and LoadingActivity is started, and null
     * is returned.
     */
    public PlayerService getPlayService() {
        // When the cache is empty, the caller gets null back after this activity finishes and
        // LoadingActivity starts.
        PlayerService playerService = AppCache.getPlayService();
        if (playerService == null) {
            finish();
            startActivity(LoadingActivity.class);
        }
        return playerService;
    }

    /**
     * 播放音乐
     */
    public void play(List<MusicAndAdInfo> list, int position) {
        PlayEvent event = new PlayEvent();
        event.setAction(PlayEvent.Action.PLAY);
        // position must be a valid index of list, or get throws IndexOutOfBoundsException. The
        // song and its id both come from that one row.
        event.setSong(list.get(position));
        event.setPlayingId(list.get(position).getSongId());
        EventBus.getDefault().post(event);
    }

    /**
     * Returns the last index whose song id equals Id, or -1 when nothing matches.
     */
    public int findPlayingPosition(List<MusicAndAdInfo> list, String Id) {
        int playingPosition = -1;
        // The loop has no break, so the last match wins. For ids [a, b, a], searching "a" returns
        // 2. A null Id throws NullPointerException at equals.
        for (int i = 0; i < list.size(); i++) {
            if (Id.equals(list.get(i).getSongId())) {
                Log.i("hong-playing", "正在播放歌曲的Id是=" + list.get(i).getSongId());
                playingPosition = i;
            }
        }
        return playingPosition;
    }

    /**
     * 下一首
     */
    public void next() {
        // The string passed to next names where the request came from.
        getPlayService().next("播放条-下一首");
    }

    /**
     * 上一首
     */
    public void prev() {
        PlayerService playerService = getPlayService();
        int position = playerService.getPlayingPosition();
        // The service's current position decides the step. At 3, the event carries the songId at
        // index 2 of the service's playing list. At 0 or -1, a toast is shown and no event is
        // posted.
        if (position > 0) {
            PlayEvent playEvent = new PlayEvent();
            playEvent.setAction(PlayEvent.Action.PREVIOES);
            playEvent.setPlayingId(playerService.getPlayingMusicList().get(position - 1).getSongId());
            EventBus.getDefault().post(playEvent);
        } else {
            ToastUtils.shortToast(this, "已经是第一首了");
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        getPlayService().stop();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showProgressDailog(String hintMessage) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // The message is replaced on every call, even when the dialog is already showing.
        progressDialog.setMessage(hintMessage);
        progressDialog.show();
    }

    public void hideProgressDailog() {
        // The guard lets this be called when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 布局顶部返回按钮
     */
    public void backClick(View view) {
        // The single View parameter lets layouts bind this through android:onClick.
        finish();
    }

    public <T extends View> T findViewsById(int id) {
        return Utils.findViewsById(this, id);
    }

    /**
     * 改变背景透明度（弹窗时变暗，1f 复原）
     */
    public void darkenBackground(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // alpha applies to the whole window. FLAG_DIM_BEHIND is added on every call and never
        // cleared here, so passing 1f restores only the alpha.
        lp.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    /**
     * 网络断开
     */
    public void onDisconnect() {
        ToastUtils.shortToast(this, "网络连接已断开");
    }
}
