/*
 * Shows one tab of the home page's song list. The tab's type comes from the arguments set by
 * setType and is passed to the request that fetches songs 30 at a time. Replies reach the handler,
 * which appends each page to list, stores the ads, and calls changeUI to rebuild totalList (with
 * ads mixed in when ads came back and Constants.isVIP is not 1) and give it to the adapter.
 * Stopping at the end of the list asks for the next page. Play requests and collect results travel
 * over EventBus, and the shared Constants.HomePage_PlayLocation lets each tab tell whether the
 * playing song came from its own list.
 */
package com.dorsarex.music.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.activity.LoginActivity;
import com.dorsarex.music.ui.activity.WebActivity;
import com.dorsarex.music.ui.adapter.TabHomepageListAdapter;
import com.dorsarex.music.utils.DownLoadRingOrSongUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.EmptyView;
import com.dorsarex.music.views.SettingRingDialog;
import com.dorsarex.music.views.SharePopwindows;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabHomepageFragment extends BaseFragment {

    private RecyclerView recyclerView;
    public TabHomepageListAdapter adapter;
    private EmptyView emptyView;
    private LinearLayout ll_parent;
    private View playbar;
    /**
     * Passed to the song request; type-1 is this tab's play location, compared against
     * Constants.HomePage_PlayLocation.
     */
    public int type;
    private int lastVisibleItemPosition;//记录屏幕内最后的pos

    /**
     * Every song loaded so far across pages, without ads; changeUI rebuilds totalList from it on
     * each call.
     */
    private List<MusicAndAdInfo> list = new ArrayList<>();
    private List<MusicAndAdInfo> list_ad = new ArrayList<>();//广告数据
    private List<MusicAndAdInfo> totalList = new ArrayList<>();//显示数据 adapter.list

    //post需要的********************
    private String userId;
    private final int SONGDATA = 0;
    private final int MYCOLLECT_NEW = 1;//收藏
    private final int MYCOLLECT_DEL = 2;//取消收藏
    private final int DOWNLOAD_RING = 1;//下载彩铃
    private final int DOWNLOAD_SONG = 2;//下载歌曲
    private final int DOWNLOAD_SONG_DUBI = 3;//下载歌曲 - 影响余额的情况
    //************************

    private Integer pageNo = 1;
    private Integer pageSize = 30;
    private boolean isRequestData = true;//是否有更新数据
    private Integer withAd = 1;
    private int position;//adapter的点击postion
    private String songId;//歌曲ID
    private String memberType; //会员类型
    private String musicId;//歌曲ID

   @Override
    protected void initData() {
        // Needs the fragment to have been made through setType; without arguments, getArguments()
        // is null and this line throws.
        type = getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_homepage, container, false);
        // initView must come first: it builds the adapter, recycler and empty view that changeUI
        // uses once getData's reply arrives, and bindEven needs the recycler it creates.
        initView(view);
        getData();
        bindEven();
        return view;
    }


    private void initView(View view) {
        // onCreateView can run again for the same instance while unregistering waits for
        // onDestroy, so this check keeps a recreated view from registering the fragment a second
        // time.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        emptyView = new EmptyView(view);
        ll_parent=Utils.findViewsById(view,R.id.tab_homepage_ll_parent);
        playbar = Utils.findViewsById(view,R.id.playbar);

        initRecycleView(view);
    }

    public void initRecycleView(View view){
        // Restarts paging from page 1 with an empty song list; totalList is left for changeUI to
        // clear.
        list.clear();
        pageNo = 1;
        adapter = new TabHomepageListAdapter(getActivity(),type);
        recyclerView = Utils.findViewsById(view, R.id.tab_homepage_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.setOnItemClickListen(new TabHomepageListAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int positon) {
                // Stored before the switch because play() and the download branch read the field
                // rather than the parameter.
                position = positon;
                switch (view.getId()) {
                    case R.id.item_tabhome_ll_part1:
                        // An isVIP value other than 1 or 0 makes a tap on the row do nothing.
                        switch (Constants.isVIP){
                            case 1://vip 点击播放
                                adapter.updatePlayingPosition(positon);
                                adapter.notifyDataSetChanged();
                                play();
                                //友盟统计
                                postStatisticsData(positon);
                                break;
                            case 0://非vip 点击跳转
                                // Rows 5, 15, 25 … match the slots changeUI fills with ads
                                // when there are ads. Tapping one opens its url in WebActivity
                                // instead of playing.
                                if (list_ad.size() != 0 && (positon+1) % 10 == 6) {
                                    Intent intent = new Intent(getActivity(), WebActivity.class);
                                    intent.putExtra("url",adapter.list.get(positon).getUrl());
                                    startActivity(intent);
                                } else {
                                    adapter.updatePlayingPosition(positon);
                                    adapter.notifyDataSetChanged();
                                    play();
                                    //友盟统计
                                    postStatisticsData(positon);
                                }
                                break;
                        }
                        break;
                    case R.id.item_tabhome_rl_share://分享
                        SharePopwindows popwindows = new SharePopwindows(getContext(),getActivity());
                        popwindows.showAtLocation(ll_parent, Gravity.BOTTOM,0,0);
                        break;
                    case R.id.item_tabhome_rl_collect://收藏  - 统一的接口
                        // A null flag counts as not collected, and any value other than null, 0
                        // and 1 posts nothing. The request goes out as a plain string event, and
                        // the outcome comes back as a string ending in "-成功" (success) for
                        // onEvent(String). That handler also receives the request string itself
                        // but ignores it.
                        if (totalList.get(positon).getIsCollected()==null || totalList.get(positon).getIsCollected()==0){//未收藏
                            EventBus.getDefault().post("歌曲收藏");
                        }else if ( totalList.get(positon).getIsCollected()==1 ){//已收藏
                            EventBus.getDefault().post("歌曲取消收藏");
                        }
                        break;
                    case R.id.item_tabhome_rl_set://设置彩铃
                        // The login is read fresh on each tap; without a user, the tap only shows
                        // a login prompt and opens LoginActivity.
                        loginuser = MyApplication.getInstance().readLoginUser();
                        if (loginuser == null){
                            ToastUtils.shortToast(getActivity(),"请先登录~");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }else {
                            // The ring file path lies under external public storage, with the song
                            // name plus .mp3 as the file name.
                            String path = Environment.getExternalStoragePublicDirectory(   //设置彩铃  参数:  下载地址
                                    "/GutsMusic/振铃/"+totalList.get(positon).getSongName()+".mp3").toString();
                            SettingRingDialog dialog = new SettingRingDialog(getActivity()
                                    , "GutsMusic_" +totalList.get(positon).getSongName()+"_"
                                    + totalList.get(positon).getSingerName(),
                                    path,totalList.get(positon).getSongId(),loginuser.getIsOpenRingback());//设置彩铃
                            dialog.builder().setCancelable(true).show();
                        }
                        break;
                    case R.id.item_tabhome_rl_download://下载
                        loginuser = MyApplication.getInstance().readLoginUser();
                        if (loginuser == null){
                            ToastUtils.shortToast(getActivity(),"请先登录~");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }else {
                            // position equals positon here because it was set at the top of
                            // onItemClick, so both indices pick the same row.
                            musicId=totalList.get(positon).getSongId();
                            DownLoadRingOrSongUtils downLoadRingOrSongUtils = new DownLoadRingOrSongUtils(getActivity(),
                                    loginuser.getId(),loginuser.getSysToken(),musicId,
                                    totalList.get(positon).getSongName()+"_"+totalList.get(position).getSingerName(),totalList.get(positon).getId()
                            );
                            downLoadRingOrSongUtils.builder();
                        }
                        break;
                }
            }
        });
    }

    private void postStatisticsData(int position) {
        // Sends one analytics event per play with a count of 1, taking the song and singer names
        // from adapter.list at the tapped row.
        Integer times = 1;
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("歌曲名",adapter.list.get(position).getSongName());
        map.put("歌手名",adapter.list.get(position).getSingerName());
        MobclickAgent.onEventValue(getActivity(), "play_music_homepage", map, times);
    }

    private void play() {
        // Plays the totalList row at the position field and records type-1 in
        // Constants.HomePage_PlayLocation, which onEvent(PlayEvent) in every tab compares with its
        // own type-1.
        PlayEvent playEvent=new PlayEvent();
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setSong(totalList.get(position));
        playEvent.setPlayingId(totalList.get(position).getSongId());
        playEvent.setPlaying_location(type-1);
        EventBus.getDefault().post(playEvent);
        Constants.HomePage_PlayLocation = type-1;
    }

    //eventbus ******************************************************
    //PLAY  NEXT  PREVIOES  IDLE
    public void onEvent(PlayEvent playEvent){
        // Every tab receives every PlayEvent. A tab that does not own the play location sets
        // position to -1, which clears its highlight. The owning tab finds the row by song id,
        // because ads may have shifted the indices.
        String id=playEvent.getPlayingId();
        switch (playEvent.getAction()){
            case PLAY:
                if ((type-1) != Constants.HomePage_PlayLocation)  position = -1;
                else position=findPlayingPosition(totalList,id);

                adapter.updatePlayingPosition(position);
                adapter.notifyDataSetChanged();
                // Only PLAY hides this tab's playbar; NEXT and PREVIOES also copy the row into
                // adapter.cur_position.
                playbar.setVisibility(View.INVISIBLE);
                break;
            case NEXT:
            case PREVIOES:
                if ((type-1) != Constants.HomePage_PlayLocation)  position = -1;
                else position=findPlayingPosition(totalList,id);

                adapter.cur_position = position;
                adapter.updatePlayingPosition(position);
                adapter.notifyDataSetChanged();
                break;
            case IDLE:
                // IDLE clears the highlight only in the owning tab; other tabs keep theirs.
                if ((type-1) == Constants.HomePage_PlayLocation){
                    position = -1;
                    adapter.updatePlayingPosition(position);
                    adapter.notifyDataSetChanged();
                }

                break;
        }
    }
    //歌曲收藏,歌曲取消收藏
    public void onEvent(String result){
        // This local position shadows the field, so collect results never change the row that
        // play() would use.
        int position=-1;
         if ("歌曲收藏-成功".equals(result) || "歌曲取消收藏-成功".equals(result)){
            // The row is found from the service's playing song id, not from the tapped row; a
            // result of -1 changes nothing. Otherwise both totalList and adapter.list are updated,
            // and only that row is redrawn.
            String id=getPlayService().getPlayingId();
            position=findPlayingPosition(totalList,id);
            if (position != -1) {
                switch (result) {
                    case "歌曲收藏-成功": //完成收藏
                        totalList.get(position).setIsCollected(1);
                        adapter.list.get(position).setIsCollected(1);
                        adapter.notifyItemChanged(position);
                        break;
                    case "歌曲取消收藏-成功": //取消收藏成功
                        totalList.get(position).setIsCollected(0);
                        adapter.list.get(position).setIsCollected(0);
                        adapter.notifyItemChanged(position);
                        break;
                }
            }
        }
    }
    //end eventbus ******************************************************


    //fragment 根据参数分配type
    public static TabHomepageFragment setType(int type){
        // The factory that stores the type argument initData reads back.
        TabHomepageFragment fragment = new TabHomepageFragment();
        Bundle args = new Bundle();
        args.putInt("type",type);
        fragment.setArguments(args);
        return fragment;
    }

    //入口
    public void getData(){
        // Without a login, userId keeps its earlier value, which is null at first; the reply is
        // handled in handler under what SONGDATA.
        loginuser = MyApplication.getInstance().readLoginUser();
        if (loginuser!=null){
            userId=loginuser.getId();
        }
        NetworkUtils.song_tag_song(getActivity(),userId,type,withAd,pageNo,pageSize,SONGDATA,handler);
    }

    private void bindEven() {
        //监听滑动，实现自动拉取下一页
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Loads the next page only when the last page was full and scrolling stops with
                // the last item on screen. visibleItemCount > 0 keeps an empty list from matching
                // -1 == 0 - 1.
                if (isRequestData && visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount - 1) {
                    // No further page is asked for until this one is back.
                    isRequestData = false;
                    pageNo++;

                    if (adapter.isPlay != 2 && adapter.isPlay != 0) {
                    }

                    Log.i("hong-test","cur_position=" + adapter.cur_position + "  isPlay=" + adapter.isPlay);
                    getData();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Kept for onScrollStateChanged, which compares it with the last adapter index;
                // for example, with 30 rows, stopping idle with row 29 visible requests page 2.
                lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        });
    }


    private void changeUI() {

        Log.i("hong-list.size","size=" + list.size());

        // An empty song list hides the recycler and shows the notice "暂无歌曲数据" (no song data).
        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setNotify("暂无歌曲数据");
        } else emptyView.setEmptyViewGone();

        loginuser = MyApplication.getInstance().readLoginUser();
        // VIP users, or a reply without ads, see the songs in order with no ads.
        if (list_ad.size() == 0 || Constants.isVIP == 1 ) {//无广告列表 or vip
            totalList.clear();
            for (int i = 0; i < list.size(); i++) {
                totalList.add(list.get(i));
            }
            adapter.addList(totalList);
            Log.i("hong-search", "- - - - 无广告- - - - - ");
        } else {//有广告列表 - 非vip
            totalList.clear();
            for (int i = 0; i < list.size(); i++) {
                Log.e("hong","i="+i);
                // Whenever totalList holds 5, 15, 25 … rows, the next slot takes an ad, and i--
                // retries the same song in the next round. The ad index is (size+1)/10 modulo the
                // ad count, so with 2 ads, slots 5, 15 and 25 get ads 0, 1 and 0. For 30 songs
                // this gives 33 rows. Fewer than 6 songs get no ad, because the loop stops once
                // the songs run out.
                if ((totalList.size() + 1) % 10 == 6) {
                    totalList.add(list_ad.get((totalList.size() + 1) / 10 % list_ad.size()));
                    i--;
                } else {
                    totalList.add(list.get(i));
                }
            }
            adapter.addList(totalList); //刷新UI
            Log.i("hong-search", "- - - - 有广告- - - - - ");
        }
        // Rows may have shifted in the rebuild, so while the service is playing or paused the
        // highlight is found again by song id.
        if (getPlayService().isPlaying() || getPlayService().isPausing()){
            position=findPlayingPosition(totalList,getPlayService().getPlayingId());
            adapter.updatePlayingPosition(position);
            adapter.notifyDataSetChanged();
        }
    }

    //handler ***************************************************************************************************************************************************************************************************************************************************************************************************
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i("hong-首页", "type=" + type + "  " + result);
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what){
                case SONGDATA:
                    boolean success = jsonObject.getBoolean("success");
                    if (success){
                        List<MusicAndAdInfo> infoList = JSONArray.parseArray(jsonObject.getString("data"), MusicAndAdInfo.class);
                        // Each page's adList replaces the ads and is written to the app cache
                        // under "广告数据" (ad data).
                        list_ad =  JSONArray.parseArray(jsonObject.getString("adList"),MusicAndAdInfo.class);

                        MyApplication.mCache.put("广告数据",list_ad);//cache



                        if (pageNo == 0) list.clear();
                        // An empty page, or one shorter than pageSize, ends paging, while a full
                        // page keeps it on: 30 songs leave isRequestData true and 12 set it false.
                        // changeUI runs in every success case.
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
                        // A next page that failed is asked for again at the next stop at the bottom.
                        pageNo--;
                        isRequestData = true;
                    }
                    break;
            }
        }
    };
    //end handler ***************************************************************************************************************************************************************************************************************************************************************************************************

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
