/*
 * Lists the audio found on the device and plays it through MusicPlayService. The list from
 * MusicUtils.getAllMusicData is kept in list and handed to the adapter, so a clicked position
 * indexes both. The adapter's mpos and isPlay fields hold the current row and its state (1
 * playing, 2 paused); the click handler reads and updates them, then redraws the rows.
 */
package com.dorsarex.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.LocalMusicInfo;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.ui.adapter.LocalMusicListAdapter;
import com.dorsarex.music.utils.MusicUtils;
import com.dorsarex.music.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicActivity extends BaseActivity{
    //标题
    private TextView Top_Tv_title;
    private LinearLayout ll_parent;
    private LocalMusicListAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Replaced by getLocalMusicData; it must keep the adapter's row order because the click
     * handler reads the file path by adapter position.
     */
    private List<LocalMusicInfo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
    }

    @Override
    protected void findViewByIDS() {
        Top_Tv_title = Utils.findViewsById(this, R.id.top_tv_title);
        Top_Tv_title.setText("本地音乐");

        adapter = new LocalMusicListAdapter(this);
        recyclerView = Utils.findViewsById(this,R.id.local_music_rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemClickListen(new LocalMusicListAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View v, int position) {
                // A tap on the playing row pauses or continues it; a tap on another row plays that file.
                if (position == adapter.mpos && adapter.isPlay == 1) {
                    // Pauses through the application-wide player; isPlay 2 then marks the row as
                    // paused so the next tap continues it.
                    MyApplication.getInstance().music.onPause();
                    adapter.isPlay = 2;
                } else if (position == adapter.mpos && adapter.isPlay == 2) {
                    MyApplication.getInstance().music.onContinue();
                    adapter.isPlay = 1;
                } else {
                    adapter.mpos = position;
                    adapter.isPlay = 1;
                    // A new row starts playback in the service with the file's path and play_msg
                    // 0; mpos and isPlay are set first so the redraw highlights that row.
                    Intent intent = new Intent(mContext, MusicPlayService.class);
                    intent.putExtra("path", list.get(position).path);
                    intent.putExtra("play_msg", 0);
                    startService(intent);
                }
                // Redraws every row so the play state moves to the right one after any of the
                // three branches.
                adapter.notifyDataSetChanged();
            }
        });
        // The device scan runs once, on the calling thread, when the views are set up.
        getLocalMusicData();
    }

    @Override
    protected void initData() {

    }

    private void getLocalMusicData(){
        list = MusicUtils.getAllMusicData(mContext);
        adapter.addList(list);
    }
}
