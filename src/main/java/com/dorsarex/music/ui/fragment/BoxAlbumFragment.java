/*
 * Shows a speaker-album screen that pairs a recommended-playlist list and ad banner with a list of
 * nearby Bluetooth speakers whose names match a model table fetched from the network. On view
 * creation it registers with EventBus and a Bluetooth broadcast receiver, asks for Bluetooth to be
 * turned on, and requests both the playlist sheet and the speaker-model sheet, whose replies
 * arrive through one Handler keyed by msg.what. A scan started by the "开始蓝牙搜索" event fills
 * connected, bonded and unbonded sub-lists from ACTION_FOUND broadcasts. When discovery finishes
 * it requests the A2DP proxy, whose callback merges those lists into the adapter and, if a known
 * speaker is connected, reloads the playlists for that model. Tapping a row bonds, connects or
 * disconnects through reflective A2DP and BluetoothDevice calls, sharing the clicked row index,
 * the selected device and the static Constants.Bluetooth_isConneted flag.
 */
package com.dorsarex.music.ui.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.bean.BluetoothDeviceInfo;
import com.dorsarex.music.bean.GeDanListInfo;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.PlayEvent;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.activity.GeDanListActivity;
import com.dorsarex.music.ui.activity.WebActivity;
import com.dorsarex.music.ui.adapter.BluetoothListAdapter;
import com.dorsarex.music.ui.adapter.GeDanListAdapter;
import com.dorsarex.music.utils.BlueToothController;
import com.dorsarex.music.utils.GlideImageLoader;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 音箱专辑
 */

public class BoxAlbumFragment extends BaseFragment implements View.OnClickListener{


    private TextView tv_top_title;
    private TextView tv_gedan_title;//“XXX” 专属歌单推荐
    private Banner banner;
    private ImageView iv_shadow;//banner下的阴影条
    private ImageView iv_refresh;
    /**
     * Queue of the most recently tapped playlist; it is reassigned to the adapter item's own list,
     * and play() reads its first element.
     */
    private List<MusicAndAdInfo> list_music = new ArrayList<>();
    /**
     * Ad entries from the last successful sheet reply; an empty list hides the banner, otherwise
     * initBanner builds pictures and links from it.
     */
    private List<MusicAndAdInfo> list_ad = new ArrayList<>();
    private List<String> list_url = new ArrayList<>();
    private List<String> list_banner = new ArrayList<>();
    /**
     * Cached instance returned by newInstance; nothing in this class resets it, so every later
     * call returns the same fragment object.
     */
    private static BoxAlbumFragment fragment = null;
    private GeDanListAdapter adapter_gedan;
    private List<GeDanListInfo> list_gedan = new ArrayList<>();
    private RecyclerView recyclerView_gedan;
    private LinearLayout ll_more_gedan;
    public View play_bar;
    private RelativeLayout rl_top_back;


