/*
 * Shows the now-playing screen: a title bar naming the current song, a play/pause progress button
 * with previous and next buttons, and a list that can switch into a multi-select mode. Views are
 * bound once in onCreateView. Each onResume registers the fragment as the player service's event
 * listener and redraws the bar from the service's current song; after that, the service's
 * callbacks keep the button state and progress current. Previous and next go out as service
 * commands, while play/pause is a direct service call. The select and select-all buttons keep
 * their mode in their own label text, which onClick reads to choose the next step.
 */
package com.dorsarex.music.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.constant.Actions;
import com.dorsarex.music.listener.OnPlayerEventListener;
import com.dorsarex.music.service.PlayerService;
import com.dorsarex.music.ui.adapter.PlayingListAdapter;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.PlayProgressBarView;

import java.util.ArrayList;
import java.util.List;

public class PlayFragment extends BaseFragment implements View.OnClickListener, OnPlayerEventListener {

    private RelativeLayout rl_top_back;
    private ImageView iv_top_back;
    private TextView tv_top_title;
    private TextView tv_top_right;
    private TextView tv_top_choose_all;
    private ImageView iv_play_next;
    private PlayProgressBarView iv_play_play;
    private ImageView iv_play_prev;

    private RecyclerView recyclerView;
    private PlayingListAdapter adapter;
    /**
     * Rows handed to the adapter in initView; nothing else in this class changes them afterwards.
     */
    private List<MusicAndAdInfo> list = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play, container, false);
        view.setClickable(true); //防止点击穿透

        initView(view);
        return view;
    }


    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and then redraws from the service's current song, so the bar shows
        // whatever changed while the fragment was not in front.
        getPlayService().setOnPlayEventListener(this);
        onChangePlayBarData(getPlayService().getPlayingMusic());
    }

    private void initView(View view) {
        tv_top_title = Utils.findViewsById(view, R.id.top_tv_title);
        tv_top_right = Utils.findViewsById(view, R.id.top_tv_right);
        tv_top_choose_all = Utils.findViewsById(view, R.id.top_tv_choose_all);
        iv_top_back = Utils.findViewsById(view, R.id.top_iv_back);
        rl_top_back = Utils.findViewsById(view, R.id.top_rl_back);

        iv_play_next = Utils.findViewsById(view, R.id.iv_play_next);
        iv_play_prev = Utils.findViewsById(view, R.id.iv_play_prev);
        iv_play_play = Utils.findViewsById(view, R.id.iv_play_play);

        // Must run before the adapter.addList call below, because it creates the adapter.
        initRecycleView(view);

        // "未播放" (not playing) stays as the title until onChangePlayBarData receives a non-null
        // song.
        tv_top_title.setText("未播放");
        tv_top_right.setOnClickListener(this);
        tv_top_choose_all.setOnClickListener(this);
        rl_top_back.setOnClickListener(this);
        iv_play_next.setOnClickListener(this);
        iv_play_prev.setOnClickListener(this);
        iv_play_play.setOnClickListener(this);

        // Fills the list with 30 entries of one fixed song and singer, then passes them to the
        // adapter.
        for (int i = 0; i<30; i++){
            MusicAndAdInfo info = new MusicAndAdInfo();
            info.setSongName("小幸运");
            info.setSingerName("田馥甄");
            list.add(info);
        }
        adapter.addList(list);
    }

    private void initRecycleView(View view) {
        adapter = new PlayingListAdapter(getActivity());
        recyclerView = Utils.findViewsById(view, R.id.fragment_play_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_rl_back:
                getActivity().onBackPressed();
                break;
            case R.id.top_tv_right:
                // The label is the mode: "选择" (select) enters selection and "取消" (cancel) leaves
                // it; any other text does nothing.
                if ("取消".equals(tv_top_right.getText().toString())) {
                    adapter.ChooseMusic(PlayingListAdapter.Choose_State.CLOSE);
                    // Leaving selection hides select-all and resets its label to "全选" (select
                    // all), so the next selection starts from select all again.
                    tv_top_choose_all.setVisibility(View.GONE);
                    tv_top_right.setText("选择");
                    tv_top_choose_all.setText("全选");

                } else if ("选择".equals(tv_top_right.getText().toString())) {
                    adapter.ChooseMusic(PlayingListAdapter.Choose_State.BEGIN);
                    tv_top_choose_all.setVisibility(View.VISIBLE);
                    tv_top_right.setText("取消");
                }
                break;
            case R.id.top_tv_choose_all:
                // Toggles between "全选", which selects every row, and "全不选" (select none), which
                // clears them; any other label does nothing.
                if ("全选".equals(tv_top_choose_all.getText().toString())) {
                    adapter.ChooseMusic(PlayingListAdapter.Choose_State.ALL_CHOOSE);
                    tv_top_choose_all.setText("全不选");

                } else if ("全不选".equals(tv_top_choose_all.getText().toString())) {
                    adapter.ChooseMusic(PlayingListAdapter.Choose_State.NO_CHOOSE);
                    tv_top_choose_all.setText("全选");
                }
                break;
            case R.id.iv_play_play:
                // The button's look is not changed here; it follows the onPlayerStart and
                // onPlayerPause callbacks.
                getPlayService().playPause();
                break;
            // 上一首/下一首 go through the same service actions as the notification's buttons.
            case R.id.iv_play_prev:
                PlayerService.startCommand(getActivity(), Actions.ACTION_MEDIA_PREVIOUS);
                break;
            case R.id.iv_play_next:
                PlayerService.startCommand(getActivity(), Actions.ACTION_MEDIA_NEXT);
                break;
        }
    }

    @Override
    public void onChange(MusicAndAdInfo music) {
        onChangePlayBarData(music);
    }

    @Override
    public void onPlayerStart() {
        // Starting stands for playing and End for paused, the same mapping onChangePlayBarData
        // uses.
        iv_play_play.setStatus(PlayProgressBarView.Status.Starting);
    }

    @Override
    public void onPlayerPause() {
        iv_play_play.setStatus(PlayProgressBarView.Status.End);
    }

    @Override
    public void onPublish(int progress, int duration) {
        // The maximum is set before the progress, so the progress is applied against this song's
        // duration.
        iv_play_play.setMax(duration);
        iv_play_play.setProgress(progress);
    }

    @Override
    public void onMusicListUpdate(List<MusicAndAdInfo> musicList) {

    }

    /**
     * A null song leaves the bar as it is. A song that is neither playing nor paused keeps the
     * button's current status but still gets its duration and position, both cast to int.
     */
    private void onChangePlayBarData(MusicAndAdInfo music) {
        if (music != null) {
            tv_top_title.setText(music.getSongName() + "(" + music.getSingerName() + ")");
            if (getPlayService().isPlaying()){
                iv_play_play.setStatus(PlayProgressBarView.Status.Starting);
            }else if (getPlayService().isPausing()){
                iv_play_play.setStatus(PlayProgressBarView.Status.End);
            }
            iv_play_play.setMax((int) getPlayService().getDuration());
            iv_play_play.setProgress((int) getPlayService().getCurrentPosition());
        }

    }
}
