/*
 * Base fragment that loads the logged-in user before the subclass's initData and looks up the
 * cached PlayerService. It finds the playing song in a list by song ID and starts playback by
 * posting a PLAY PlayEvent on EventBus. It also shows or hides one shared progress dialog.
 */
package com.dorsarex.music.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dorsarex.music.MyApplication;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.service.PlayerService;
import com.dorsarex.music.ui.activity.LoadingActivity;
import com.dorsarex.music.ui.fragment.PlayFragment;
import com.dorsarex.music.utils.AppCache;
import com.dorsarex.music.utils.UmengUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class BaseFragment extends Fragment {
    /**
     * Public paging values: startIndex begins at 0 and pageSize at 11, and subclasses or callers
     * may change them.
     */
    public int startIndex = 0;
    public int pageSize = 11;
    protected PlayFragment mPlayFragment;
    protected UserInfo loginuser;
    protected ProgressDialog progressDialog;

    protected abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before initData so a subclass's initData can already use loginuser.
        loginuser = MyApplication.getInstance().readLoginUser();
        initData();
    }

    public PlayerService getPlayService() {
        PlayerService playerService = AppCache.getPlayService();
        // With no cached service the hosting activity is finished and LoadingActivity started, yet
        // null is still returned, so callers must check the result.
        if (playerService == null) {
            getActivity().finish();
            Intent intent = new Intent(getActivity(), LoadingActivity.class);
            startActivity(intent);
        }
        return playerService;
    }

    /**
     * 找出正在播放的歌曲索引
     *
     * @return
     */
    public int findPlayingPosition(List<MusicAndAdInfo> list) {
        // With no cached play service, getPlayService has already sent the user back to
        // LoadingActivity and nothing is playing.
        if (getPlayService() == null) return -1;
        String Id = getPlayService().getPlayingId();
        return findPlayingPosition(list, Id);
    }


    public int findPlayingPosition(List<MusicAndAdInfo> list, String Id) {
        int playingPosition = -1;


        // The loop does not stop at the first match, so the last matching index wins: IDs [a, b,
        // a] searched for a give 2, and no match gives -1. Id must not be null, since equals is
        // called on it.
        for (int i = 0; i < list.size(); i++) {
            if (Id.equals(list.get(i).getSongId())) {
                Log.i("hong-playing", "正在播放歌曲的Id是=" + list.get(i).getSongId());
                playingPosition = i;
            }
        }

        return playingPosition;
    }


    /**
     * 播放音乐
     *
     * @param position
     */
    public void play(List<MusicAndAdInfo> list, int position) {
        // position must be a valid index of list; the song and its ID both come from that entry,
        // and the event goes to the default EventBus for its subscribers to act on.
        PlayEvent event = new PlayEvent();
        event.setAction(PlayEvent.Action.PLAY);
        event.setSong(list.get(position));
        event.setPlayingId(list.get(position).getSongId());
        EventBus.getDefault().post(event);
    }

    public void showProgressDailog(String hintMessage) {
        // The dialog is created once, on first use, and reused; later calls only replace its
        // message and show it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(hintMessage);
        progressDialog.show();
    }

    public void hideProgressDailog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onResumeToFragment(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPauseToFragment(getActivity());
    }
}
