/*
 * Sells a VIP membership through the music SDK and, once the SDK order succeeds, records the
 * membership with the app's backend. On creation a background thread runs the SDK init check and
 * passes its result to handler_music. On a result of "0", handler_music runs a policy query on
 * another thread and keeps the first entry's business code and price in bizCode and price. Tapping
 * the join row needs a logged-in non-member, an SDK environment code of "0" and both of those
 * values before the SDK order dialog opens. An order result of 1 then calls the backend, and
 * handler marks the inherited loginuser as a member, saves it and closes the page.
 */
package com.dorsarex.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.init.InitCmmInterface;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.BizInfoMon;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.utils.StringUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.utils.XmlTool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class JoinVipActivity extends BaseActivity implements View.OnClickListener {
    //标题
    private TextView Top_Tv_title;
    private TextView tv_currentring;
    private TextView tv_spend;
    private RelativeLayout rl_currentring_manage;
    private RelativeLayout rl_joinvip,rl_vip_haved,rl_vip_nohaved;

    /**
     * XML policy reply converted to JSON, stored by case 1 of handler_music.
     */
    private JSONObject jsonObject;
    /**
     * Entries parsed from the policy reply; only the first one is ever read.
     */
    private List<BizInfoMon> list_music = new ArrayList<>();
    /**
     * Both stay null until the policy query returns, and onClick refuses to start an order while
     * either is empty.
     */
    private String bizCode, price;

    /**
     * Request code passed to user_be_member and matched by handler when the reply comes back.
     */
    private static final int BEMEMBER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joinvip);
        //后台线程检查SDK初始化状态
        new Thread() {
            @Override
            public void run() {
                // The init check runs off the main thread; its result reaches handler_music as
                // what 0, which starts the policy query chain.
                String result = InitCmmInterface.initCheck(JoinVipActivity.this);
                handler_music.obtainMessage(0,result).sendToTarget();
            }
        }.start();

    }

    @Override
    protected void findViewByIDS() {
        Top_Tv_title = Utils.findViewsById(this, R.id.top_tv_title);
        Top_Tv_title.setText("开通VIP会员");
        tv_currentring = Utils.findViewsById(this, R.id.joinvip_tv_currentring);
        tv_spend = Utils.findViewsById(this, R.id.joinvip_tv_spend);
        rl_currentring_manage = Utils.findViewsById(this, R.id.joinvip_rl_currentring_manage);
        rl_joinvip = Utils.findViewsById(this,R.id.joinvip_rl_joinvip);
        rl_vip_haved = Utils.findViewsById(this,R.id.join_rl_vip_haved);
        rl_vip_nohaved = Utils.findViewsById(this,R.id.join_rl_vip_nohaved);
        rl_currentring_manage.setOnClickListener(this);
        rl_joinvip.setOnClickListener(this);

        // Only an isMember value of 1 switches to the member panel; any other state leaves the
        // layout's default panels showing.
        loginuser = MyApplication.getInstance().readLoginUser();
        if (loginuser!=null&&loginuser.getIsMember()==1){//已登录&已开通会员
            rl_vip_nohaved.setVisibility(View.GONE);
            rl_vip_haved.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.joinvip_rl_currentring_manage:
                startActivity(SettingCaiLingActivity.class);
                break;
            case R.id.joinvip_rl_joinvip:
                // Re-read on every tap because the user may have logged in or become a member
                // since the views were set up.
                loginuser = MyApplication.getInstance().readLoginUser();
                if (loginuser == null) {
                    ToastUtils.shortToast(mContext, "请先登录~");
                    Intent intent = new Intent(this, LoginActivity.class);
                    // Request code 799 is matched in onActivityResult, together with a result code
                    // of 799.
                    startActivityForResult(intent, 799);
                    return;
                }else if(loginuser.getIsMember()==1){
                    ToastUtils.shortToast(mContext, "你已开通会员哦~");
                    return;
                }

                // The environment code is a shared static set outside this class; only "0" is
                // treated as ready to order.
                if ("0".equals(Constants.SDKResultCode.initCmmEnv_code)) {
                    // These are empty when the policy query has not returned yet or was never
                    // started because the init check did not give "0".
                    if (StringUtils.isEmpty(bizCode)||StringUtils.isEmpty(price)){
                        ToastUtils.shortToast(mContext,"初始化失败，请检查网络后重试或联系我们");
                        return;
                    }
                    UserManagerInterface.openBJHY(this, bizCode, price, new CMMusicCallback<OrderResult>() {
                        @Override
                        public void operationResult(OrderResult result) {
                            Log.d("hong_music", "result=" + result.toString());
                            // Result code 1 means the order went through and the backend is told;
                            // 3 is a user cancel that is only logged; any other code shows the
                            // SDK's message.
                            if (result.getResultCode() == 1) {
                                //成为会员，请求后台接口
                                postData_beMember();
                            } else if (result.getResultCode() == 3) {
                                Log.i("hong_music", "用户取消");
                            } else {
                                ToastUtils.shortToast(mContext, "开通失败，" + result.getResMsg());
                            }

                        }
                    });
                } else {//初始化失败
                    String code = Constants.SDKResultCode.initCmmEnv_code;
                    // Maps non-ready codes to messages: 1 asks to retry later, 2 and -2 point to
                    // the network, 3 and 4 point to the SIM card, and anything else asks for a
                    // restart.
                    switch (code) {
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
                }
                break;
        }
    }

    /**
     * 成为会员，请求后台接口
     */
    private void postData_beMember() {
        // Uses the id and token of loginuser, which onClick re-read just before the order started.
        NetworkUtils.user_be_member(mContext, loginuser.getId(), loginuser.getSysToken(), BEMEMBER, handler);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Backend replies arrive as a string under "result" in the message's data bundle and
            // are parsed before switching on what.
            String result = msg.getData().getString("result");
            Log.i("hong-成为会员",""+result);
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case BEMEMBER: {
                    // Only a true success flag changes anything; a failed reply gives no feedback
                    // here.
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        ToastUtils.shortToast(mContext, jsonObject.getString("info"));
                        rl_vip_nohaved.setVisibility(View.GONE);
                        rl_vip_haved.setVisibility(View.VISIBLE);
                        loginuser.setIsMember(1);
                        MyApplication.getInstance().saveUserInfo(loginuser);
                        // The 500 ms delay lets the toast appear before event 546 is posted and
                        // the page closes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(546);
                                finish();
                            }}, 500L);

                        }
                }
                break;
            }
        }
    };

    Handler handler_music = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result;
            switch (msg.what) {
                case 0:
                    result = (String) msg.obj;
                    // Any other init result leaves bizCode and price empty, so a later tap on join
                    // shows the empty-value toast.
                    if (result.equals("0")) {
                        // 获取彩铃策略
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // The policy query blocks, so it runs on its own thread and hands
                                // its raw result back as what 1.
                                String result = UserManagerInterface.queryBjhyPolicy(mContext);
                                handler_music.obtainMessage(1, result).sendToTarget();
                            }
                        }.start();
                    }
                    break;
                //策略查询回调，取第一个业务的代码和价格
                case 1:
                    // The XML text becomes JSON, and its bizInfoMon field is parsed as a list;
                    // with two entries, only the first entry's code and sale price are kept.
                    jsonObject = XmlTool.documentToJSONObject(msg.obj.toString());
                    list_music = JSONArray.parseArray(jsonObject.getString("bizInfoMon"), BizInfoMon.class);
                    bizCode = list_music.get(0).getBizCode();
                    price = list_music.get(0).getSalePrice();
                    Log.i("hong_test", "获取开通彩铃策略=" + jsonObject.toString());

                    break;

                case 2:
                    // Both branches order through openRingback with the same bizCode and price and
                    // differ only in the flag set before the order. Each callback sets
                    // isOpenRingback to 1 whatever the result code, saves the user and closes the
                    // page after 500 ms.
                    CrbtOpenCheckRsp result_open = (CrbtOpenCheckRsp) msg.obj;
                    Log.i("hong_music", "CrbtOpenCheckRsp=" + result_open.toString());
                    if (result_open.getResCode().equals("000000")) {//已开通彩铃
                        loginuser.setIsOpenRingback(1);
                        RingbackManagerInterface.openRingback(mContext, bizCode,price, new CMMusicCallback<OrderResult>() {
                            @Override
                            public void operationResult(OrderResult result) {
                                Log.d("hong_music", "result=" + result.toString());
                                if (result.getResultCode() == 1) {
                                    ToastUtils.shortToast(mContext, "开通" + result.getResMsg());
                                } else {
                                    ToastUtils.shortToast(mContext, result.toString());
                                }
                                loginuser.setIsOpenRingback(1);
                                MyApplication.getInstance().saveUserInfo(loginuser);

                                handler_music.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        JoinVipActivity.this.finish();
                                    }}, 500L);
                            }
                        });
                    } else {//未开通彩铃
                        loginuser.setIsOpenRingback(0);
                        RingbackManagerInterface.openRingback(mContext, bizCode, price,new CMMusicCallback<OrderResult>() {
                            @Override
                            public void operationResult(OrderResult result) {
                                Log.d("hong_music", "result=" + result.toString());
                                if (result.getResultCode() == 1) {
                                    ToastUtils.shortToast(mContext, "开通" + result.getResMsg());
                                } else {
                                    ToastUtils.shortToast(mContext, result.toString());
                                }
                                loginuser.setIsOpenRingback(1);
                                MyApplication.getInstance().saveUserInfo(loginuser);

                                handler_music.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        JoinVipActivity.this.finish();
                                    }}, 500L);
                            }
                        });
                    }
                    break;

            }
        }


    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // LoginActivity's last setResult before it finishes is 799, so this branch runs after a
        // login. Unlike findViewByIDS, any non-zero isMember counts here, and both panels are set
        // explicitly either way.
        if (requestCode == 799 && resultCode == 799) {//登录返回
            loginuser = MyApplication.getInstance().readLoginUser();
            if (loginuser != null&&loginuser.getIsMember()!=0) {//已成为会员
                rl_vip_nohaved.setVisibility(View.GONE);
                rl_vip_haved.setVisibility(View.VISIBLE);
            }else {
                rl_vip_nohaved.setVisibility(View.VISIBLE);
                rl_vip_haved.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prepares a Looper on this thread before calling the SDK environment init, posts the result
     * map to handler_music as what 0, then keeps the thread's message loop running.
     */
    class initCmmEnv extends Thread {
        public void run() {
            super.run();
            Looper.prepare();
            // 初始化
            Hashtable<String, String> result = InitCmmInterface.initCmmEnv(mContext);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = result;
            handler_music.sendMessage(msg);
            Looper.loop();
        }
    }
}
