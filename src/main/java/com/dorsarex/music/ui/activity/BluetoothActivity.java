/*
 * Lists nearby Bluetooth speakers whose names match models returned by a server request, and
 * connects the one the user taps over A2DP. onCreate registers a broadcast receiver, asks the
 * server for the model list (the handler fills devicemap) and asks the controller to enable
 * Bluetooth. The enable result starts discovery, found devices are sorted into bonded and unbonded
 * lists, and the end of discovery requests the A2DP proxy whose callback merges connected, bonded
 * and unbonded speakers into the adapter. A tap bonds or connects the chosen device, with
 * position, device, currentBluetoothDevice and Constants.Bluetooth_isConneted shared across the
 * callbacks. Devices found before devicemap is filled are not listed, because addToList filters on
 * it.
 */
package com.dorsarex.music.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.BluetoothDeviceInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.activity.bluetooth.ClinePhoneActivity;
import com.dorsarex.music.ui.adapter.BluetoothListAdapter;
import com.dorsarex.music.utils.BlueToothController;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.MyAlertDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

//这个activity实现一个搜索、连接已配对，非配对和连接中功能
public class BluetoothActivity extends BaseActivity implements View.OnClickListener {
    private TextView Top_Tv_title, Top_Tv_right;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private BluetoothListAdapter adapter;
    /**
     * Merged rows shown by the adapter: cleared when discovery starts or on pull-to-refresh,
     * refilled in onServiceConnected.
     */
    private List<BluetoothDeviceInfo> list = new ArrayList<>();
    /**
     * 0 when idle and 1 while a pull-to-refresh search runs; it is reset to 0 one second after
     * results are shown, so pulls in between are ignored.
     */
    private int refreshisFinsh = 0;
    private List<BluetoothDeviceInfo> list_boxname = new ArrayList<>();
    /**
     * Device of the last tapped row; bond-state broadcasts for any other device are ignored by
     * comparing against it.
     */
    private BluetoothDevice device;
    private List<BluetoothDeviceInfo> mDeviceList = new ArrayList<>();    //保存未配对
    private List<BluetoothDeviceInfo> mBondedDeviceList = new ArrayList<>();   //保存已经配对的
    private List<BluetoothDeviceInfo> mConnectedDeviceList = new ArrayList<>();   //保存已经连接的音箱
    /**
     * Model name to model id, filled from /api/sheet/bluetooth-list like BoxAlbumFragment's map;
     * addToList lists only devices whose name is a key here.
     */
    HashMap<String, Integer> devicemap = new HashMap<>();
    /**
     * Receives the server reply under the "result" key. Only when "success" is true is "list"
     * parsed and each name mapped to its id; a repeated name keeps the last id, and a failed reply
     * leaves devicemap as it was.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject = JSON.parseObject(msg.getData().getString("result"));
            if (jsonObject.getBoolean("success")) {
                list_boxname = JSONArray.parseArray(jsonObject.getString("list"), BluetoothDeviceInfo.class);
                for (int i = 0; i < list_boxname.size(); i++) {//缓存音箱型号名
                    devicemap.put(list_boxname.get(i).getName(), list_boxname.get(i).getId());
                }
            }
        }
    };
    private BlueToothController mController = new BlueToothController();
    private ImageView iv_bluetooth_pic;
    private BluetoothA2dp a2dp;
    /**
     * Set when a connected listed speaker is found or a fresh bond completes; a tap unpairs it
     * before connecting another device.
     */
    private BluetoothDevice currentBluetoothDevice;  //保存连接成功的音箱设备
    /**
     * Index of the last tapped row; connectA2dp, disConnectA2dp, unpairDevice and the disconnect
     * dialog update the row at this index, so a tap must set it first.
     */
    private int position;
    /**
     * False only between our own findDevice call and the next discovery-finished broadcast, so the
     * A2DP proxy is requested once per search; starting true keeps a discovery we did not start
     * from triggering it.
     */
    private boolean isFinished = true;
    /**
     * Request code for enabling Bluetooth at start or on refresh; its success starts a search.
     */
    public final static int REQUEST_CODE = 0;
    /**
     * Request code for enabling Bluetooth from a row tap; its success continues the connect flow
     * for the stored position and device.
     */
    public final static int HAVEDLIST_CODE = 1;

