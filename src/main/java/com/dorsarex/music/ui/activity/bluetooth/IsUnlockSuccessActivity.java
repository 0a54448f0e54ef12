/*
 * Asks the user whether unlocking succeeded, reports the answer, then opens the success or failure
 * screen. init looks up the two answer labels, bind makes this activity their click listener, and
 * onClick builds the report and branches on which label was tapped.
 */
package com.dorsarex.music.ui.activity.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.utils.InterfaceInvokeCommon;
import com.loopj.android.http.RequestParams;

/**
 * 询问是否解锁成功，并上报结果
 */
public class IsUnlockSuccessActivity extends BaseActivity implements View.OnClickListener{

    private TextView yestv;
    private TextView notv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_is_success);
        init();
        bind();
    }

    private void init(){
        yestv = (TextView) findViewById(R.id.yestv);
        notv = (TextView) findViewById(R.id.notv);
    }
    private void bind(){
        yestv.setOnClickListener(this);
        notv.setOnClickListener(this);
    }
    @Override
    protected void initData() {

    }

    @Override
    protected void findViewByIDS() {

    }

    @Override
    public void onClick(View v) {
        RequestParams params = new RequestParams();
        params.put("appType",Constants.APP_TYPE.music);
        params.put("phone",Constants.phoneNo);
        // Unlike the activation screen, this report names the MIII model and carries the device
        // MAC.
        params.put("model","MIII");
        // The MAC comes from the "mac" extra of the launching intent; getStringExtra returns null
        // when the caller did not supply it.
        params.put("mac",getIntent().getStringExtra("mac"));
        params.put("agentChannel","");
        switch (v.getId()){
            case R.id.yestv:
                // 1 reports success and 0 reports failure, the same codes the activation screen
                // uses.
                params.put("result",1);
                InterfaceInvokeCommon.newActive(Constants.ServerURL_blu.new_activeLog,params,this);
                Intent intent = new Intent(this,SuccessActivateActivity.class);
                startActivity(intent);
                break;
            case R.id.notv:
                params.put("result",0);
                InterfaceInvokeCommon.newActive(Constants.ServerURL_blu.new_activeLog,params,this);
                Intent intent1 = new Intent(this,FalureActivateActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
