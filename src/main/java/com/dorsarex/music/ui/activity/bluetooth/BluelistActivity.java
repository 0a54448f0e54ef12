/*
 * Lists nearby speakers and activates the one the user picks, over one of two Bluetooth paths.
 * Discovery runs through the IBluzDevice connector: mOnDiscoveryListener adds devices whose names
 * contain Mini, Boom Box or MIII to mDeviceList, which backs the grid adapter and gets the fixed
 * Guts Singer entry back after each clear. Tapping jihuo with a selected entry takes one of two
 * routes. Most devices connect through the connector, and onConnected then builds a BluzManager
 * that sends the unlock and check commands and reads the answer. MIII names open a classic serial
 * link through BluetoothChatService, whose Handler sends Unlock. Both paths share one progress
 * dialog, which the result handlers or a countdown timeout close.
 */
package com.dorsarex.music.ui.activity.bluetooth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IGlobalManager;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.pojo.BluetoothDeviceDiy;
import com.dorsarex.music.pojo.DeviceEntry;
import com.dorsarex.music.service.BluetoothChatService;
import com.dorsarex.music.ui.adapter.BlueAdapter;
import com.dorsarex.music.utils.InterfaceInvokeCommon;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.pulltorefresh.PullToRefreshBase;
import com.dorsarex.music.views.pulltorefresh.PullToRefreshBase.Mode;
import com.dorsarex.music.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.dorsarex.music.views.pulltorefresh.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds the device list, the current selection and the connection state, all shared between the
 * click handler and the Bluetooth callbacks.
 */
public class BluelistActivity extends BaseActivity implements OnClickListener {
	private ProgressDialog dialog;
	private TextView jihuo;// 激活
	private PullToRefreshGridView devicelv;
	private BlueAdapter blueAdapter;
	private boolean isFirstTime = true;
	/**
	 * Set from System.nanoTime() when a connect starts, or on the first state callback after
	 * isFirstTime is set again.
	 */
	private long mConnectStartTime = 0;
	/**
	 * Time of the last refresh that counted for the settings prompt, in milliseconds; refresh()
	 * compares each new refresh against it.
	 */
	private long refreshTime = 0;
	/**
	 * Grid index of the picked entry, or -1 when nothing is picked; onClick refuses to connect
	 * while it is -1.
	 */
	private int choosedPosition = -1;
	/**
	 * Entry being activated; the Bluz answer listener and the serial Handler read its device name
	 * and address after onClick sets it.
	 */
	private DeviceEntry currentDeviceEntry;
	/**
	 * Custom command keys built once in init() and sent in order by avctivate().
	 */
	private int keyCheckSend;
	private Context mContext;
	private List<DeviceEntry> mDeviceList;
	private IBluzDevice mBluzConnector;
	private IGlobalManager mBluzManager;
	/**
	 * Becomes true in onFound and false at each startDiscovery(); initEntry() clears the list only
	 * while it is false.
	 */
	private boolean mDiscoveryStarted;
	/**
	 * Connect retries used so far, capped by MAX_RETRY_TIMES; startDiscovery() resets it and so
	 * does retry() once the cap is reached.
	 */
	private int mConnectRetryTimes;
	private static final int MAX_RETRY_TIMES = 5;
	/**
	 * Name of the device chosen in onClick; the activation answer is acted on only when it
	 * contains Mini or Boom Box.
	 */
	private String name = "";
	private boolean isConnected = false;
	private int keyUnlockSend;
	/**
	 * Settings prompt currently shown, or null; dismissDialogShowSetting() closes it and clears
	 * it.
	 */
	private AlertDialog mAlertDialog = null;
	private static final String TAG = "BrowserActivity";
	private static final boolean D = true;
	private static boolean m_bParsedAsHexString = true;

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_BLUETOOTH_ON = 100;

	// 客服电话
	private TextView tv_clientPhone;

