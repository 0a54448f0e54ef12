/*
 * Lets a user buy and download either a ring tone (振铃) or a full song through a music SDK, then
 * saves the file with the system DownloadManager. builder() checks the phone-state permission,
 * asks the backend which quality versions were already downloaded, and shows a first sheet to
 * choose ring or song. That choice runs a policy query on a worker thread, and handler_sdk parses
 * the XML reply into the shared order fields before showing a quality sheet. The quality listener
 * skips versions flagged as downloaded and passes those fields to the SDK order call. A successful
 * order enqueues a download, and its completion is reported to the backend through handler, so the
 * steps only work in this order.
 */
package com.dorsarex.music.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.FullSongManagerInterface;
import com.cmsc.cmmusic.common.VibrateRingManagerInterface;
import com.cmsc.cmmusic.common.data.BizInfo;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.dorsarex.music.bean.IsDownloadInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.permission.PermissionsActivity;
import com.dorsarex.music.permission.PermissionsChecker;
import com.dorsarex.music.views.ActionSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载铃音和下载歌曲工具类
 */
public class DownLoadRingOrSongUtils {
    /**
     * Must be an Activity: the permission request, the listeners and the SDK callbacks all cast it
     * to Activity to start the permission screen or post toasts with runOnUiThread.
     */
    private Context mContext;
    private String userId;
    private String sysToken;
    /**
     * songId identifies the track to the app's own backend (download_isdownload and download_new),
     * while musicId is what the SDK policy and order calls receive.
     */
    private String songId;

    private String musicId;//铃音ID
    private String songName;
    private String codeRate;//码率：0 标清版，1 高清版，2 杜比高清版

    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Holds the BizInfo list from the latest successful policy reply; only its first entry
     * supplies the order fields below.
     */
    private List<BizInfo> list = new ArrayList<>();
    /**
     * Parsed from the downloadSong object of the already-downloaded reply; null when the reply has
     * no such object.
     */
    private IsDownloadInfo isDownloadInfo;

    /**
     * Message codes given to NetworkUtils and matched by handler; getData_isDownload passes
     * DOWNLOAD_IS_DOWNLOAD and postData_down passes DOWNLOAD_SONG, while the other two cases in
     * handler do nothing.
     */
    private final int DOWNLOAD_RING = 0x01;
    private final int DOWNLOAD_SONG = 0x02;
    private final int DOWNLOAD_SONG_DUBI = 0x03;
    private final int DOWNLOAD_IS_DOWNLOAD=0x04;

    /**
     * Order parameters copied from the first BizInfo of the latest policy reply, with memberType
     * taken from its monLevel; they stay null until a query succeeds, and each later ring or song
     * query overwrites them.
     */
    private BizInfo bizInfo;
    private String bizCode;
    private String bizType;
    private String price;
    private String hold2;
    private String memberType;

    /**
     * Already-downloaded flags, one per quality, where 1 makes the quality sheet refuse that
     * version with a toast; they stay null until the backend reply arrives, and null counts as not
     * downloaded.
     */
    private Integer vibrateStandard;
    private Integer vibrateHigh;

    private Integer songStandard;
    private Integer songHigh;
    private Integer songDubi;

    private Integer bit;
    /**
     * Only the receiver registered most recently; each successful order replaces it, and each
     * receiver unregisters itself.
     */
    private BroadcastReceiver broadcastReceiver;//广播接收者


    /**
     * Labels for the three sheets; listener handles the two in items, listener_ring the two in
     * items_ring, and listener_song the three in items_song, taking choices 1, 2 and 3 in label
     * order.
     */
    protected static String[] items = new String[]{"下载振铃", "下载全曲"};
    protected static String[] items_ring = new String[]{"标清版(40kbps)", "高清版(128kbps)"};
    protected static String[] items_song = new String[]{"标清版(40kbps)", "高清版(128kbps)", "杜比高清版"};

    /**
     * Quality codes with the same values as the literals "0", "1" and "2" that the quality
     * listeners pass to DownloadRing and DownloadSong.
     */
    private static final String 标清版 = "0";
    private static final String 高清版 = "1";
    private static final String 杜比高清版 = "2";

    //权限检测的结果码
    private final int REQUEST_CODE = 10;

    /**
     * Checked by builder() before any request is sent or sheet shown.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,//"电话"
    };


    /**
     * Only stores its arguments; no request is made and no sheet appears until builder() is
     * called.
     */
    public DownLoadRingOrSongUtils(Context mContext, String userId, String sysToken, String musicId, String songName, String songId) {
        this.userId = userId;
        this.sysToken = sysToken;
        this.musicId = musicId;
        this.mContext = mContext;
        this.songName = songName;
        this.songId = songId;
    }


