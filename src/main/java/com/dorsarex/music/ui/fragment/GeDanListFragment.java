/*
 * Fetches a list of playlists of one type from the network, shows them in a RecyclerView and plays
 * the tapped one through a PLAY event on EventBus. setType stores the type in the arguments and
 * initData reads it into a field. onCreateView builds the list and calls getData, which sends
 * whatever type holds at that moment. NetworkUtils.music_sheet answers through the handler with
 * what = SHEET_DATA. The handler parses the JSON result and, on success, hands the parsed
 * playlists to the adapter.
 */
package com.dorsarex.music.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.bean.GeDanListInfo;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.adapter.GeDanListAdapter;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GeDanListFragment extends BaseFragment {


    /**
     * Message code passed to the network call and matched in handleMessage to recognise the
     * playlist response.
     */
    private static final int SHEET_DATA = 0;


    private GeDanListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Replaced by the parsed list on each successful response, then passed to the adapter.
     */
    private List<GeDanListInfo> list = new ArrayList<GeDanListInfo>();

    /**
     * Songs of the most recently tapped playlist. play() uses the whole list as the queue and its
     * first entry as the current song.
     */
    private List<MusicAndAdInfo> list_music = new ArrayList<MusicAndAdInfo>();
    private int type;
    /**
     * Index of the last tapped row. It is only recorded here.
     */
    private int position;

    @Override
    protected void initData() {

        // Requires the fragment to have been built through setType. getArguments() is null for an
        // instance created any other way.
        type = getArguments().getInt("type");
    }

    /**
     * Factory that stores type in the argument bundle, so the value survives fragment re-creation
     * by the framework.
     */
    public static GeDanListFragment setType(int type) {

        GeDanListFragment fragment = new GeDanListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gedan_list,container,false);

        initView(view);

        getData();

        return view;
    }

    private void initView(View view) {


        initRecycleView(view);

    }

    private void initRecycleView(View view) {

        adapter = new GeDanListAdapter(getActivity());

        recyclerView = Utils.findViewsById(view, R.id.gedan_rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setFocusable(false);


        adapter.setOnItemClickListen(new GeDanListAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int positon) {

                // The tapped index is kept before the click is handled, even when the tap ends in
                // the empty-playlist toast.
                position = positon;

                switch (view.getId()){
                    case R.id.item_gedan_parent:

                        // Indexes the adapter's own list, so positon must refer to the rows the
                        // adapter currently holds.
                        list_music = adapter.list.get(positon).getList();
                        // An empty playlist shows a toast and returns before play(). This keeps
                        // the get(0) calls in play() from running on an empty list.
                        if (list_music.size() == 0){
                            ToastUtils.shortToast(getActivity(),"此歌单暂无歌曲");
                            return;
                        }
                        play();
                        // The analytics event is recorded only after the play event has been
                        // posted.
                        MobclickAgent.onEvent(getActivity(),"play_music_gedan_list");
                        break;
                }
            }
        });
    }

    /**
     * Builds one PlayEvent marked as a playlist: the whole list_music as the queue and element 0
     * as both the song and the playing id. For a 5-song playlist the queue holds 5 entries and
     * playback starts at index 0.
     */
    private void play() {

        PlayEvent playEvent = new PlayEvent();
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setGeDan(true);
        playEvent.setQueue(list_music);
        playEvent.setSong(list_music.get(0));
        playEvent.setPlayingId(list_music.get(0).getSongId());

        EventBus.getDefault().post(playEvent);

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * handleMessage runs on that thread and can touch the adapter.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            // The response body arrives as a String under the key "result" in the message's data
            // bundle. It is logged raw before parsing.
            String result = bundle.getString("result");
            Log.i("hong-歌单", "数据= " + result);

            // The result is parsed before the switch, so every message's result string is parsed
            // whatever its what code.
            JSONObject jsonObject = JSON.parseObject(result);

            switch (msg.what) {
                case SHEET_DATA:

                    boolean success = jsonObject.getBoolean("success");
                    // When success is false, nothing is added and the list keeps its current rows.
                    if (success) {
                        list = JSONArray.parseArray(jsonObject.getString("list"), GeDanListInfo.class);
                        adapter.addList(list);
                    }
                    break;
            }

        }

        ;
    };


    private void getData() {

        // Starts the request. The reply comes back asynchronously through handler, tagged with
        // SHEET_DATA.
        NetworkUtils.music_sheet(getActivity(), type, null, SHEET_DATA, handler);
    }

}
