/*
 * Logs a user in with a phone number and an SMS code, then syncs the collected flag of cached play
 * history. Code requests are gated by isFinish and a 60-second CountDownTimer that relabels the
 * button. Each network call reports back to handler under a what code: DOLOGIN, GETCODE or
 * MYCOLLECT. A successful login saves the user and phone number, then fetches the collection list,
 * whose ids mark entries in the cached play history before the page posts events and finishes with
 * result 799.
 */
package com.dorsarex.music.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.utils.RegValidateUtil;
import com.dorsarex.music.utils.StringUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.UmengUtils;
import com.dorsarex.music.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    //标题
    private TextView Top_Tv_title;
    private EditText et_phone, et_code;
    private TextView tv_getcode, tv_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void findViewByIDS() {
        Top_Tv_title = Utils.findViewsById(this, R.id.top_tv_title);
        Top_Tv_title.setText("登 录");
        et_phone = Utils.findViewsById(this, R.id.login_et_phone);
        et_code = Utils.findViewsById(this, R.id.login_et_code);
        tv_getcode = Utils.findViewsById(this, R.id.login_tv_getcode);
        tv_login = Utils.findViewsById(this, R.id.login_tv_login);
        tv_getcode.setOnClickListener(this);
        tv_login.setOnClickListener(this);

        // Pre-fills the number saved by the last successful login.
        if (StringUtils.isNotEmpty(MyApplication.getInstance().readLoginName())){
            et_phone.setText(MyApplication.getInstance().readLoginName());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv_getcode:
                String phone = et_phone.getText().toString().trim();
                // The phone format is checked only here; doLogin only checks that both fields are
                // non-empty.
                if (!RegValidateUtil.validatePhone(phone)) {
                    ToastUtils.shortToast(this, "请填写正确的手机号！");
                } else {
                    // isFinish is false while a countdown runs, so a second tap within the 60
                    // seconds gets a toast instead of another request.
                    if (isFinish) {
                        getData_getcode();//获取验证码
                        timer.start();
                        isFinish = false;
                    } else {
                        ToastUtils.shortToast(this, "验证码已发送，请稍后再试");
                    }
                }
                break;
            case R.id.login_tv_login:
                doLogin();
                break;
        }
    }

    private void doLogin() {
        if(StringUtils.isEmpty(et_phone.getText().toString())){
            ToastUtils.shortToast(mContext,"请输入手机号");
            return;
        }else if(StringUtils.isEmpty(et_code.getText().toString())){
            ToastUtils.shortToast(mContext,"请输入验证码");
            return;
        }
        // The reply reaches handler as DOLOGIN.
        NetworkUtils.user_login(mContext, et_phone.getText().toString(), et_code.getText().toString(), DOLOGIN, handler);
    }

    /**
     * 获取验证码
     */
    private void getData_getcode() {
        NetworkUtils.user_sendCode(mContext, et_phone.getText().toString(), GETCODE, handler);

    }

    /**
     * What codes that route each reply in handler; they must stay distinct.
     */
    private final int DOLOGIN = 0;
    private final int GETCODE = 1;
    private final int MYCOLLECT = 2;
    /**
     * True when no countdown is running; cleared when the timer starts and set back by onFinish.
     */
    private boolean isFinish = true;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply is a string under "result" in the message bundle, parsed once for all
            // cases.
            String result = msg.getData().getString("result");
            Log.i("hong-登录", "" + result);
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case DOLOGIN:
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // The user is saved and then read back, so loginuser holds the stored copy
                        // whose id and token drive the collection request.
                        UserInfo userInfo = JSONObject.parseObject(jsonObject.getString("data"), UserInfo.class);
                        MyApplication.getInstance().saveUserInfo(userInfo);
                        loginuser = MyApplication.getInstance().readLoginUser();
                        MyApplication.getInstance().saveLoginName(et_phone.getText().toString());
                        // Asks for page 1 with up to 200 entries; the reply comes back as
                        // MYCOLLECT.
                        NetworkUtils.my_collect(mContext, loginuser.getId(), loginuser.getSysToken(), 1, 200, MYCOLLECT, handler);
                    } else {
                        ToastUtils.shortToast(mContext, jsonObject.getString("info"));
                    }
                    break;
                case GETCODE:
                    success = jsonObject.getBoolean("success");
                    if (success) {//发送验证码成功
                        // Restarts the countdown from the full 60 seconds once the server confirms
                        // the code was sent.
                        if (timer != null) {
                            timer.start();
                            isFinish = false;
                        }
                    } else {
                        //未发送验证码：停止倒计时，可重新获取
                        timer.cancel();
                        // Calling onFinish directly resets isFinish and the button label, so the
                        // user can ask for a code again straight away.
                        timer.onFinish();
                        ToastUtils.shortToast(mContext, jsonObject.getString("info"));
                    }
                    break;
                case MYCOLLECT:
                    List<MusicAndAdInfo> data = JSONArray.parseArray(jsonObject.getString("data"), MusicAndAdInfo.class);
                    List<String> list_isCollect = new ArrayList<>();
                    // Collects the ids of collected tracks; with ids "a" and "b", a history entry
                    // "b" gets flag 1 and an entry "c" gets flag 0.
                    for (int i = 0; i < data.size(); i++) {
                        list_isCollect.add(data.get(i).getId());
                    }
                    List<MusicAndAdInfo> record = MyApplication.mCache.getAsObjectList("播放记录", MusicAndAdInfo.class);

                    if (record != null) {
                        for (int j = 0; j < record.size(); j++) {
                            if (list_isCollect.contains(record.get(j).getId())) {
                                record.get(j).setIsCollected(1);
                            } else {
                                record.get(j).setIsCollected(0);
                            }
                        }
                    }
                    // The history is written back under the same key even when it was null.
                    MyApplication.mCache.put("播放记录", record);

                    UmengUtils.onLogin(loginuser.getPhone());
                    ToastUtils.shortToast(mContext, "登录成功");
                    EventBus.getDefault().post("登陆成功-刷新歌曲列表");
                    // After 500 ms, event 544 is posted; of the three setResult calls, only the
                    // last, 799, reaches the caller, which is the code JoinVipActivity checks.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(544);
                            setResult(888);
                            setResult(887);
                            setResult(799);
                            LoginActivity.this.finish();
                        }}, 500L);
                    break;
            }
        }
    };

    //倒计时
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds; for example, 42500 ms left shows 42.
            tv_getcode.setText("已发送" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            isFinish = true;
            tv_getcode.setText("获取验证码");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they do not relabel a view after the page is destroyed.
        timer.cancel();
    }
}