    @Override
    protected void initData() {
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                setProgressBarIndeterminateVisibility(true);
                // Only the visible list is cleared here; the three source lists keep earlier
                // entries, and addToList skips any address already in them.
                list.clear();
                adapter.notifyDataSetChanged();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice tDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices go to mBondedDeviceList with isPaired 1, all others to
                // mDeviceList with isPaired 0; both start as not connected.
                if (tDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    addToList(tDevice, 0, 1, mBondedDeviceList);
                    Log.i("dev-bluetooth", "已配对设备=" + tDevice.getName() + "   1   " + tDevice.getAddress());
                } else if (tDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    addToList(tDevice, 0, 0, mDeviceList);
                    Log.i("dev-bluetooth", "未配对设备=" + tDevice.getName() + "   2   " + tDevice.getAddress());
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                //连接断开时不做处理
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Example: findDevice sets isFinished false, the first finish broadcast requests
                // the proxy and sets it true, and a later finish does nothing.
                if (!isFinished) {
                    contectBuleDevices();
                    isFinished = true;
                }
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                // Shows the title-bar progress indicator only while the adapter is connectable and
                // discoverable.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE,
                        0) == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    setProgressBarIndeterminateVisibility(true);
                } else {
                    setProgressBarIndeterminateVisibility(false);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    showToast("no device");
                } else {
                    // The default 0 matches neither BOND_BONDED nor BOND_NONE, so a broadcast
                    // without the extra changes nothing.
                    int state = intent.getIntExtra(device.EXTRA_BOND_STATE, 0);
                    // Only the bond result of the device last tapped counts; it is applied to that
                    // row (position). Bonds made elsewhere are ignored.
                    if (state == BluetoothDevice.BOND_BONDED && device.equals(BluetoothActivity.this.device)) {
                        adapter.list.get(position).setIsPaired(1);
                        currentBluetoothDevice = list.get(position).getDevice();
                        connectA2dp(currentBluetoothDevice);
                    } else if (state == BluetoothDevice.BOND_NONE && device.equals(BluetoothActivity.this.device)) {
                        //配对失败或取消，隐藏连接中的提示
                        hideProgressDailog();
                    }
                }
            }
        }
    };

    /**
     * Appends a row only when the device name is a key of devicemap and its address is not already
     * in the given list. Example: a name missing from the map, or a second broadcast for the same
     * address, leaves the list unchanged. The duplicate check covers only the list passed in.
     */
    private void addToList(BluetoothDevice bluetoothDevice, Integer isConnect, Integer isPaired, List<BluetoothDeviceInfo> list) {
        Integer modelId = devicemap.get(bluetoothDevice.getName());
        if (modelId != null) {
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (bluetoothDevice.getAddress().equals(list.get(i).getAddress())) {
                        return;
                    }
                }
            }
            BluetoothDeviceInfo info = new BluetoothDeviceInfo();
            info.setName(bluetoothDevice.getName());
            info.setAddress(bluetoothDevice.getAddress());
            info.setDevice(bluetoothDevice);
            info.setIsConnected(isConnect);
            info.setIsPaired(isPaired);
            list.add(info);
        }
    }

    @Override
    protected void findViewByIDS() {
        // Sets up the title bar, the pull-to-refresh colour, the list and the row tap handling.
        Top_Tv_title = Utils.findViewsById(this, R.id.top_tv_title);
        Top_Tv_right = Utils.findViewsById(this, R.id.top_tv_right);

        Top_Tv_title.setText("选择列表");
        Top_Tv_right.setText("客服电话");
        Top_Tv_right.setOnClickListener(this);
        swipeRefreshLayout = Utils.findViewsById(this, R.id.bluetooth_list_refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorTheme));
        adapter = new BluetoothListAdapter(this);
        recyclerView = Utils.findViewsById(this, R.id.bluetooth_rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.setOnItemClickListen(new BluetoothListAdapter.onItemClickListen() {
            @Override
            @TargetApi(Build.VERSION_CODES.KITKAT)
            public void onItemClick(View view, int positon) {
                switch (view.getId()) {
                    case R.id.item_bluetooth_ll_parent:
                        // The icon of the tapped row is kept so connectA2dp can change it after
                        // connecting.
                        iv_bluetooth_pic = Utils.findViewsById(view, R.id.item_bluetooth_iv_bluetooth_pic);
                        device = list.get(positon).getDevice();
                        position = positon;
                        // If Bluetooth is off, enabling is requested with HAVEDLIST_CODE and
                        // onActivityResult repeats the steps below for the stored position and
                        // device.
                        if (!mController.getBlueToothStatus()) {       //无蓝牙返回false，有蓝牙返回true
                            mController.turnOnBlueTooth(BluetoothActivity.this, HAVEDLIST_CODE);
                        } else {
                            //找到当前连接的设备，取消连接
                            if (adapter.list.get(positon).getIsConnected() == 1) {
                                // A tap on the row marked connected only offers to disconnect it;
                                // no new connection starts.
                                cancelConnectingDeviceDialog();
                                return;
                            }
                            //若有连接的音箱，取消连接
                            if (Constants.Bluetooth_isConneted) {
                                // The previous speaker's bond is removed before another device is
                                // connected.
                                unpairDevice(currentBluetoothDevice);
                            }
                            showProgressDailog("正在连接...");
                            // A bonded device is connected at once. Otherwise createBond starts
                            // pairing, and the connection continues in the receiver's
                            // BOND_STATE_CHANGED branch once the bond reaches BOND_BONDED.
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {     //已经配对，重复连接
                                connectA2dp(device);
                            } else {        //未配对
                                device.createBond();
                            }

                        }
                        break;
                }
            }
        });

    }

    //利用反射来调用blueTooth的createBond方法
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        // Looks up a public no-argument createBond on the given class and invokes it on the
        // device; reflection failures propagate to the caller.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Calls a declared setPin(byte[]) on the given class with the string's bytes in the platform
     * default charset. Exceptions are printed rather than thrown, and the method returns true on
     * every path.
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice,
                                 String str) throws Exception {
        try {
            Method setPinMethod = btClass.getDeclaredMethod("setPin",
                    new Class[]{byte[].class});
            Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice,
                    new Object[]{str.getBytes()});
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private void bindEven() {
        // A pull clears all four lists and asks to enable Bluetooth with REQUEST_CODE; the
        // successful result then starts a fresh search, as at startup.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshisFinsh == 0) {
                    refreshisFinsh = 1;
                    swipeRefreshLayout.setRefreshing(true);
                    list.clear();
                    mDeviceList.clear();
                    mBondedDeviceList.clear();
                    mConnectedDeviceList.clear();
                    adapter.notifyDataSetChanged();
                    mController.turnOnBlueTooth(BluetoothActivity.this, REQUEST_CODE);
                }
            }
        });
    }

    /**
     * 找到当前已经连接的设备，发出连接提示
     */
    private void cancelConnectingDeviceDialog() {
        MyAlertDialog disconnectDialog = new MyAlertDialog(BluetoothActivity.this);
        disconnectDialog.builder()
                .setTitle("要断开连接吗？")
                .setMsg("此操作将会断开您与以下设备的连接：\n " + adapter.list.get(position).getName())
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unpairDevice(adapter.list.get(position).getDevice());
                    }
                })
                .show();
    }

    /**
     * 获取连接中的设备
     */
    private void getConnectedDevice() {
        // Uses the hidden getConnectionState to see whether any profile is connected, then the
        // hidden isConnected on each bonded device.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(mBluetoothAdapter, (Object[]) null);

            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                Log.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        Log.i("BLUETOOTH", "connected:" + device.getName());
                        Log.i("dev-bluetooth", "已连接设备=" + device.getName() + "   3   " + device.getAddress());
                        // The flag and currentBluetoothDevice are set before addToList, so they
                        // change even when the device's name is not in devicemap and no row is
                        // added.
                        Constants.Bluetooth_isConneted = true;
                        currentBluetoothDevice = device;
                        addToList(device, 1, 1, mConnectedDeviceList);
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure ends the scan, leaving devices already handled in place.
            e.printStackTrace();
        }
    }

    //连接设备==============================================
    private void contectBuleDevices() {
        // The proxy arrives later in mProfileServiceListener.onServiceConnected; this runs after
        // our discovery finishes.
        mController.getAdapter().getProfileProxy(this, mProfileServiceListener,
                BluetoothProfile.A2DP);
    }

    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            // Without a proxy, later connect calls throw and end in connectA2dp's catch; every row
            // is shown as not connected.
            if (profile == BluetoothProfile.A2DP) {
                a2dp = null;
                for (int i = 0; i < adapter.list.size(); i++) {
                    adapter.list.get(i).setIsConnected(0);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // Only A2DP is requested by this activity, so the headset branch does nothing.
            if (profile == BluetoothProfile.HEADSET) {

            } else if (profile == BluetoothProfile.A2DP) {
                try {
                    a2dp = (BluetoothA2dp) proxy;
                    // Merging runs only while the visible list is empty, after a discovery start
                    // or refresh cleared it, so a second proxy callback does not add the rows
                    // twice.
                    if (list.size() == 0) {
                        if (proxy != null) {
                            //获取已连接的
                            List<BluetoothDevice> devices = proxy.getConnectedDevices();
                            if (devices != null) {
                                for (int i = 0; i < devices.size(); i++) {
                                    BluetoothDevice device = devices.get(i);
                                    Log.i("dev-connectDevice", device.getName());
                                    // The size before and after addToList shows whether the device
                                    // was accepted. Example: 0 before and 1 after marks it
                                    // current; unchanged means its name is not in devicemap or its
                                    // address is already listed.
                                    Integer hasConnectedsize = mConnectedDeviceList.size();
                                    addToList(device, 1, 1, mConnectedDeviceList);
                                    //只有加入了列表的音箱才记为当前连接的设备
                                    if (hasConnectedsize < mConnectedDeviceList.size()) {
                                        Constants.Bluetooth_isConneted = true;
                                        currentBluetoothDevice = device;
                                    } else {
                                        Log.i("dev-connectDevice", "已连接的设备不是map中的音箱");
                                    }

                                }
                            }
                        }
                        //隐藏连接中的文字
                        hideProgressDailog();
                        //把配对、未配对、已连接的设备，添加到列表中显示。如果没有已连接的设备，则发现设备没有连接
                        if (mConnectedDeviceList.size() == 0) {
                            Constants.Bluetooth_isConneted = false;
                        }
                        // Rows are ordered connected, bonded, then unbonded. Example: 1, 2 and 3
                        // devices give rows 0, 1 to 2 and 3 to 5.
                        list.addAll(mConnectedDeviceList);
                        list.addAll(mBondedDeviceList);
                        list.addAll(mDeviceList);
                        adapter.addList(list);
                        mController.stopFindDevice();
                        showToast("搜索完成");
                        // The spinner stays for 1000 ms; clearing refreshisFinsh then allows the
                        // next pull.
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                refreshisFinsh = 0;

                            }
                        }, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //连接蓝牙音箱
    private void connectA2dp(BluetoothDevice device) {
        // Priority 100 is set first; setPriority does nothing while the proxy is null.
        setPriority(device, 100);
        try {
            // The hidden connect(BluetoothDevice) is reached by reflection; once invoke returns
            // without throwing, the row is treated as connected.
            Method connect = BluetoothA2dp.class.getMethod("connect",
                    BluetoothDevice.class);
            connect.setAccessible(true);
            // If a2dp is still null, invoke throws; the catch logs it, hides the progress dialog
            // and tells the user, and no row, icon or flag changes.
            connect.invoke(a2dp, device);
            // iv_bluetooth_pic is set only by a row tap, so this runs after one.
            iv_bluetooth_pic.setImageResource(R.drawable.bluetooth_icon5);
            // All rows are cleared before the row at position is marked, so at most one row shows
            // as connected.
            for (int i = 0; i < adapter.list.size(); i++) {
                adapter.list.get(i).setIsConnected(0);
            }
            adapter.list.get(position).setIsConnected(1);
            adapter.notifyDataSetChanged();
            Constants.Bluetooth_isConneted = true;
            hideProgressDailog();
            showToast("连接成功，开始享受音乐吧~");

        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDailog();
            showToast(getString(R.string.connection_connect_fail));
        }

    }

    //断开蓝牙音箱
    private void disConnectA2dp(BluetoothDevice device) {
        // Priority 0 is applied before the hidden disconnect is invoked. On failure the exception
        // is printed and the row and flag keep their state.
        setPriority(device, 0);
        try {
            Method disconnectMethod = BluetoothA2dp.class.getDeclaredMethod("disconnect",
                    BluetoothDevice.class);
            disconnectMethod.setAccessible(true);
            disconnectMethod.invoke(a2dp, device);
            adapter.list.get(position).setIsConnected(0);
            adapter.notifyDataSetChanged();
            Constants.Bluetooth_isConneted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取消已连接设备===========================================================================
    private void unpairDevice(BluetoothDevice device) {
        // The hidden removeBond deletes the pairing, not just the audio link. A null device throws
        // inside the try and is only logged.
        try {
            Method m = device.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.setAccessible(true);
            m.invoke(device, (Object[]) null);
            // Marks the row at position as not connected and clears the global flag.
            adapter.list.get(position).setIsConnected(0);
            adapter.notifyDataSetChanged();
            Constants.Bluetooth_isConneted = false;
        } catch (Exception e) {
            Log.e("dev-bluetooth", "unpairDevice failed", e);
        }
    }

    /**
     * Sets the A2DP priority through the hidden setPriority(BluetoothDevice, int); connectA2dp
     * passes 100 and disConnectA2dp 0.
     */
    public void setPriority(BluetoothDevice device, int priority) {
        if (a2dp != null) {
            try {
                Method setPriorityMethod = BluetoothA2dp.class.getMethod("setPriority",
                        BluetoothDevice.class, int.class);
                setPriorityMethod.invoke(a2dp, device, priority);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_tv_right:
                // The right title text opens the customer phone page.
                startActivity(ClinePhoneActivity.class);
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refusing the startup or refresh enable request closes the activity with a toast.
        if (requestCode == REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            finish();
            ToastUtils.shortToast(mContext, "该手机不支持蓝牙功能");
            return;
        }
        // A refused enable from a tap matches neither branch and leaves everything as it was.
        if (requestCode == HAVEDLIST_CODE && resultCode == Activity.RESULT_OK) {
            //找到当前连接的设备，取消连接
            if (adapter.list.get(position).getIsConnected() == 1) {
                cancelConnectingDeviceDialog();
                return;
            }
            //若有连接的音箱，取消连接
            if (Constants.Bluetooth_isConneted) {
                unpairDevice(currentBluetoothDevice);
            }
            //蓝牙已经打开，连接设备
            showProgressDailog("正在连接...");
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                connectA2dp(device);
            } else {
                device.createBond();
            }


        } else if (requestCode == REQUEST_CODE) {
            //蓝牙已经打开，开始搜索
            showProgressDailog("正在搜索...");
            mController.findDevice();
            isFinished = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        //用BroadcastReceiver来取得搜索结果
        IntentFilter filter = new IntentFilter();
        // The receiver is registered before Bluetooth is enabled, so discovery broadcasts from the
        // first search are received.
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
        // Requests the model list asynchronously; the reply fills devicemap through handler.
        NetworkUtils.sheet_bluetooth(this, 0, handler);//获取音箱型号，填入devicemap
        mController.turnOnBlueTooth(this, REQUEST_CODE);
        bindEven();
    }

    private void showToast(String content) {
        ToastUtils.shortToast(mContext, content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops broadcasts reaching a destroyed activity; the proxy and listener references are
        // then dropped.
        unregisterReceiver(mReceiver);    //取消注册BroadcastReceiver实例
        if (a2dp != null) {
            a2dp = null;
        }
        if (mProfileServiceListener != null) {
            mProfileServiceListener = null;
        }
    }
}