    //请求缺少的权限
    private void startPermissionsActivity() {
        // When this path is taken, builder() shows no sheet and sends no request, so builder() has
        // to be called again once the permission is granted.
        PermissionsActivity.startActivityForResult((Activity) mContext, REQUEST_CODE, PERMISSIONS);
    }

    /**
     * Returns this for chaining. With the permission present it fires the already-downloaded query
     * and shows the ring-or-song sheet at once without waiting for the reply, so a fast user can
     * reach the quality sheet while the flags are still null.
     */
    public DownLoadRingOrSongUtils builder() {
        //权限判断
        mPermissionsChecker = new PermissionsChecker(mContext);
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        } else {
            // Asynchronous; the reply comes back to handler under DOWNLOAD_IS_DOWNLOAD and fills
            // the flags.
            getData_isDownload();//请求数据

            ActionSheet actionSheet = new ActionSheet(mContext).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true);
            // Every label shares listener, which tells the choices apart only by the value passed
            // to onClick.
            for (int i = 0; i < items.length; i++) {
                actionSheet.addSheetItem(items[i], ActionSheet.SheetItemColor.Blue, listener);
            }
            actionSheet.show();
        }

        return this;
    }

    /**
     * 上传下载类型
     *
     * @param type 0 铃音，1歌曲
     * @param bit  1 振铃标清版，2 振铃高清版，3 全曲标清版，4 全曲高清版，5 全曲杜比高清版
     */
    private void postData_down(Integer type, Integer bit) {
        // Reports a finished download; the caller picks type and bit, so that the HD ring, for
        // example, is posted as postData_down(0, 2). The reply arrives in handler under
        // DOWNLOAD_SONG, where only a false success is shown, as a toast of its info text.
        NetworkUtils.download_new(mContext, userId, sysToken, songId, type, bit, DOWNLOAD_SONG, handler);
    }

    /**
     * 获取是否已下载
     */
    private void getData_isDownload() {
        // Fills the already-downloaded flags through handler's DOWNLOAD_IS_DOWNLOAD case.
        NetworkUtils.download_isdownload(mContext, userId, sysToken, songId, DOWNLOAD_IS_DOWNLOAD, handler);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this object. Each message carries the backend's JSON text under "result" in its
     * data bundle, which is parsed before the switch on what.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i("dev-下载振铃/全曲", "result=" + result);
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case DOWNLOAD_RING:
                    break;
                case DOWNLOAD_SONG:
                    // Success replies are silent; only a failed report gives the user feedback.
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        ToastUtils.shortToast(mContext.getApplicationContext(),  jsonObject.getString("info"));
                    }
                    break;
                case DOWNLOAD_SONG_DUBI:
                    break;
                case DOWNLOAD_IS_DOWNLOAD:
                    boolean isdownload_success = jsonObject.getBoolean("success");
                    // On a false success the flags keep their previous values, null on the first
                    // reply, so every quality stays selectable.
                    if (isdownload_success) {
                        // downloadSong is a nested JSON object, read out as text and mapped onto
                        // IsDownloadInfo.
                        isDownloadInfo = JSONObject.parseObject(jsonObject.getString("downloadSong"), IsDownloadInfo.class);
                        // A missing downloadSong object sets every flag to 0, meaning nothing has
                        // been downloaded yet and all five versions may be ordered.
                        if (isDownloadInfo == null) {
                            vibrateStandard = 0;
                            vibrateHigh = 0;
                            songStandard = 0;
                            songHigh = 0;
                            songDubi = 0;
                        } else {
                            vibrateStandard = isDownloadInfo.getVibrateStandard();
                            vibrateHigh = isDownloadInfo.getVibrateHigh();
                            songStandard = isDownloadInfo.getSongStandard();
                            songHigh = isDownloadInfo.getSongHigh();
                            songDubi = isDownloadInfo.getSongDubi();
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Receives the SDK's raw XML policy reply posted from the worker threads started in listener:
     * what 0 is the ring query and what 1 is the full-song query. Since it runs on its own looper
     * thread, it is where the quality sheet is built.
     */
    Handler handler_sdk = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // XmlTool turns the XML into a JSONObject; the keys read afterwards are
                    // BizInfo, resCode, monLevel and resMsg.
                    JSONObject jsonObject_ring = XmlTool.documentToJSONObject(msg.obj.toString());
                    Log.i("dev_sdk", "查询振铃下载策略=" + jsonObject_ring.toString());

                    //解析BizInfo
                    List<BizInfo> bizInfoList = JSONArray.parseArray(jsonObject_ring.getString("BizInfo"), BizInfo.class);

                    // A query counts as successful only when resCode is "000000" and BizInfo holds
                    // at least one entry; otherwise the SDK's resMsg is toasted and no quality
                    // sheet appears, so the order fields keep their older values.
                    if (jsonObject_ring.getString("resCode").equals("000000") && bizInfoList != null && bizInfoList.size() != 0) {
                        list = bizInfoList;
                        // Only the first BizInfo is used, and both cases write the same fields, so
                        // whichever query returned last decides what an order sends.
                        bizCode = list.get(0).getBizCode();
                        bizType = list.get(0).getBizType();
                        price = list.get(0).getSalePrice();
                        hold2 = list.get(0).getHold2();
                        memberType = jsonObject_ring.getString("monLevel");
                        // Shown only after the order fields are set, so any choice in the sheet
                        // reads this reply's values.
                        showActionSheetDialog_ring(items_ring);
                    } else {
                        ToastUtils.shortToast(mContext.getApplicationContext(), jsonObject_ring.getString("resMsg"));
                    }
                    break;
                case 1:
                    JSONObject jsonObject_song = XmlTool.documentToJSONObject(msg.obj.toString());
                    Log.i("dev_sdk", "查询全曲下载策略=" + jsonObject_song.toString());

                    //解析BizInfo
                    List<BizInfo> bizInfoList1 = JSONArray.parseArray(jsonObject_song.getString("BizInfo"), BizInfo.class);

                    // Same acceptance rule as the ring case: resCode "000000" and a non-empty
                    // BizInfo list.
                    if (jsonObject_song.getString("resCode").equals("000000") && bizInfoList1 != null && bizInfoList1.size() != 0) {
                        list = bizInfoList1;
                        bizCode = list.get(0).getBizCode();
                        bizType = list.get(0).getBizType();
                        price = list.get(0).getSalePrice();
                        hold2 = list.get(0).getHold2();
                        memberType = jsonObject_song.getString("monLevel");
                        showActionSheetDialog_song(items_song);
                    } else {
                        ToastUtils.shortToast(mContext.getApplicationContext(), jsonObject_song.getString("resMsg"));
                    }
                    break;
            }
        }
    };

    /**
     * Choice 1 starts the ring policy query and choice 2 the full-song one, matching the order of
     * labels in items; other values do nothing.
     */
    ActionSheet.OnSheetItemClickListener listener = new ActionSheet.OnSheetItemClickListener() {

        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    Log.i("dev-musicId", "musicId = " + musicId);
                    // The SDK init code is read at click time: "0" proceeds, "1" to "4" and "-2"
                    // each map to a specific toast, and any other value asks for a restart.
                    switch (Constants.SDKResultCode.initCmmEnv_code) {
                        case "0":
                            // The SDK call returns its reply as a string, so it runs on a new
                            // thread; obtainMessage(0, result) puts that string in obj for
                            // handler_sdk's case 0.
                            new Thread() {
                                @Override
                                public void run() {
                                    String result = VibrateRingManagerInterface.getVibrateRingPolicy(mContext, musicId);
                                    handler_sdk.obtainMessage(0, result).sendToTarget();
                                }
                            }.start();
                            break;
                        case "1":
                            ToastUtils.shortToast(mContext, "无法下载、请稍候再试");
                            break;
                        case "2":
                            ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                            break;
                        case "3":
                            ToastUtils.shortToast(mContext, "无法下载，请使用中国移动SIM卡");
                            break;
                        case "4":
                            ToastUtils.shortToast(mContext, "无SIM卡，请插入中国移动SIM卡再试");
                            break;
                        case "-2":
                            ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                            break;
                        default:
                            ToastUtils.shortToast(mContext, "初始化失败，请重启软件");
                            break;
                    }
                    break;
                case 2:
                    Log.i("dev-musicId", "musicId = " + musicId);
                    // Same init-code check as the ring branch.
                    switch (Constants.SDKResultCode.initCmmEnv_code) {
                        case "0":
                            // Same pattern as the ring query, but the reply goes to handler_sdk
                            // under code 1.
                            new Thread() {
                                @Override
                                public void run() {
                                    String result = FullSongManagerInterface.getFullSongPolicy(mContext, musicId);
                                    handler_sdk.obtainMessage(1, result).sendToTarget();
                                }
                            }.start();
                            break;
                        case "1":
                            ToastUtils.shortToast(mContext, "无法下载、请稍候再试");
                            break;
                        case "2":
                            ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                            break;
                        case "3":
                            ToastUtils.shortToast(mContext, "无法下载，请使用中国移动SIM卡");
                            break;
                        case "4":
                            ToastUtils.shortToast(mContext, "无SIM卡，请插入中国移动SIM卡再试");
                            break;
                        case "-2":
                            ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                            break;
                        default:
                            ToastUtils.shortToast(mContext, "初始化失败，请重启软件");
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Choice 1 orders the standard ring with code "0" and choice 2 the HD ring with code "1",
     * unless that version's flag is 1.
     */
    ActionSheet.OnSheetItemClickListener listener_ring = new ActionSheet.OnSheetItemClickListener() {

        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    if (vibrateStandard != null && vibrateStandard == 1) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.shortToast(mContext.getApplicationContext(), "已下载过该版本振铃~");
                            }
                        });
                    } else {
                        // Same init-code mapping as listener; only "0" places an order.
                        switch (Constants.SDKResultCode.initCmmEnv_code) {
                            case "0":
                                DownloadRing("0");
                                break;
                            case "1":
                                ToastUtils.shortToast(mContext, "无法下载、请稍候再试");
                                break;
                            case "2":
                                ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                                break;
                            case "3":
                                ToastUtils.shortToast(mContext, "无法下载，请使用中国移动SIM卡");
                                break;
                            case "4":
                                ToastUtils.shortToast(mContext, "无SIM卡，请插入中国移动SIM卡再试");
                                break;
                            case "-2":
                                ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                                break;
                            default:
                                ToastUtils.shortToast(mContext, "初始化失败，请重启软件");
                                break;
                        }
                    }
                    break;
                case 2:
                    if (vibrateHigh != null && vibrateHigh == 1) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.shortToast(mContext.getApplicationContext(), "已下载过该版本振铃~");
                            }
                        });
                    } else {
                        switch (Constants.SDKResultCode.initCmmEnv_code) {
                            case "0":
                                DownloadRing("1");
                                break;
                            case "1":
                                ToastUtils.shortToast(mContext, "无法下载、请稍候再试");
                                break;
                            case "2":
                                ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                                break;
                            case "3":
                                ToastUtils.shortToast(mContext, "无法下载，请使用中国移动SIM卡");
                                break;
                            case "4":
                                ToastUtils.shortToast(mContext, "无SIM卡，请插入中国移动SIM卡再试");
                                break;
                            case "-2":
                                ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                                break;
                            default:
                                ToastUtils.shortToast(mContext, "初始化失败，请重启软件");
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Choices 1, 2 and 3 order the standard, HD and Dolby HD full song with codes "0", "1" and
     * "2", each blocked when its own flag is 1.
     */
    ActionSheet.OnSheetItemClickListener listener_song = new ActionSheet.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    if (songStandard != null && songStandard == 1) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.shortToast(mContext.getApplicationContext(), "已下载过该版本全曲~");
                            }
                        });
                    } else {
                        switch (Constants.SDKResultCode.initCmmEnv_code) {
                            case "0":
                                DownloadSong("0");
                                break;
                            case "1":
                                ToastUtils.shortToast(mContext, "无法下载、请稍候再试");
                                break;
                            case "2":
                                ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                                break;
                            case "3":
                                ToastUtils.shortToast(mContext, "无法下载，请使用中国移动SIM卡");
                                break;
                            case "4":
                                ToastUtils.shortToast(mContext, "无SIM卡，请插入中国移动SIM卡再试");
                                break;
                            case "-2":
                                ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                                break;
                            default:
                                ToastUtils.shortToast(mContext, "初始化失败，请重启软件");
                                break;
                        }
                    }
                    break;
                case 2:
                    if (songHigh != null && songHigh == 1) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.shortToast(mContext.getApplicationContext(), "已下载过该版本全曲~");
                            }
                        });
                    } else {
                        switch (Constants.SDKResultCode.initCmmEnv_code) {
                            case "0":
                                DownloadSong("1");
                                break;
                            case "1":
                                ToastUtils.shortToast(mContext, "无法下载、请稍候再试");
                                break;
                            case "2":
                                ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                                break;
                            case "3":
                                ToastUtils.shortToast(mContext, "无法下载，请使用中国移动SIM卡");
                                break;
                            case "4":
                                ToastUtils.shortToast(mContext, "无SIM卡，请插入中国移动SIM卡再试");
                                break;
                            case "-2":
                                ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                                break;
                            default:
                                ToastUtils.shortToast(mContext, "初始化失败，请重启软件");
                                break;
                        }
                    }
                    break;
                case 3:
                    if (songDubi != null && songDubi == 1) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.shortToast(mContext.getApplicationContext(), "已下载过该版本全曲~");
                            }
                        });
                    } else {
                        switch (Constants.SDKResultCode.initCmmEnv_code) {
                            case "0":
                                DownloadSong("2");
                                break;
                            case "1":
                                ToastUtils.shortToast(mContext, "无法下载、请稍候再试");
                                break;
                            case "2":
                                ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                                break;
                            case "3":
                                ToastUtils.shortToast(mContext, "无法下载，请使用中国移动SIM卡");
                                break;
                            case "4":
                                ToastUtils.shortToast(mContext, "无SIM卡，请插入中国移动SIM卡再试");
                                break;
                            case "-2":
                                ToastUtils.shortToast(mContext, "无法下载，请检查网络连接");
                                break;
                            default:
                                ToastUtils.shortToast(mContext, "初始化失败，请重启软件");
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Called from handler_sdk's case 0 with items_ring; every label shares listener_ring.
     */
    protected void showActionSheetDialog_ring(String[] str1) {
        ActionSheet actionSheet = new ActionSheet(mContext).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);
        for (int i = 0; i < str1.length; i++) {
            actionSheet.addSheetItem(str1[i], ActionSheet.SheetItemColor.Blue, listener_ring);
        }
        actionSheet.show();
    }

    /**
     * Called from handler_sdk's case 1 with items_song; every label shares listener_song.
     */
    protected void showActionSheetDialog_song(String[] str1) {
        ActionSheet actionSheet = new ActionSheet(mContext).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true);
        for (int i = 0; i < str1.length; i++) {
            actionSheet.addSheetItem(str1[i], ActionSheet.SheetItemColor.Blue, listener_song);
        }
        actionSheet.show();
    }

    /**
     * 铃音下载
     *
     * @param code 码率：0 标清版，1 高清版
     */
    private void DownloadRing(final String code) {
        // Orders the ring with the current order fields and the quality code. In the callback,
        // result codes 0 and 1 start a download, 3 is only logged, and any other code toasts the
        // SDK's resMsg; a null result does nothing.
        VibrateRingManagerInterface.getVibrateRingDownloadUrl(mContext, musicId, bizCode,
                bizType, code, price, memberType, hold2, new CMMusicCallback<OrderResult>() {
                    @Override
                    public void operationResult(OrderResult orderResult) {
                        Log.d("dev-musicId", "Download result is 振铃 =" + orderResult);
                        if (orderResult != null) {
                            if (orderResult.getResultCode() == 0 || orderResult.getResultCode() == 1) {
                                //下载地址
                                String resource = orderResult.getDownUrl();
                                // getDownUrl supplies the address to download from.
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(resource));
                                // The file name joins a fixed prefix, songName and a quality
                                // suffix, ending in .mp3; a code other than "0" or "1" sets no
                                // destination here.
                                if (code.equals("0")) {
                                    request.setDestinationInExternalPublicDir("/GutsMusic/振铃/", "GutsMusic_" + songName + "_振铃标清版.mp3");//设置保存目录
                                } else if (code.equals("1")) {
                                    request.setDestinationInExternalPublicDir("/GutsMusic/振铃/", "GutsMusic_" + songName + "_振铃高清版.mp3");//设置保存目录
                                }
                                // 获取系统的下载管理器
                                final DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                // 将请求加入下载队列，返回的是下载ID
                                final long Id = downloadManager.enqueue(request);
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.shortToast(mContext.getApplicationContext(), "已开始下载...请稍等");
                                    }
                                });


                                //只监听下载完成
                                IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

                                // Each successful order registers a new receiver on mContext, which
                                // unregisters itself once its download is done. The field holds
                                // only the latest one.
                                broadcastReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // ACTION_DOWNLOAD_COMPLETE is broadcast for downloads
                                        // other than this one, so only a matching id triggers the
                                        // report and the toast.
                                        long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                                        if (ID == Id) {
                                            // This download is done, so its receiver goes.
                                            mContext.unregisterReceiver(this);
                                            // The backend is told only after this download's
                                            // completion broadcast: code "0" posts (0, 1) and code
                                            // "1" posts (0, 2).
                                            if (code.equals("0")) {
                                                //振铃标清版
                                                postData_down(0, 1);
                                            } else if (code.equals("1")) {
                                                //振铃高清版
                                                postData_down(0, 2);
                                            }

                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.shortToast(mContext.getApplicationContext(), "下载完成，存放在GutsMusic/振铃 文件夹中");
                                                }
                                            });
                                        }
                                    }
                                };
                                //注册一个广播用于监听下载的id，如果和当前请求加入下载队列的id相同则会弹出一个toast提示下载完成
                                mContext.registerReceiver(broadcastReceiver, intentFilter);
                            } else if (orderResult.getResultCode() == 3) {
                                // Result code 3 is only logged, with the log text marking it a
                                // user cancel, and no toast is shown.
                                Log.d("dev-musicId", "用户取消");
                            } else {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The failure toast appends the SDK's own resMsg to a
                                        // fixed prefix.
                                        ToastUtils.shortToast(mContext.getApplicationContext(), "购买失败，" + orderResult.getResMsg());
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * 全曲下载
     *
     * @param code 码率：0 标清版，1 高清版，2 杜比高清版
     */
    private void DownloadSong(final String code) {
        // Follows the same steps as DownloadRing, but uses the full-song order call, the full-song
        // folder and three quality codes.
        FullSongManagerInterface.getFullSongDownloadUrl(mContext, musicId, bizCode,
                bizType, code, price, memberType, hold2, new CMMusicCallback<OrderResult>() {
                    @Override
                    public void operationResult(OrderResult orderResult) {
                        Log.d("dev-musicId", "Download result is 全曲 =" + orderResult);
                        if (orderResult != null) {
                            if (orderResult.getResultCode() == 0 || orderResult.getResultCode() == 1) {
                                //下载地址
                                String resource = orderResult.getDownUrl();
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(resource));
                                if (code.equals("0")) {
                                    request.setDestinationInExternalPublicDir("/GutsMusic/全曲/", "GutsMusic_" + songName + "_全曲标清版.mp3");//设置保存目录
                                } else if (code.equals("1")) {
                                    request.setDestinationInExternalPublicDir("/GutsMusic/全曲/", "GutsMusic_" + songName + "_全曲高清版.mp3");//设置保存目录
                                } else if (code.equals("2")) {
                                    // The Dolby HD version alone is saved with an .mp4 extension;
                                    // the other two use .mp3.
                                    request.setDestinationInExternalPublicDir("/GutsMusic/全曲/", "GutsMusic_" + songName + "_全曲杜比高清版.mp4");//设置保存目录
                                }
                                // 获取系统的下载管理器
                                final DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                // 将请求加入下载队列，返回的是下载ID
                                final long Id = downloadManager.enqueue(request);
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.shortToast(mContext.getApplicationContext(), "已开始下载...请稍等");
                                    }
                                });

                                //只监听下载完成
                                IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

                                // Same pattern as the ring receiver; it replaces whatever receiver
                                // the field held before.
                                broadcastReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        long ID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                                        if (ID == Id) {
                                            // This download is done, so its receiver goes.
                                            mContext.unregisterReceiver(this);
                                            // Code "0", "1" or "2" is reported as type 1 with bit
                                            // 3, 4 or 5.
                                            if (code.equals("0")) {
                                                //全曲标清版
                                                postData_down(1, 3);
                                            } else if (code.equals("1")) {
                                                //全曲高清版
                                                postData_down(1, 4);
                                            } else if (code.equals("2")) {
                                                //全曲杜比高清版
                                                postData_down(1, 5);
                                            }
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.shortToast(mContext.getApplicationContext(), "下载完成，存放在GutsMusic/全曲 文件夹中");
                                                }
                                            });
                                        }
                                    }
                                };
                                //注册一个广播用于监听下载的id，如果和当前请求加入下载队列的id相同则会弹出一个toast提示下载完成
                                mContext.registerReceiver(broadcastReceiver, intentFilter);
                            } else if (orderResult.getResultCode() == 3) {
                                // As with rings, result code 3 is only logged.
                                Log.d("dev-musicId", "用户取消");
                            } else {
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shows the SDK's resMsg after the same fixed prefix as
                                        // the ring path.
                                        ToastUtils.shortToast(mContext.getApplicationContext(), "购买失败，" + orderResult.getResMsg());
                                    }
                                });
                            }
                        }
                    }
                });
    }

}