	// 从系统蓝牙设置返回时需要重新搜索
	private boolean rescanOnResume;

	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Member object for the chat services
	private BluetoothChatService mChatService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_list);
		init();
		bind();
	}

	/**
	 * 初始化Music数据
	 */
	private void initMs() {
		// 列表中固定加入的Music设备
		BluetoothDeviceDiy deviceDiy = new BluetoothDeviceDiy("Guts Singer", "");
		// The fixed entry is built from a BluetoothDeviceDiy rather than a BluetoothDevice, and
		// onClick tells it apart from scanned devices by getDeviceDiy() being non-null.
		DeviceEntry entry = new DeviceEntry(deviceDiy, 0, deviceDiy.getAddress());
		mDeviceList.add(entry);
	}

	private void init() {
		// The keys are built before anything can trigger a connection, because avctivate() sends
		// them as soon as a manager is ready.
		keyCheckSend = BluzManager.buildKey(0x3, 0x80);
		keyUnlockSend = BluzManager.buildKey(0x4, 0x81);
		mContext = this;
		mDeviceList = new ArrayList<DeviceEntry>();
		// 确定Music设备
		initMs();
		// The connector must exist before initUi(), since initUi() calls refresh(), which checks
		// isEnabled() on it and starts discovery.
		mBluzConnector = getBluzConnector();
		initUi();
		mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
		blueAdapter = new BlueAdapter(this, mDeviceList);
		devicelv.setMode(Mode.PULL_FROM_START);
		devicelv.setAdapter(blueAdapter);
		// 经典蓝牙串口服务
		mChatService = new BluetoothChatService(this, mHandler);
		mBluzConnector.setOnConnectionListener(mOnConnectionListener);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void findViewByIDS() {
	}

	@Override
	protected void initData() {
	}

	private void initUi() {
		jihuo = (TextView) findViewById(R.id.jihuo);
		devicelv = (PullToRefreshGridView) findViewById(R.id.devicelv);

		// 进入页面时搜索一次蓝牙设备
		refresh(false);

		tv_clientPhone = Utils.findViewsById(this, R.id.clientPhone);
		// 跳转服务电话页面
		tv_clientPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(ClinePhoneActivity.class);
			}
		});
	}

	/**
	 * Resets the list to the fixed entry and clears the selection in both the adapter and
	 * choosedPosition, so a stale index cannot point into the new list. It then searches again.
	 */
	private void initLink() {
		mDeviceList.clear();
		initMs();
		blueAdapter.setSeclection(-1);
		blueAdapter.notifyDataSetChanged();
		choosedPosition = -1;
		refresh(false);
	}

	private void bind() {
		jihuo.setOnClickListener(this);
		devicelv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// The adapter highlights the tapped cell, and the same index is kept for onClick
				// to read from mDeviceList.
				blueAdapter.setSeclection(arg2);
				blueAdapter.notifyDataSetChanged();
				choosedPosition = arg2;
			}
		});
		devicelv.setOnRefreshListener(new OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 重新搜索设备
				initLink();
				devicelv.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				devicelv.onRefreshComplete();
			}
		});
	}

	/**
	 * Hands the adapter the same list object and redraws it, so entries added by the discovery
	 * callbacks show up.
	 */
	private void changeAdapter() {
		blueAdapter.setData(mDeviceList);
		blueAdapter.notifyDataSetChanged();
	}

	/**
	 * Creates the connector from the factory on first call and returns the same instance
	 * afterwards.
	 */
	public IBluzDevice getBluzConnector() {
		if (mBluzConnector == null) {
			// 初始化蓝牙配对
			mBluzConnector = BluzDeviceFactory.getDevice(this);
		}
		return mBluzConnector;
	}

	/**
	 * When Bluetooth is on, this starts a search. When it is off, it asks the system to enable
	 * Bluetooth and does not search.
	 */
	public void refresh(boolean isRefresh) {
		// 获取蓝牙模块初始化成功状态
		if (mBluzConnector.isEnabled()) {
			// 列表为空且两次刷新间隔在2秒到5秒之间时, 弹框提示打开系统蓝牙设置
			if (isRefresh && mDeviceList.size() == 0) {
				// Example: a refresh 3000 ms after the last counted one stores the new time and
				// shows the settings prompt. At 1500 ms nothing happens and the stored time stays.
				// At 8000 ms the time is stored but no prompt is shown.
				long interval = System.currentTimeMillis() - refreshTime;
				if (interval > 2000) {
					refreshTime = System.currentTimeMillis();
					if (interval < 5000) {
						showSetting();
					}
				}
			}
			// 开启蓝牙搜索
			startDiscovery();
		} else {
			// 蓝牙未开启, 请求开启系统蓝牙
			Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enabler, REQUEST_BLUETOOTH_ON);
		}
	}

	// 开启蓝牙搜索
	@SuppressLint("ShowToast")
	private void startDiscovery() {
		// The flag and the retry counter are reset first. That way initEntry() below rebuilds the
		// list from scratch, and each new search gets the full MAX_RETRY_TIMES of retries.
		mDiscoveryStarted = false;
		mConnectRetryTimes = 0;
		initEntry();
		ToastUtils.shortToast(mContext, "正在搜索蓝牙设备...");
		// 搜索结果在mOnDiscoveryListener中加入蓝牙设备列表mDeviceList
		mBluzConnector.startDiscovery();
	}

	@SuppressLint("ShowToast")
	private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
		@Override
		public void onConnectionStateChanged(BluetoothDevice device, int state) {
			if (device != null) {
				if (isFirstTime) {
					// The start time is taken only on the first callback after isFirstTime is set,
					// so later state changes in the same attempt keep the original start time.
					mConnectStartTime = System.nanoTime();
					Log.d(TAG, "------------ mConnectStartTime:" + mConnectStartTime);
					isFirstTime = false;
				}
				DeviceEntry entry = findEntry(device);
				if (entry == null) {
					entry = new DeviceEntry(device, state, device.getAddress());
					mDeviceList.add(entry);
				}
				Log.i(TAG, "onConnectionStateChanged:" + state + "@" + device.getName());
				// 连接失败时先重试, 重试次数用完才提示
				if (state == 4) {
					state = 3;
					// A failed connect that has retries left is retried without any message. Only
					// when retry() returns false does the user see a toast and, here, the settings
					// prompt.
					if (!retry(device)) {
						Toast.makeText(mContext, R.string.connection_connect_fail, Toast.LENGTH_SHORT).show();
						showSetting();
					}
				} else if (state == 14) {
					state = 1;
					if (!retry(device)) {
						Toast.makeText(mContext, R.string.connection_connect_data_fail, Toast.LENGTH_SHORT).show();
					}
				}
				// The rewritten state is the one stored, so the grid shows the entry as 3 or 1
				// rather than as 4 or 14.
				entry.connectState = state;
			}
		}

		@Override
		public void onDiscoveryStarted() {
			// 开始搜索时重新组织设备列表
			initEntry();
		}

		@Override
		public void onDiscoveryFinished() {
		}

		@Override
		public void onFound(BluetoothDevice device) {
			if (device != null) {
				DeviceEntry entry = findEntry(device);
				/**
				 * device entry不存在, 同时扫描到蓝牙设备device名字不为空
				 * 将名字匹配的蓝牙设备添加到mDeviceList
				 **/
				if (!(entry != null || device.getName() == null)) {
					String deviceName = device.getName();
					if (deviceName.contains("Mini") || deviceName.contains("Boom Box") || deviceName.contains("MIII")) {
						DeviceEntry e = new DeviceEntry(device, 3, device.getAddress());
						mDeviceList.add(e);
						changeAdapter();
					}
				}
			}
			// 开启蓝牙搜索标志置为true
			mDiscoveryStarted = true;
		}

	};

	private IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {
		@Override
		public void onConnected(BluetoothDevice device) {
			Log.v(TAG, "onConnected!!!!!!!!!!!!");
			if (mBluzConnector == null) {
				mBluzManager = null;
			} else {
				// 激活返回码
				mBluzManager = new BluzManager(mContext, mBluzConnector, new BluzManagerData.OnManagerReadyListener() {
					@Override
					public void onReady() {
						// Answers come back under key 0x05/0x80; other custom command keys
						// reaching this listener are ignored.
						final int keyCheckAnswer = BluzManager.buildKey(05, 0x80);
						final int keyUnlock = BluzManager.buildKey(04, 0x80);
						mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
							@Override
							public void onReady(int keyCommand, int code, int subcode, byte[] data) {
								/**
								 * 激活指令发送后, 设备通过keyCheckAnswer返回激活结果code
								 **/
								if (keyCommand == keyCheckAnswer) {
									if (name.contains("Mini") || name.contains("Boom Box")) {
										dialog.dismiss();
										RequestParams params = new RequestParams();
										params.put("appType", Constants.APP_TYPE.music);
										params.put("phone", Constants.phoneNo);
										params.put("model", currentDeviceEntry.getDevice().getName());
										params.put("mac", currentDeviceEntry.getDevice().getAddress());
										params.put("agentChannel", "");
										// 激活失败返回1，成功返回0
										params.put("result", code == 1 ? 0 : 1);
										// 激活状态执行
										InterfaceInvokeCommon.newActive(
												Constants.ServerURL_blu.new_activeLog,
												params, BluelistActivity.this);
										// 激活返回码code=0, 激活成功; 激活返回码code=1, 激活失败
										switch (code) {
										// Code 0 opens the success page and closes this list. Code
										// 1 opens the failure page but keeps this list open for
										// another try. Other codes only dismiss the dialog and
										// report.
										case 0:
											startActivity(new Intent(mContext, SuccessActivateActivity.class));
											finish();
											break;
										case 1:
											startActivity(new Intent(mContext, FalureActivateActivity.class));
											break;
										}
									}
								}
							}
						});
						// 连接就绪后发送激活指令 (已有数据连接时由onClick直接激活)
						avctivate();
					}
				});
			}
		}

		@Override
		public void onDisconnected(BluetoothDevice device) {
			Log.v(TAG, "onDisconnected!!!!!!!!!!!!");
			// The dialog is closed whichever path opened it, and the user gets a failure toast.
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(mContext, getString(R.string.m3_connected_fail), Toast.LENGTH_SHORT).show();
			isConnected = false;
			isFirstTime = true;
			// Releasing and clearing the manager makes the next tap on jihuo reconnect instead of
			// sending commands directly.
			if (mBluzManager != null) {
				mBluzManager.release();
				mBluzManager = null;
			}
		}
	};

	/**
	 * Matches by address string, so the same device reported as two different objects still maps
	 * to one entry. Entries without a BluetoothDevice, such as the fixed one, are skipped. Returns
	 * null when nothing matches.
	 */
	private DeviceEntry findEntry(BluetoothDevice device) {
		DeviceEntry result = null;
		synchronized (this) {
			for (DeviceEntry entry : mDeviceList) {
				if (entry.device != null && entry.device.getAddress().equals(device.getAddress())) {
					result = entry;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns true while fewer than MAX_RETRY_TIMES retries have been made. Example: the first
	 * five failures retry with counts 0 to 4. The sixth resets the count to 0 and returns false.
	 * The count is shared by all devices.
	 */
	private boolean retry(BluetoothDevice device) {
		boolean result = false;
		if (mConnectRetryTimes < MAX_RETRY_TIMES) {
			Log.i(TAG, "retry:" + mConnectRetryTimes);
			mBluzConnector.retry(device);
			mConnectRetryTimes++;
			result = true;
		} else {
			mConnectRetryTimes = 0;
		}
		return result;
	}

	/**
	 * Puts the device the connector already holds into the list, so it can be picked without being
	 * found again. A data connection is checked first, with default state 11; an A2DP connection
	 * is checked next, with default state 1. If none is connected, nothing is added.
	 */
	private void initEntry() {
		if (!mDiscoveryStarted) {
			// 搜索尚未开始时重置设备列表
			mDeviceList.clear();
			initMs();
		}
		/**
		 * 已连接的设备(数据连接优先, 其次A2DP)若不在列表中则加入列表
		 **/
		int state = 3;
		BluetoothDevice device = mBluzConnector.getConnectedDevice();
		if (device != null) {
			// getEntryState() keeps the state an existing entry already has, so the default is
			// used only for a device not yet listed.
			state = getEntryState(device, 11);
		} else {
			device = mBluzConnector.getConnectedA2dpDevice();
			if (device != null) {
				state = getEntryState(device, 1);
			}
		}
		if (device != null) {
			DeviceEntry entry = findEntry(device);
			if (entry == null) {
				DeviceEntry e = new DeviceEntry(device, state, device.getAddress());
				mDeviceList.add(e);
			}
		}
	}

	/**
	 * Returns the stored state of the entry whose device equals the given one, or defState when
	 * none does. Unlike findEntry it compares objects, not address strings.
	 */
	private int getEntryState(BluetoothDevice device, int defState) {
		int result = defState;
		for (DeviceEntry entry : mDeviceList) {
			if (entry.device != null && entry.device.equals(device)) {
				result = entry.connectState;
				break;
			}
		}
		return result;
	}

	/**
	 * Setting rescanOnResume makes onResume() rebuild the list and search again when the user comes
	 * back. The dialog cannot be cancelled, so it closes only through a button, and both clear
	 * mAlertDialog.
	 */
	private void showSetting() {
		// Any progress dialog still open is closed first, so the prompt is not stacked over it.
		rescanOnResume = true;
		if (dialog != null) {
			dialog.dismiss();
		}
		Builder builder = new Builder(mContext);
		builder.setTitle(R.string.dialog_title_info);
		builder.setMessage(R.string.dialog_show_setting_message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_show_setting_positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialogShowSetting();
				Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
				// The system Bluetooth settings open as a new task; this activity only resumes
				// when the user comes back.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissDialogShowSetting();
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void dismissDialogShowSetting() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (D) {
			Log.e(TAG, "++ ON START ++");
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.jihuo:
			// Needs a selected cell. The fixed entry goes to IsSingleSuccessActivity; MIII devices
			// use the serial link; every other device uses the Bluz connector.
			if (choosedPosition == -1) {
				Toast.makeText(mContext, R.string.choose_device_first, Toast.LENGTH_SHORT).show();
			} else {
				currentDeviceEntry = mDeviceList.get(choosedPosition);
				if (currentDeviceEntry.getDeviceDiy() != null) {
					startActivity(new Intent(this, IsSingleSuccessActivity.class));
				} else {
					// A device whose name is not cached has a null name; it is kept as "".
					name = currentDeviceEntry.getDevice().getName() == null ? "" : currentDeviceEntry.getDevice().getName();
					// MIII设备通过经典蓝牙串口连接
					if (name.contains("MIII")) {
						String address = currentDeviceEntry.getAddress();
						// Get the BLuetoothDevice object
						BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
						if (device == null) {
							device = currentDeviceEntry.getDevice();
						}
						// Attempt to connect to the device
						mChatService.connect(device);
						// 连接结果由mHandler处理并关闭窗口
						dialog = ProgressDialog.show(this, null, getString(R.string.connecting));
						// 30-second timeout for the serial path. mHandler closes the dialog on
						// success, so when the timer ends it only shows the failure toast if the
						// dialog is still open.
						CountDownTimer timar = new CountDownTimer(30000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								if (dialog != null && dialog.isShowing()) {
									// 超时: 关闭窗口并提示连接失败
									dialog.dismiss();
									Toast.makeText(getApplicationContext(),
											getString(R.string.m3_connected_fail2),
											Toast.LENGTH_SHORT).show();
								}
							}
						};
						timar.start();
					} else {
						dialog = ProgressDialog.show(this, null, getString(R.string.connecting));
						// 20-second timeout for the connector path. It reports failure only if
						// neither onConnected's answer nor onDisconnected has closed the dialog.
						CountDownTimer timer = new CountDownTimer(20000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {

							}

							@Override
							public void onFinish() {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									Toast.makeText(getApplicationContext(),
											getString(R.string.m3_connected_fail2),
											Toast.LENGTH_SHORT).show();
								}
							}
						};
						timer.start();
						// 已有数据连接且本页已建立管理器则直接激活, 否则先连接 (管理器在onConnected中建立)
						if (currentDeviceEntry.connectState == 11 && mBluzManager != null) {
							avctivate();
						} else {
							// isFirstTime is set here so the next state callback records the start
							// of this new attempt.
							isFirstTime = true;
							mBluzConnector.connect(currentDeviceEntry.device);
							mConnectStartTime = System.nanoTime();
						}
					}
				}
			}
		}
	}

	/**
	 * Sends unlock before the status check, so the answer read under keyCheckAnswer reflects the
	 * unlock. It requires mBluzManager to be non-null.
	 */
	private void avctivate() {
		// keyUnlockSend 0x04/0x81 激活(解锁)
		mBluzManager.sendCustomCommand(keyUnlockSend, 0, 0, null);
		// keyCheckSend 0x03/0x80 查询激活状态
		mBluzManager.sendCustomCommand(keyCheckSend, 0, 0, null);
	}

	/**
	 * Builds one packet of len + 5 bytes: 'V' and 'E' at bytes 0 and 1, the whole packet length at
	 * byte 2, the part flag at byte 3, random payload from byte 4, and a zero last byte. Example:
	 * len 10 gives a 15-byte packet with byte 2 = 15 and payload at bytes 4 to 13.
	 */
	private byte[] btrfcomm_get_voice_data(int part_flag, int len) {
		byte[] dst = new byte[len + RFCOMM_VOICE_PACKET_TAG_LENGTH];
		// A part_flag matching no case leaves the flag at 0, the same value as a middle part.
		byte flag = 0;
		switch (part_flag) {
		case VOICE_FIRST_PART:
			flag = RFCOMM_VOICE_FLAG_BEGIN;
			break;
		case VOICE_MIDDLE_PART:
			flag = RFCOMM_VOICE_FLAG_MIDDLE;
			break;
		case VOICE_LAST_PART:
			flag = RFCOMM_VOICE_FLAG_END;
			break;
		case VOICE_FULL_PART:
			flag = RFCOMM_VOICE_FLAG_FULL;
			break;
		}
		Random r = new Random();
		for (int i = RFCOMM_VOICE_DATA_OFFSET; i < dst.length; i++) {
			dst[i] = (byte) r.nextInt();
		}
		dst[RFCOMM_VOICE_TAG_BYTE1_OFFSET] = RFCOMM_VOICE_TAG_BYTE1;
		dst[RFCOMM_VOICE_TAG_BYTE2_OFFSET] = RFCOMM_VOICE_TAG_BYTE2;
		// The stored length counts the 5 header and trailer bytes too. The largest packet is 95 +
		// 5 = 100, so it fits in one byte.
		dst[RFCOMM_VOICE_LENGTH_OFFSET] = (byte) dst.length;
		dst[RFCOMM_VOICE_FLAG_OFFSET] = flag;
		// Written last because the random fill loop also reaches this final byte.
		dst[dst.length - 1] = 0;
		return dst;
	}

	private static final int RFCOMM_VOICE_TAG_BYTE1_OFFSET = 0;
	private static final int RFCOMM_VOICE_TAG_BYTE2_OFFSET = 1;
	private static final int RFCOMM_VOICE_LENGTH_OFFSET = 2;
	private static final int RFCOMM_VOICE_FLAG_OFFSET = 3;
	private static final int RFCOMM_VOICE_DATA_OFFSET = 4;
	private static final byte RFCOMM_VOICE_TAG_BYTE1 = (byte) 'V';
	private static final byte RFCOMM_VOICE_TAG_BYTE2 = (byte) 'E';
	private static final byte RFCOMM_VOICE_FLAG_BEGIN = (byte) 0xAA;
	private static final byte RFCOMM_VOICE_FLAG_MIDDLE = (byte) 0x00;
	private static final byte RFCOMM_VOICE_FLAG_FULL = (byte) 0xCC;
	private static final byte RFCOMM_VOICE_FLAG_END = (byte) 0xBB;
	private static final int RFCOMM_VOICE_PACKET_MAX_LENGTH = 100;
	private static final int RFCOMM_VOICE_PACKET_TAG_LENGTH = 5;
	/**
	 * Each packet can carry 95 payload bytes.
	 */
	private static final int RFCOMM_VOICE_DATA_MAX_LENGTH = RFCOMM_VOICE_PACKET_MAX_LENGTH
			- RFCOMM_VOICE_PACKET_TAG_LENGTH;

	private static final int VOICE_FIRST_PART = 1;
	private static final int VOICE_MIDDLE_PART = 1 << 1;
	private static final int VOICE_LAST_PART = 1 << 2;
	/**
	 * 0x07 equals 1 | 2 | 4, the three part flags combined; it marks a message that fits in one
	 * packet.
	 */
	private static final int VOICE_FULL_PART = 0x07;

	/**
	 * Splits len payload bytes into packets of at most 95 and writes them in order. Example: 95
	 * becomes one full packet. 190 becomes a first and a last packet of 95 each. 200 becomes a
	 * first of 95, a middle of 95 and a last of 10.
	 */
	private void sendRandomVoiceData(int len) {
		int packets = 0;
		int left = len;
		while (left >= RFCOMM_VOICE_DATA_MAX_LENGTH) {
			left = left - RFCOMM_VOICE_DATA_MAX_LENGTH;
			packets++;
		}

		if (left > 0) {
			packets++;
		}

		if (1 == packets) {
			byte[] voice_data = btrfcomm_get_voice_data(VOICE_FULL_PART, len);
			mChatService.write(voice_data);
		} else {
			byte[] voice_data = btrfcomm_get_voice_data(VOICE_FIRST_PART,
					RFCOMM_VOICE_DATA_MAX_LENGTH);
			mChatService.write(voice_data);
			left = len - RFCOMM_VOICE_DATA_MAX_LENGTH;
			// Strictly greater, so a remainder of exactly 95 goes into the last packet rather than
			// a middle one.
			while (left > RFCOMM_VOICE_DATA_MAX_LENGTH) {
				voice_data = btrfcomm_get_voice_data(VOICE_MIDDLE_PART,
						RFCOMM_VOICE_DATA_MAX_LENGTH);
				mChatService.write(voice_data);
				left = left - RFCOMM_VOICE_DATA_MAX_LENGTH;
			}
			voice_data = btrfcomm_get_voice_data(VOICE_LAST_PART, left);
			mChatService.write(voice_data);
		}
	}

	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	public void sendMessage2(String message) {
		// Check that we're actually connected before trying anything (3: connected)
		if (mChatService.getState() != 3) {
			Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		// Check that there's actually something to send
		if (message.length() > 0) {
			// Example: "VE,120" matches, the digits after the three-character prefix are parsed to
			// 120, and 120 random payload bytes are sent.
			if (message.matches("[vV][eE],\\d+")) {

				int len = Integer.parseInt(message.substring("ve,".length()));
				sendRandomVoiceData(len);
			} else if (message.matches("[aA][tT].*") && !message.endsWith("\r")) {
				// Messages starting with AT in either case get a trailing carriage return, unless
				// they already end with one.
				message += "\r";
				// Get the message bytes and tell the BluetoothChatService to
				// write
				byte[] send = message.getBytes();
				mChatService.write(send);
			} else {
				// Get the message bytes and tell the BluetoothChatService to write
				byte[] send = message.getBytes();
				mChatService.write(send);
			}
		}
	}

	private void goClient(View view) {
		startActivity(ClinePhoneActivity.class);
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (D) {
			Log.e(TAG, "+ ON RESUME +");
		}

		// Set by showSetting(). A return from the system settings or a dismissed prompt rebuilds
		// the list and searches once; the flag is then cleared so later resumes do not.
		if (rescanOnResume) {
			initLink();
			rescanOnResume = false;
		}

		// Performing this check in onResume() covers the case in which BT was
		// not enabled during onStart(), so we were paused to enable it...
		// onResume() will be called when ACTION_REQUEST_ENABLE activity
		// returns.
		if (mChatService != null) {
			// Only if the state is STATE_NONE (0), do we know that we haven't
			// started already
			if (mChatService.getState() == 0) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();
		if (D) {
			Log.e(TAG, "--- ON DESTROY ---");
		}
	}

	/**
	 * The Handler that gets information back from the BluetoothChatService
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				if (D)
					Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
				// Only state 3 is handled; other state values are just logged.
				switch (msg.arg1) {
				case 3: // connected
					Toast.makeText(BluelistActivity.this, "STATE_CONNECTED", Toast.LENGTH_SHORT);
					break;
				}
				break;
			// The serial link is up. It sends the Unlock text, closes the progress dialog and
			// opens the unlock result page with the chosen device's address.
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				String mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				sendMessage2("Unlock");
				dialog.dismiss();
				Intent i = new Intent(BluelistActivity.this, IsUnlockSuccessActivity.class);
				i.putExtra("mac", currentDeviceEntry.getDevice().getAddress());
				startActivity(i);
				break;
			// Connection errors from the chat service close the dialog and show the text the
			// service supplied under TOAST.
			case MESSAGE_TOAST:
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
