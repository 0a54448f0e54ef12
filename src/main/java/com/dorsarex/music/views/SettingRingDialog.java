/*
 * Shows a dialog for choosing where a local audio file is used (incoming-call ringtone,
 * notification sound, alarm, or a ringback tone ordered through RingbackManagerInterface) and then
 * carries out that choice. builder() inflates the layout, wires every clickable view to onClick
 * and resolves the file path, so it must run before setCancelable, setConfirmButton or show. The
 * first three choices go through setRing, which re-registers the file in MediaStore and rewrites
 * the system defaults. The ringback choice runs a chain of SDK calls on worker threads, and each
 * result comes back to handler_music as a numbered message that decides the next step.
 */
package com.dorsarex.music.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.CPManagerInterface;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.bean.BizInfoMon;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.utils.FileUtil;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.utils.XmlTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingRingDialog implements View.OnClickListener {
	private Context mContext;
	private Dialog dialog;
	private Display display;
	private TextView btn_confirm, btn_cancel;
	private LinearLayout ll_parent;
	private RelativeLayout rl_ringtone, rl_notification, rl_alarm, rl_setring;
	private ImageView iv_ringtone, iv_notification, iv_alarm, iv_setring;
	/**
	 * Selected target, starting as the ringtone; holds TYPE_RINGTONE, TYPE_NOTIFICATION,
	 * TYPE_ALARM, or 5 for the ringback row, a value that matches none of those RingtoneManager
	 * constants.
	 */
	private int type = RingtoneManager.TYPE_RINGTONE;

	private String title;
	/**
	 * Once builder() runs, this is replaced by the high- or standard-quality file under the public
	 * directory, so setRing never sees the value passed to the constructor.
	 */
	private String path;
	private String musicId;
	private Integer isOpenRingback;

	public SettingRingDialog(Context context, String title, String path, String musicId, Integer isOpenRingback) {
		this.mContext = context;
		this.title = title;
		this.path = path;
		this.musicId = musicId;
		this.isOpenRingback = isOpenRingback;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public SettingRingDialog builder() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_view_settingring, null);
		ll_parent = Utils.findViewsById(view, R.id.dialog_settingring_ll_parent);
		rl_ringtone = Utils.findViewsById(view, R.id.dialog_settingring_rl_ringtone);
		rl_notification = Utils.findViewsById(view, R.id.dialog_settingring_rl_notification);
		rl_alarm = Utils.findViewsById(view, R.id.dialog_settingring_rl_alarm);
		rl_setring = Utils.findViewsById(view, R.id.dialog_settingring_rl_setring);
		iv_ringtone = Utils.findViewsById(view, R.id.dialog_settingring_iv_ringtone);
		iv_notification = Utils.findViewsById(view, R.id.dialog_settingring_iv_notification);
		iv_alarm = Utils.findViewsById(view, R.id.dialog_settingring_iv_alarm);
		iv_setring = Utils.findViewsById(view, R.id.dialog_settingring_iv_setring);
		btn_confirm = Utils.findViewsById(view, R.id.dialog_settingring_tv_confirm);
		btn_cancel = Utils.findViewsById(view, R.id.dialog_settingring_tv_cancel);
		rl_ringtone.setOnClickListener(this);
		rl_notification.setOnClickListener(this);
		rl_alarm.setOnClickListener(this);
		rl_setring.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// 定义Dialog布局和参数
		dialog = new Dialog(mContext, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// Sizes the root to 85% of the display width with content height; for example, a
		// 1080-pixel-wide display gives (int) 918.0 = 918 pixels.
		ll_parent.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), WindowManager.LayoutParams.WRAP_CONTENT));

		// 考虑到高清版和标清版的问题
		String path_ring = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/" + title + "_振铃高清版.mp3"));
		// Prefers the high-quality file. If it is missing, the standard-quality path is kept even
		// when that file is absent too, and confirm later checks existence before setting
		// anything.
		if (FileUtil.fileIsExists(path_ring)) {
			path = path_ring;
		} else {
			path = String.valueOf(Environment.getExternalStoragePublicDirectory("/GutsMusic/振铃/" + title + "_振铃标清版.mp3"));
		}
		return this;
	}

	public SettingRingDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * Replaces the confirm listener set in builder(). After this call, confirming runs only the
	 * given listener and then dismisses, so the built-in ringtone and ringback handling no longer
	 * runs.
	 */
	public SettingRingDialog setConfirmButton(final View.OnClickListener listener) {
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Each option row swaps the icons so that only the tapped row shows the selected drawable,
		// then records its target in type; nothing is applied until confirm.
		case R.id.dialog_settingring_rl_ringtone:
			iv_ringtone.setImageResource(R.drawable.lssz_gx2_icon_03);
			iv_notification.setImageResource(R.drawable.lssz_gx_icon_03);
			iv_alarm.setImageResource(R.drawable.lssz_gx_icon_03);
			iv_setring.setImageResource(R.drawable.lssz_gx_icon_03);
			type = RingtoneManager.TYPE_RINGTONE;
			break;
		case R.id.dialog_settingring_rl_notification:
			iv_ringtone.setImageResource(R.drawable.lssz_gx_icon_03);
			iv_notification.setImageResource(R.drawable.lssz_gx2_icon_03);
			iv_alarm.setImageResource(R.drawable.lssz_gx_icon_03);
			iv_setring.setImageResource(R.drawable.lssz_gx_icon_03);
			type = RingtoneManager.TYPE_NOTIFICATION;
			break;
		case R.id.dialog_settingring_rl_alarm:
			iv_ringtone.setImageResource(R.drawable.lssz_gx_icon_03);
			iv_notification.setImageResource(R.drawable.lssz_gx_icon_03);
			iv_alarm.setImageResource(R.drawable.lssz_gx2_icon_03);
			iv_setring.setImageResource(R.drawable.lssz_gx_icon_03);
			type = RingtoneManager.TYPE_ALARM;
			break;
		case R.id.dialog_settingring_rl_setring:
			iv_ringtone.setImageResource(R.drawable.lssz_gx_icon_03);
			iv_notification.setImageResource(R.drawable.lssz_gx_icon_03);
			iv_alarm.setImageResource(R.drawable.lssz_gx_icon_03);
			iv_setring.setImageResource(R.drawable.lssz_gx2_icon_03);
			type = 5;
			break;
		case R.id.dialog_settingring_tv_confirm:

			if (type == 5) {
				// The ringback flow starts only when the SDK environment code is "0"; every other
				// code, including unknown ones, just shows an error toast.
				switch (Constants.SDKResultCode.initCmmEnv_code) {
				case "0":
					// crbtOpenCheck blocks on the network, so it runs on a worker thread and hands
					// its response to handler_music as message 2, which is processed on the
					// handler's thread.
					new Thread() {
						public void run() {
							super.run();
							// 检查账号是否已开通彩铃业务
							CrbtOpenCheckRsp result = RingbackManagerInterface.crbtOpenCheck(mContext, null);
							handler_music.obtainMessage(2, result).sendToTarget();
						}
					}.start();
					break;
				case "1":
					ToastUtils.shortToast(mContext, "初始化失败、请稍候再试");
					break;
				case "2":
					ToastUtils.shortToast(mContext, "初始化失败，请检查网络连接");
					break;
				case "3":
					ToastUtils.shortToast(mContext, "初始化失败，请使用中国移动SIM卡");
					break;
				case "4":
					ToastUtils.shortToast(mContext, "无SIM卡，请插入中国移动SIM卡再试");
					break;
				case "-2":
					ToastUtils.shortToast(mContext, "初始化失败，网络不通请检查网络连接");
					break;
				default:
					ToastUtils.shortToast(mContext, "初始化失败，请重启软件");
					break;
				}
			} else {
				Log.e("hong--settingdialog", "type=" + type + "   path=" + path + "    title=" + title);
				// From Android 6.0, writing the system ringtone settings needs the WRITE_SETTINGS
				// grant. Without it the settings screen is opened instead and nothing is set, so
				// the user must confirm again after granting. The NEW_TASK flag lets the launch
				// work from a non-Activity context.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.System.canWrite(mContext)) {
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:" + mContext.getPackageName()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} else {
						// The ringtone is set only when the resolved file exists; otherwise the
						// user is told to download it first.
						if (FileUtil.fileIsExists(path)) {
							setRing(mContext, type, path, title);
						} else {
							ToastUtils.shortToast(mContext, "请先下载振铃~");
						}
					}
				} else {
					if (FileUtil.fileIsExists(path)) {
						setRing(mContext, type, path, title);
					} else {
						ToastUtils.shortToast(mContext, "请先下载振铃~");
					}
				}
			}
			// Confirm always dismisses the dialog, even when only a toast or the permission screen
			// resulted. Any ringback thread started above keeps running and reports to
			// handler_music.
			dialog.dismiss();
			break;
		case R.id.dialog_settingring_tv_cancel:
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Registers the file at path as a new MediaStore audio row and makes it the default for the
	 * requested type. The current defaults are read before the old row is removed, so their IDs
	 * can be compared with the removed row. Nothing changes and no toast appears if the insert
	 * yields null or throws. Type 5, or any other value, sets no target of its own and gives no
	 * toast.
	 */
	public static void setRing(Context mcontext, int type, String path, String title) {
		Uri oldRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(mcontext, RingtoneManager.TYPE_RINGTONE);
		Uri oldNotification = RingtoneManager.getActualDefaultRingtoneUri(mcontext, RingtoneManager.TYPE_NOTIFICATION);
		Uri oldAlarm = RingtoneManager.getActualDefaultRingtoneUri(mcontext, RingtoneManager.TYPE_ALARM);
		// 此处通过文件来获取uri
		File sdfile = new File(path);
		// The row is flagged as ringtone, notification, alarm and music at once, so the same entry
		// can serve any of the three targets.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		// getContentUriForPath picks the internal or external audio table from the path, so the
		// query, delete and insert below all target that same table.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
		Uri newUri = null;
		String deleteId = null;
		try {
			// Looks up the existing row for this file and keeps its _ID in deleteId. If no row
			// matches, deleteId stays null, and equals(null) is false, so no current default can
			// match it.
			Cursor cursor = mcontext.getContentResolver().query(uri, null, MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null);
			if (cursor.moveToFirst()) {
				deleteId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
			}
			cursor.close();
			Log.e("AGameRing", "deleteId:" + deleteId);
			// Deleting any existing row before inserting avoids a second entry for the same file;
			// the insert then returns the URI of the fresh row.
			mcontext.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { sdfile.getAbsolutePath() });
			newUri = mcontext.getContentResolver().insert(uri, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (newUri != null) {
			String ringStoneId = "";
			String notificationId = "";
			String alarmId = "";
			if (oldRingtoneUri != null) {
				ringStoneId = oldRingtoneUri.getLastPathSegment();
			}
			if (oldNotification != null) {
				notificationId = oldNotification.getLastPathSegment();
			}
			if (oldAlarm != null) {
				alarmId = oldAlarm.getLastPathSegment();
			}
			// A default that pointed at the row just deleted (its last path segment equals
			// deleteId; a file that had no row has none) is also moved to newUri, so it is not
			// left on a removed row. Example: the old notification URI ends in "57", the file's
			// old row was 57 and type is 1, so ringtone and notification both get newUri while
			// alarm keeps its old URI.
			Uri setRingStoneUri = (type == RingtoneManager.TYPE_RINGTONE || ringStoneId.equals(deleteId)) ? newUri : oldRingtoneUri;
			Uri setNotificationUri = (type == RingtoneManager.TYPE_NOTIFICATION || notificationId.equals(deleteId)) ? newUri : oldNotification;
			Uri setAlarmUri = (type == RingtoneManager.TYPE_ALARM || alarmId.equals(deleteId)) ? newUri : oldAlarm;
			// All three defaults are written every time; those not moved to newUri get back the
			// URI read at the start.
			RingtoneManager.setActualDefaultRingtoneUri(mcontext, RingtoneManager.TYPE_RINGTONE, setRingStoneUri);
			RingtoneManager.setActualDefaultRingtoneUri(mcontext, RingtoneManager.TYPE_NOTIFICATION, setNotificationUri);
			RingtoneManager.setActualDefaultRingtoneUri(mcontext, RingtoneManager.TYPE_ALARM, setAlarmUri);
			// Only the three standard types give a success toast.
			switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				ToastUtils.shortToast(mcontext, "设置来电铃声成功~");
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ToastUtils.shortToast(mcontext, "设置短信铃声成功~");
				break;
			case RingtoneManager.TYPE_ALARM:
				ToastUtils.shortToast(mcontext, "设置闹钟铃声成功~");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds the receiver that downLoadRing registers for the download it enqueued.
	 */
	private BroadcastReceiver broadcastReceiver;

	/**
	 * 下载振铃
	 */
	private void downLoadRing() {
		// Asks the SDK for a download URL for musicId. Result code 1 means a URL came back, and
		// the file is queued with the system DownloadManager. Any other code shows the failure
		// message, and a null result does nothing.
		CPManagerInterface.queryCPVibrateRingTimeDownloadUrl(mContext, musicId, new CMMusicCallback<OrderResult>() {
			@Override
			public void operationResult(OrderResult downloadResult) {
				Log.d("hong-musicId", "Download result is 振铃 =" + downloadResult);
				if (downloadResult != null) {
					if (downloadResult.getResultCode() == 1) {
						final String downUrl = downloadResult.getDownUrl();
						// 用系统的下载器去下载
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));
						// Saves the file as title + ".mp3" in the /GutsMusic/振铃/ public directory.
						request.setDestinationInExternalPublicDir("/GutsMusic/振铃/", title + ".mp3");
						DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
						final long Id = downloadManager.enqueue(request);
						ToastUtils.shortToast(mContext, "正在设置...请稍等");
						// 广播接收者，监听下载状态
						IntentFilter intentFilter = new IntentFilter(
								DownloadManager.ACTION_DOWNLOAD_COMPLETE);
						broadcastReceiver = new BroadcastReceiver() {

							@Override
							public void onReceive(Context context, Intent intent) {
								// ACTION_DOWNLOAD_COMPLETE is broadcast for every finished
								// download, so the ID is compared with the one enqueue returned;
								// -1 is the fallback when the extra is absent.
								long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
								if (ID == Id) {
									// Uses the type and path current when the broadcast arrives,
									// not those at the moment the download began.
									setRing(context, type, path, title);
								}
							}
						};
						mContext.registerReceiver(broadcastReceiver, intentFilter);
					} else {
						ToastUtils.shortToast(mContext, "购买失败，" + downloadResult.getResMsg());
					}
				}
			}
		});
	}

	// 订购彩铃
	// 彩铃策略bizCode BizInfoMon对应数据
	private String bizCode_celue;
	// 彩铃策略price BizInfoMon对应数据
	private String price_celue;
	// 彩铃策略数据
	private JSONObject jsonObject_celue;
	/**
	 * Filled from the bizInfoMon array of the opening policy; only its first entry is used.
	 */
	private List<BizInfoMon> list_music = new ArrayList<BizInfoMon>();
	/**
	 * Read once when the dialog object is created; later ringback steps update and save this same
	 * instance.
	 */
	private UserInfo loginuser = MyApplication.getInstance().readLoginUser();
	// 彩铃订购参数
	private String bizCode;
	private String bizType;
	private String price;
	private String memberType;
	private String hold2;
	private JSONObject jsonObject;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds this
	 * object, so the dialog must be constructed on a looper thread, normally the main thread.
	 * Message 1 carries the ordering-policy XML string, message 2 the CrbtOpenCheckRsp, and
	 * message 3 the opening-policy XML string.
	 */
	Handler handler_music = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Ordering step, reached either directly after the open check or after opening
			// succeeds.
			case 1:
				// 获取彩铃策略成功的返回参数
				Log.i("hong_handler_彩铃订购", String.valueOf(msg.obj));
				if (msg.obj == null) {
					ToastUtils.shortToast(mContext.getApplicationContext(), "网络错误，请检查网络");
				} else {
					// The XML reply is converted to JSON. The BizInfo array is parsed before
					// resCode is checked; on success, only its first entry supplies the order
					// parameters, while memberType comes from monLevel.
					jsonObject = XmlTool.documentToJSONObject(msg.obj.toString());
					// 服务器的响应码，000000 为成功，如果不是000000那么就是失败。
					List<BizInfo> list_bizinfo = JSONArray.parseArray(jsonObject.getString("BizInfo"), BizInfo.class);
					if (jsonObject.getString("resCode").equals("000000")) {
						bizCode = list_bizinfo.get(0).getBizCode();
						bizType = list_bizinfo.get(0).getBizType();
						price = list_bizinfo.get(0).getSalePrice();
						hold2 = list_bizinfo.get(0).getHold2();
						memberType = jsonObject.getString("monLevel");
						Log.e("hong_ringback", "获取彩铃策略:  bizCode=" + bizCode + "  bizType=" + bizType + "  price=" + price + "  memberType=" + memberType + "  hold2=" + hold2);
						// 获取彩铃策略成功，接下来调用订购彩铃的接口，对彩铃进行订购
						RingbackManagerInterface.buyRingback(mContext, musicId, bizCode, bizType, price, memberType, hold2, new CMMusicCallback<OrderResult>() {
							@Override
							public void operationResult(OrderResult result) {
								Log.d("hong-musicId", "OrderResult is 设置彩铃 =" + result);
								if (result != null) {
									// Toasts here go through runOnUiThread, which requires
									// mContext to be an Activity. Result code 1 means success, 2
									// means failure with the SDK message, and any other code shows
									// nothing.
									if (result.getResultCode() == 1) {
										((Activity) mContext).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ToastUtils.shortToast(mContext.getApplicationContext(), "订购成功，已为您设置彩铃");
											}
										});
									} else if (result.getResultCode() == 2) {
										((Activity) mContext).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ToastUtils.shortToast(mContext.getApplicationContext(), "订购失败，" + result.getResMsg());
											}
										});
									}
								}
							}
						});
					} else {
						// On a failing code, the toast shows resMsg with its first six characters
						// dropped.
						ToastUtils.shortToast(mContext.getApplicationContext(), jsonObject.getString("resMsg").substring(6));
					}
				}
				break;
			// Open-check step. Code "000000" means the number already has the service, so the
			// saved user is marked 1 and the ordering policy is fetched (message 1). Any other
			// code marks the in-memory user 0 and fetches the opening policy (message 3).
			case 2:
				// 检查彩铃开通状态的返回数据
				CrbtOpenCheckRsp result_open = (CrbtOpenCheckRsp) msg.obj;
				Log.i("hong_music", "CrbtOpenCheckRsp=" + result_open.toString());
				// 如果是000000则已开通彩铃
				if (result_open.getResCode().equals("000000")) {
					loginuser.setIsOpenRingback(1);
					MyApplication.getInstance().saveUserInfo(loginuser);
					// 保存已经开通彩铃了isOpenRingback=1
					// 获取彩铃策略
					new Thread() {
						public void run() {
							super.run();
							// 获取彩铃订购策略信息
							String result = RingbackManagerInterface.getRingbackPolicy(mContext, musicId);
							handler_music.obtainMessage(1, result).sendToTarget();
						}
					}.start();
				} else {
					ToastUtils.shortToast(mContext.getApplicationContext(), "该号码尚未开通彩铃业务，请先开通");
					loginuser.setIsOpenRingback(0);
					// isOpenRingback=0，说明手机号尚未开通彩铃业务
					// 接下来开通彩铃
					new Thread() {
						public void run() {
							super.run();
							String result = RingbackManagerInterface.getOpenRingbackPolicy(mContext);
							handler_music.obtainMessage(3, result).sendToTarget();
						}
					}.start();
				}
				break;
			// Opening step: the bizCode and salePrice of the first bizInfoMon entry are passed to
			// openRingback.
			case 3:
				// 获取开通彩铃策略的返回参数
				if (msg.obj == null) {
					ToastUtils.shortToast(mContext.getApplicationContext(), "网络错误，请检查网络");
					break;
				}
				jsonObject_celue = XmlTool.documentToJSONObject(msg.obj.toString());
				list_music = JSONArray.parseArray(jsonObject_celue.getString("bizInfoMon"), BizInfoMon.class);
				bizCode_celue = list_music.get(0).getBizCode();
				price_celue = list_music.get(0).getSalePrice();
				Log.i("hong_test", "获取开通彩铃策略=" + jsonObject_celue.toString());
				// 检查开通彩铃的时候需要传入BizInfoMon的bizCode和price进行开通彩铃
				// 这里需要注意一定要注意是BizInfoMon的bizCode和price，不是BizInfo的。
				// 开通彩铃
				RingbackManagerInterface.openRingback(mContext, bizCode_celue, price_celue, new CMMusicCallback<OrderResult>() {
					@Override
					public void operationResult(OrderResult result) {
						Log.d("hong_music", "result=" + result);
						// A null result ends the flow, as it does for the order callback.
						if (result == null) {
							return;
						}
						// Either result code 1 or resCode "000000" counts as opened. The user is
						// then saved as opened and the ordering policy is fetched again, so the
						// flow continues at message 1 and orders the track; otherwise the result's
						// text is shown.
						if (result.getResultCode() == 1 || "000000".equals(result.getResCode())) {
							loginuser.setIsOpenRingback(1);
							MyApplication.getInstance().saveUserInfo(loginuser);
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.shortToast(mContext, "开通成功，接下来订购彩铃");
								}
							});
							new Thread() {
								public void run() {
									super.run();
									// 获取彩铃订购策略信息
									String result = RingbackManagerInterface.getRingbackPolicy(mContext, musicId);
									handler_music.obtainMessage(1, result).sendToTarget();
								}
							}.start();
						} else {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtils.shortToast(mContext, result.toString());
								}
							});
						}
					}
				});
				break;
			}
		}
	};
}