    //蓝牙适配-------------------------------------------------------------------------
    private BluetoothListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout ll_part_ad;
    private LinearLayout ll_part_bluetooth;
    /**
     * Rows shown by the Bluetooth adapter, built in onServiceConnected in the order connected,
     * bonded, unbonded; click positions index into this list and into adapter.list.
     */
    private List<BluetoothDeviceInfo> list = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 0 when idle, 1 while a pull-to-refresh is running; it returns to 0 one second after the
     * proxy callback has filled the list.
     */
    private int refreshisFinsh = 0;
    private RelativeLayout rl_bluetooth_refresh;
    /**
     * All_Type and Not_Recommend share the value 0; All_Type is the sheet type for all playlists
     * and Recommend (1) the isRecommended flag for the default fetch.
     */
    private static final int All_Type = 0;
    private static final int Not_Recommend = 0;
    private static final int Recommend = 1;
    /**
     * Speaker model entries from the SHEET_BLUETOOTH reply; changeGeDanData searches them by name
     * to find the model id for a playlist fetch.
     */
    private List<BluetoothDeviceInfo> list_boxname = new ArrayList<>();
    private List<BluetoothDeviceInfo> mDeviceList = new ArrayList<>();//未配对和扫描到的音箱
    private List<BluetoothDeviceInfo> mBondedDeviceList = new ArrayList<>();//已配对未连接的音箱
    private List<BluetoothDeviceInfo> mConnectedDeviceList = new ArrayList<>();//已连接的音箱
    /**
     * Filled from list_boxname; addDeviceToList keeps only devices whose name is a key here, so
     * until the model sheet arrives no scanned device can be listed.
     */
    HashMap<String, String> devicemap = new HashMap<>();//本地音箱型号名和图片Url的map
    private ImageView iv_bluetooth_pic;
    private BluetoothA2dp a2dp;//连接A2DP Profile代理service
    private BlueToothController mController = new BlueToothController();
    /**
     * Device of the last tapped row; the bond-state broadcast compares against it so only a bond
     * this screen asked for leads to a connection.
     */
    private BluetoothDevice device;
    /**
     * Index of the last tapped row, read later by the disconnect dialog, connectA2dp,
     * unpairDevice, the bond callback and the "列表已存在" event.
     */
    private int position;
    private ObjectAnimator icon_refresh_anim;
    /**
     * Device treated as the connected speaker; set by the proxy callback, connectA2dp and bond
     * completion, and unpaired before another row is connected.
     */
    private BluetoothDevice currentBluetoothDevice;
    /**
     * True when no scan started by this screen is running; set false after findDevice and back to
     * true when discovery finishes and the proxy is requested.
     */
    private boolean isFinished = true;
    /**
     * Request codes passed to turnOnBlueTooth: REQUEST_CODE for startup, refresh and the refresh
     * area, HAVEDLIST_CODE when a row is tapped while Bluetooth is off.
     */
    public static final int REQUEST_CODE = 0;
    public static final int HAVEDLIST_CODE = 1;
    /**
     * msg.what values telling the shared Handler which reply it holds.
     */
    private final static int SHEET_BLUETOOTH = 1;
    private final static int GEDAN_DATA = 0;

    /**
     * 获取单例
     */
    public static BoxAlbumFragment newInstance() {

        // The first call creates the fragment; later calls reuse it, so onCreateView may run again
        // on the same object.
        if(fragment == null){
            fragment = new BoxAlbumFragment();
        }

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initView must run first: initBluetooth sets the refresh listener on swipeRefreshLayout,
        // and the receiver it registers uses the adapter created there.
        View view = inflater.inflate(R.layout.fragment_box_album, container, false);

        initView(view);

        initBluetooth();

        // Both requests answer through handler; the speaker-model reply fills devicemap, which
        // addDeviceToList needs before any scanned device can appear.
        getData_gedan(All_Type,Recommend);

        getData_bluetooth();

        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.box_album_ll_more_gedan:

                Intent intent = new Intent(getActivity(), GeDanListActivity.class);
                startActivity(intent);

                break;

            case R.id.box_album_rl_bluetooth_refresh://滚动布局刷新

                // Restarts a scan the same way as startup, by asking for Bluetooth with
                // REQUEST_CODE; the scan itself starts in the "开始蓝牙搜索" event.
                mController.turnOnBlueTooth(getActivity(), REQUEST_CODE);

                break;

            default:break;
        }
    }

    /**
     * view的findViewById
     */
    private void initView(View view){

        // Guarded because onCreateView can run again on the cached singleton, and registering the
        // same subscriber twice with EventBus throws.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        tv_top_title = Utils.findViewsById(view,R.id.top_tv_title);
        tv_gedan_title = Utils.findViewsById(view,R.id.box_album_gedan_tv_title);
        banner = Utils.findViewsById(view,R.id.box_album_banner);
        play_bar = Utils.findViewsById(view,R.id.all_play_bar);
        rl_top_back = Utils.findViewsById(view,R.id.top_rl_back);
        iv_shadow = Utils.findViewsById(view,R.id.box_album_iv_shadow);
        iv_refresh = Utils.findViewsById(view,R.id.box_album_iv_refresh);
        ll_more_gedan = Utils.findViewsById(view,R.id.box_album_ll_more_gedan);
        ll_part_ad = Utils.findViewsById(view,R.id.box_album_ll_part_ad);
        ll_part_bluetooth = Utils.findViewsById(view,R.id.box_album_ll_part_bluetooth);
        rl_bluetooth_refresh = Utils.findViewsById(view,R.id.box_album_rl_bluetooth_refresh);

        initRecycleView_Gedan(view);
        initRecycleView_Bluetooth(view);

        tv_top_title.setText("音箱专辑");
        ll_more_gedan.setOnClickListener(this);
        rl_bluetooth_refresh.setOnClickListener(this);
        rl_top_back.setVisibility(View.GONE);

        //刷新图标动画
        icon_refresh_anim = ObjectAnimator.ofFloat(iv_refresh,"rotation",0,359);
        icon_refresh_anim.setRepeatCount(ObjectAnimator.INFINITE);
        icon_refresh_anim.setDuration(1500);
        icon_refresh_anim.setInterpolator(new LinearInterpolator());
    }

    /**
     * 初始化RecycleView_Gedan
     */
    private void initRecycleView_Gedan(View view){

        adapter_gedan = new GeDanListAdapter(getActivity());
        recyclerView_gedan = Utils.findViewsById(view,R.id.box_album_rv_gedan);
        recyclerView_gedan.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView_gedan.setAdapter(adapter_gedan);
        recyclerView_gedan.setItemAnimator(new DefaultItemAnimator());

        adapter_gedan.setOnItemClickListen(new GeDanListAdapter.onItemClickListen() {
            @Override
            public void onItemClick(View view, int positon) {
                switch (view.getId()){

                    case R.id.item_gedan_parent://点击整个布局

                        // The field now points at the adapter item's own list rather than a copy.
                        list_music = adapter_gedan.list.get(positon).getList();

                        // An empty playlist only gets a toast, because play() reads element 0 and
                        // would fail on an empty queue.
                        if(list_music.size() == 0){
                            ToastUtils.shortToast(getActivity(),"此歌单暂无歌曲");
                        }else{
                            play();
                            MobclickAgent.onEvent(getActivity(),"play_music_gedan_recommend");
                        }

                        break;

                    default:break;
                }
            }
        });
    }

    /**
     * 初始化RecycleView_Bluetooth
     */
    private void initRecycleView_Bluetooth(View view){

        swipeRefreshLayout = Utils.findViewsById(view,R.id.bluetooth_list_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTheme));

        adapter = new BluetoothListAdapter(getActivity());
        recyclerView = Utils.findViewsById(view,R.id.bluetooth_rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.clearFocus();

        adapter.setOnItemClickListen(new BluetoothListAdapter.onItemClickListen() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onItemClick(View view, int positon) {
                switch (view.getId()){

                    case R.id.item_bluetooth_ll_parent:

                        // Kept so connectA2dp can swap this row's icon once the connection call
                        // returns.
                        iv_bluetooth_pic = Utils.findViewsById(view,R.id.item_bluetooth_iv_bluetooth_pic);
                        device = list.get(positon).getDevice();
                        position = positon;//记录点击的条目位置

                        // With Bluetooth off the tap only asks to enable it; the "列表已存在" branch of
                        // onEventMainThread repeats the steps below using the device and position
                        // saved here.
                        if(!mController.getBlueToothStatus()){
                            mController.turnOnBlueTooth(getActivity(),HAVEDLIST_CODE);//请求打开蓝牙
                        }else{

                            // A connected row asks whether to disconnect; otherwise any speaker
                            // flagged as connected is unpaired first, then the device is connected
                            // if bonded or a bond is started, and connectA2dp runs later from the
                            // ACTION_BOND_STATE_CHANGED broadcast.
                            if(adapter.list.get(positon).getIsConnected() == 1){
                                cancelConnectingDeviceDialog();//弹框提示是否断开蓝牙
                            }else {
                                if (Constants.Bluetooth_isConneted){
                                    unpairDevice(currentBluetoothDevice);//取消配对
                                }
                                showProgressDailog("正在连接...");
                                if(device.getBondState() == BluetoothDevice.BOND_BONDED){//配对过
                                    connectA2dp(device);
                                }else {
                                    device.createBond();//配对设备
                                }
                            }
                        }

                        break;

                    default:break;
                }
            }
        });

    }

    /**
     * 初始化banner
     */
    private void initBanner(){

        // Banner height follows screen width at a 2.4 ratio, truncated to int: for a VmWidth of
        // 1080 the height is 450.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        params.height = (int)(Constants.VmWidth / 2.4);
        banner.setLayoutParams(params);

        // 设置指示器位置和样式
        banner.setIndicatorGravity(7);
        banner.setBannerStyle(1);
        banner.setImageLoader(new GlideImageLoader());

        // Picture and link lists are appended in the same order, so a banner index also indexes
        // list_url. Both are emptied first, since every sheet reload calls this again.
        list_banner.clear();
        list_url.clear();
        for(int i = 0; i < list_ad.size(); i++){
            list_banner.add(list_ad.get(i).getPic());
            list_url.add(list_ad.get(i).getUrl());
        }
        // Images are set before start() so the carousel begins with the current ad pictures.
        banner.setImages(list_banner);
        banner.start();

        //跳转web页面
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The clicked banner index picks the matching link, which WebActivity receives as
                // the "url" extra.
                Intent intent = new Intent(getActivity(),WebActivity.class);
                intent.putExtra("url",list_url.get(position));
                startActivity(intent);
            }
        });

    }

    /**
     * 获取歌单信息
     * @param type :0:全部
     * @param isRecommended :为1时，表示推荐信息，banner
     */
    private void getData_gedan(Integer type,Integer isRecommended){

        // type is All_Type or a speaker model id; isRecommended is Recommend for the default list
        // and null for a per-model fetch. The reply reaches handler with what = GEDAN_DATA.
        NetworkUtils.music_sheet(getActivity(),type,isRecommended,GEDAN_DATA,handler);
    }

    /**
     * 发送播放事件，播放歌单中的音乐
     */
    private void play(){

        // The whole playlist becomes the queue and its first song is both the song to play and the
        // playing id; the gedan flag marks it as a playlist play.
        PlayEvent playEvent = new PlayEvent();
        playEvent.setAction(PlayEvent.Action.PLAY);
        playEvent.setGeDan(true);
        playEvent.setQueue(list_music);
        playEvent.setSong(list_music.get(0));
        playEvent.setPlayingId(list_music.get(0).getSongId());
        EventBus.getDefault().post(playEvent);
    }

    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs the fragment,
     * so handleMessage runs there and may update views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Both replies carry their body under the "result" key, so it is parsed once before
            // switching on msg.what.
            String result = msg.getData().getString("result");
            Log.i("dev-首页歌单", "数据= " + result);

            JSONObject jsonObject = JSON.parseObject(result);

            switch (msg.what) {

                case GEDAN_DATA:

                    boolean success = jsonObject.getBoolean("success");
                    if (success) {

                        // The old lists are emptied, then the fields are pointed at lists freshly
                        // parsed from the "list" and "adList" keys.
                        list_gedan.clear();
                        list_ad.clear();

                        list_gedan = JSONArray.parseArray(jsonObject.getString("list"), GeDanListInfo.class);
                        list_ad = JSONArray.parseArray(jsonObject.getString("adList"), MusicAndAdInfo.class);

                        adapter_gedan.addList(list_gedan);

                        //如果广告的数量为0，则banner隐藏
                        if(list_ad.size() == 0){
                            banner.setVisibility(View.GONE);
                        }else {
                            initBanner();
                        }
                    }
                    break;

                case SHEET_BLUETOOTH:

                    boolean success_bluetooth = jsonObject.getBoolean("success");
                    if(success_bluetooth){

                        List<BluetoothDeviceInfo> infoList = JSONArray.parseArray(jsonObject.getString("list"), BluetoothDeviceInfo.class);

                        // The model list and picture map are rebuilt from scratch each time; if
                        // two models share a name, the later entry's picture wins in devicemap.
                        list_boxname.clear();
                        devicemap.clear();
                        list_boxname.addAll(infoList);

                        for(int i = 0; i < list_boxname.size(); i++){//缓存音箱型号名和图片Url的map
                            devicemap.put(list_boxname.get(i).getName(),list_boxname.get(i).getPic());

                            Log.i("dev-蓝牙种类","i="+i+"   name="+list_boxname.get(i).getName()
                                    +"   pic="+list_boxname.get(i).getPic());
                        }

                    }

                    break;

                default: break;
            }
        }
    };

    //**********以下是蓝牙配置和适配********************************************************************


    /**
     * 获取指定音箱型号的名字和图片Url数据
     */
    private void getData_bluetooth(){

        NetworkUtils.sheet_bluetooth(getActivity(),SHEET_BLUETOOTH,handler);
    }

    /**
     * 初始化蓝牙配置和下拉刷新
     */
    private void initBluetooth(){

        //注册蓝牙广播接收器
        IntentFilter filter = new IntentFilter();
        // The receiver follows the scan lifecycle, found devices, scan-mode changes and bond
        // changes.
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);//开始扫描设备
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//扫描设备结束
        filter.addAction(BluetoothDevice.ACTION_FOUND);//BluetoothDevice对象找到
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);//扫描模式改变
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//配对状态改变
        // Registered on the host activity, so it stays active until onDestroy unregisters it.
        getActivity().registerReceiver(mReceiver,filter);

        // Startup scan request; a scan begins only once the "开始蓝牙搜索" event arrives.
        mController.turnOnBlueTooth(getActivity(),REQUEST_CODE);//请求打开蓝牙

        bindEven();
    }

    private void bindEven(){
        /**下拉刷新*/
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//下拉刷新
                // The flag blocks overlapping refreshes, and all lists are cleared at once, so
                // rows stay empty until the proxy callback rebuilds them after the new scan.
                if(refreshisFinsh == 0){
                    refreshisFinsh = 1;
                    swipeRefreshLayout.setRefreshing(true);//当前正处于刷新状态 true
                    list.clear();
                    mDeviceList.clear();
                    mBondedDeviceList.clear();
                    mConnectedDeviceList.clear();
                    adapter.notifyDataSetChanged();
                    mController.turnOnBlueTooth(getActivity(),REQUEST_CODE);
                }
            }
        });
    }

    /**
     * 判断蓝牙设别是否在指定的list中，不在，将其加入到这个list中
     */
    private void addDeviceToList(BluetoothDevice device,Integer isConnected, Integer isPaired, List<BluetoothDeviceInfo> list){

        // A device is kept only when its name maps to a picture in devicemap; devices of unknown
        // models are dropped without notice.
        String deviceName = device.getName();
        String pic = devicemap.get(deviceName);

        if(pic != null){

            // Devices are matched by address, so a device reported again during one scan does not
            // create a second row.
            if(list.size() != 0){
                for (int i = 0; i < list.size(); i++) {
                    if (device.getAddress().equals(list.get(i).getAddress())) {//判断list中是否存在这个条目
                        return;
                    }
                }
            }

            // isConnected and isPaired are 1 or 0, as the callers pass them.
            BluetoothDeviceInfo info = new BluetoothDeviceInfo();
            info.setPic(pic);
            info.setName(device.getName());
            info.setAddress(device.getAddress());
            info.setDevice(device);
            info.setIsConnected(isConnected);
            info.setIsPaired(isPaired);
            list.add(info);
        }
    }

    /**
     * 点击已连接的蓝牙时，弹框提醒
     */
    private void cancelConnectingDeviceDialog(){

        // The message shows the name at the saved position; confirming unpairs that row's device,
        // cancelling does nothing.
        MyAlertDialog disconnectDialog = new MyAlertDialog(getActivity());
        disconnectDialog.builder()
                .setTitle("要断开连接吗？")
                .setMsg("此操作将会断开您与以下设备的连接：\n "+adapter.list.get(position).getName())
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton("确定",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unpairDevice(adapter.list.get(position).getDevice());//取消配对
                    }
                })
                .show();
    }

    /**
     * 获取A2DP Profile代理service
     */
    private void contectBuleDevices() {
        // The proxy arrives asynchronously in mProfileServiceListener, which then builds the list.
        mController.getAdapter().getProfileProxy(getActivity(), mProfileServiceListener,
                BluetoothProfile.A2DP);
    }


    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceDisconnected(int profile) {
            // Losing the A2DP service drops the proxy, marks every row disconnected and switches
            // back to the general recommended playlists.
            if (profile == BluetoothProfile.A2DP) {//A2DP
                // 释放A2DP代理
                a2dp = null;

                for(int i = 0; i < adapter.list.size(); i++){
                    adapter.list.get(i).setIsConnected(0);
                }
                adapter.notifyDataSetChanged();
                changeGeDanData("No device");
                tv_gedan_title.setText("歌 单 推 荐");
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {

            if (profile == BluetoothProfile.A2DP) {//A2DP

                try{
                    a2dp = (BluetoothA2dp) proxy;


                    // The list is rebuilt only when empty, as after a scan start or refresh; a
                    // callback arriving while rows are shown just stores the proxy.
                    if (list.size() == 0){//这个list是适配器用的list

                        if (proxy != null) {
                            List<BluetoothDevice> connectDevice = proxy.getConnectedDevices();

                            if (connectDevice != null) {
                                for (int i = 0; i < connectDevice.size(); i++) {

                                    BluetoothDevice device = connectDevice.get(i);
                                    Log.i("dev-connectDevice",device.getName());

                                    // Comparing sizes shows whether the device was really added: a
                                    // connected known speaker grows the list from 0 to 1 and
                                    // becomes currentBluetoothDevice, while an unknown device
                                    // leaves it at 0. With several known speakers connected, the
                                    // last one wins.
                                    Integer listConnectedSize = mConnectedDeviceList.size();
                                    addDeviceToList(device, 1 , 1, mConnectedDeviceList);//1已连接，1表示已配对
                                    if(listConnectedSize < mConnectedDeviceList.size()){//数量发生了改变
                                        Constants.Bluetooth_isConneted = true;
                                        currentBluetoothDevice = device;
                                    }else {
                                        Log.i("dev-connectDevice","已连接的设备不是map中的音箱");
                                    }
                                }
                            }
                        }

                        //以下是停止进度条，隐藏banner等等
                        icon_refresh_anim.end();

                        // No known connected speaker means the shared flag is cleared, so later
                        // taps do not try to unpair a previous device.
                        if(mConnectedDeviceList.size() == 0){
                            Constants.Bluetooth_isConneted = false;
                        }

                        //把所有list添加到adapter去显示
                        list.addAll(mConnectedDeviceList);
                        list.addAll(mBondedDeviceList);
                        list.addAll(mDeviceList);
                        adapter.addList(list);

                        // With at least one speaker, the Bluetooth section replaces the ad
                        // section, and a connected speaker switches the title and playlists to its
                        // model.
                        if(list.size() != 0){
                            ll_part_ad.setVisibility(View.GONE);
                            ll_part_bluetooth.setVisibility(View.VISIBLE);
                            iv_shadow.setVisibility(View.VISIBLE);
                            if(Constants.Bluetooth_isConneted){
                                tv_gedan_title.setText(currentBluetoothDevice.getName() + " 专属");
                                changeGeDanData(currentBluetoothDevice.getName());
                            }
                            showToast("搜索完成");
                        }else {
                            ll_part_ad.setVisibility(View.VISIBLE);
                            ll_part_bluetooth.setVisibility(View.GONE);
                            iv_shadow.setVisibility(View.GONE);
                        }
                        // Discovery is stopped, and one second later the spinner stops and
                        // refreshisFinsh returns to 0 so another pull can start a refresh.
                        mController.stopFindDevice();//停止扫描
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 停止刷新
                                swipeRefreshLayout.setRefreshing(false);
                                refreshisFinsh = 0;
                            }
                        }, 1000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * 通过反射连接A2DP协议
     */
    private void connectA2dp(BluetoothDevice device){

        // Priority 100 is requested first; setPriority does nothing when no proxy has been
        // obtained yet.
        setPriority(device, 100);
        try {
            // connect(BluetoothDevice) on BluetoothA2dp is not part of the public SDK, so it is
            // looked up and invoked by reflection. If the proxy is null or the call fails, the UI
            // updates below are skipped and the catch hides the progress dialog and says so.
            Method connect = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
            connect.setAccessible(true);
            connect.invoke(a2dp, device);
            currentBluetoothDevice = device;

            // After the call returns, only the row at the saved position is marked connected, the
            // rest are cleared, and the playlists switch to this device's model.
            iv_bluetooth_pic.setImageResource(R.drawable.bluetooth_icon5);
            for(int i = 0; i < adapter.list.size(); i++){
                adapter.list.get(i).setIsConnected(0);
            }
            adapter.list.get(position).setIsConnected(1);
            adapter.notifyDataSetChanged();

            Constants.Bluetooth_isConneted = true;
            hideProgressDailog();
            tv_gedan_title.setText(device.getName()+" 专属");
            changeGeDanData(device.getName());
            showToast("连接成功，开始享受音乐吧~");

        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDailog();
            showToast("连接失败");
        }
    }

    /**
     * 改变歌单数据
     * @param deviceName
     */
    private void changeGeDanData(String deviceName){

        // "No device" selects the general recommended playlists; any other name is matched against
        // the model list and each match fetches that model's playlists with a null recommend flag.
        // A name with no match fetches nothing.
        if(deviceName.equals("No device")){
            getData_gedan(All_Type,Recommend);//全部歌单
        }else {
            for(int i = 0; i < list_boxname.size(); i++){
                if(deviceName.equals(list_boxname.get(i).getName())){
                    int id = list_boxname.get(i).getId();
                    getData_gedan(id,null);//某一个歌单的推荐
                }
            }
        }
    }

    /**
     * 广播接收器，用于蓝牙列表的设置，扫描等
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {//开始扫描设备

                // isFinished is false only between the "开始蓝牙搜索" event and the end of that scan.
                // Discovery started elsewhere therefore does not clear the lists or request a
                // proxy. The three sub-lists are emptied too, so the scan rebuilds every row.
                if(isFinished == false){//扫描中才清空列表
                    list.clear();
                    mDeviceList.clear();
                    mBondedDeviceList.clear();
                    mConnectedDeviceList.clear();
                    adapter.notifyDataSetChanged();
                }

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {//找到设备

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices go to the bonded list and all others to the unbonded list, both
                // marked not connected.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {//已配对
                    addDeviceToList(device, 0 ,1, mBondedDeviceList);//0未连接，1表示已配对
                    Log.i("dev-bluetooth","已配对设备="+device.getName()+"   1   "+device.getAddress());
                }else if(device.getBondState() != BluetoothDevice.BOND_BONDED){//未配对
                    addDeviceToList(device, 0 ,0, mDeviceList);//0未连接，0表示未配对
                    Log.i("dev-bluetooth","未配对设备="+device.getName()+"   2   "+device.getAddress());
                }

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {//连接断开
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {//扫描结束

                // Only a scan started by this screen requests the A2DP proxy; marking it finished
                // keeps later discovery-finished broadcasts from requesting it again.
                if(isFinished == false){//扫描结束后获取A2DP代理
                    contectBuleDevices();
                    isFinished = true;
                }
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {//扫描模式改变
                int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, 0);
                 if (mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {//开启扫描和可探查
                 }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {//配对状态发生改变时

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // A bond broadcast without a device only shows a toast.
                if(null == device) {
                    showToast("no device");
                }

                else {
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);//状态改变了

                    // Only the device the last click asked to bond is connected, at the row saved
                    // by that click. Bonds finished elsewhere are ignored.
                    if (state == BluetoothDevice.BOND_BONDED && device.equals(BoxAlbumFragment.this.device)) {//配对完毕，去连接
                        // The saved row is marked paired, and its device becomes current before
                        // connecting.
                        adapter.list.get(position).setIsPaired(1);
                        currentBluetoothDevice = list.get(position).getDevice();
                        connectA2dp(currentBluetoothDevice);
                    }
                }
            }
        }
    };

    /**
     * 根据上面打开蓝牙回调处理的结果
     * @param result
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onEventMainThread(String result) {

        switch (result){

            case "开始蓝牙搜索"://同意打开蓝牙

                // The animation runs until the proxy callback ends it; isFinished is cleared so
                // the discovery start and finish broadcasts are handled for this scan.
                icon_refresh_anim.start();
                mController.findDevice();//开始寻找设备
                isFinished = false;
                break;

            // Repeats the row-tap logic with the device and position saved by the last tap, which
            // must have happened before this event arrives.
            case "列表已存在"://关于点击，判断这个设是否连接等
                if(adapter.list.get(position).getIsConnected() == 1){
                    cancelConnectingDeviceDialog();//弹框提示是否断开蓝牙
                }else {
                    if (Constants.Bluetooth_isConneted){
                        unpairDevice(currentBluetoothDevice);//取消配对
                    }
                    showProgressDailog("正在连接...");
                    if(device.getBondState() == BluetoothDevice.BOND_BONDED){//配对过
                        connectA2dp(device);
                    }else {
                        device.createBond();//配对设备
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * 解除配对（连接）
     */
    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is called by reflection; when it returns, the row at the saved position
            // is marked disconnected and the general playlists are restored. On failure the
            // message is only logged and the UI stays as it was.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.setAccessible(true);
            m.invoke(device, (Object[]) null);
            adapter.list.get(position).setIsConnected(0);
            adapter.notifyDataSetChanged();
            Constants.Bluetooth_isConneted = false;
            changeGeDanData("No device");
            tv_gedan_title.setText("歌 单 推 荐");
        } catch (Exception e) {
            Log.e("dev-bluetooth", e.getMessage());
        }
    }

    /**
     * 通过反射设置蓝牙设备的A2DP优先级
     */
    public void setPriority(BluetoothDevice device, int priority) {
        // With no proxy the call is skipped; reflective lookup or invocation failures are only
        // printed.
        if (a2dp != null) {
            try {
                Method m = BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, int.class);
                m.invoke(a2dp, device, priority);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showToast(String message){
        ToastUtils.shortToast(getActivity(),message);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the EventBus and receiver registrations made during view creation and drops the
        // references to the proxy and its listener.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        getActivity().unregisterReceiver(mReceiver);
        if(a2dp != null){
            a2dp = null;
        }
        if(mProfileServiceListener != null){
            mProfileServiceListener = null;
        }
    }



}
