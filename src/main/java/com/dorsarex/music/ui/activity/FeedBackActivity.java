/*
 * Collects feedback text and a contact from the user and submits them, with the user's id, through
 * NetworkUtils.new_complaint. The reply comes back to the handler as a JSON string, which either
 * closes the screen after a short delay or shows the server's message.
 */
package com.dorsarex.music.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.utils.StringUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	private TextView Top_Tv_title;
	private TextView Top_Tv_right;
	private EditText et_contact, et_feedback;
	/**
	 * Sent as the submitter id; set to "0" when loginuser is null.
	 */
	private String userId;
	/**
	 * Message code passed with the request and matched in the handler's switch.
	 */
	private final int FEEDBACK = 0;
	
	@Override
	protected void findViewByIDS() {
		Top_Tv_title = Utils.findViewsById(this, R.id.top_tv_title);
		Top_Tv_right = Utils.findViewsById(this, R.id.top_tv_right);
		Top_Tv_title.setText("用户反馈");
		Top_Tv_right.setText("提交");
		Top_Tv_right.setOnClickListener(this);
		et_feedback = Utils.findViewsById(this, R.id.feedback_et_feedback);
		et_contact = Utils.findViewsById(this, R.id.feedback_et_contact);
		if(loginuser==null){
			userId="0";
		}else{
			userId = loginuser.getId();
		}
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_tv_right://点击提交
			doSendData();
			break;
		}
	}

	private void doSendData() {
		// Feedback is checked before contact, so only the first missing field is reported.
		if (StringUtils.isEmpty(et_feedback.getText().toString())) {
			ToastUtils.shortToast(mContext, "请填写反馈意见~");
		} else if (StringUtils.isEmpty(et_contact.getText().toString())) {
			ToastUtils.shortToast(mContext, "请填写联系方式~");
		} else {
			postData();
		}
	}

	private void postData() {
		NetworkUtils.new_complaint(mContext, userId, et_feedback.getText().toString(), et_contact.getText().toString(), FEEDBACK, handler);
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			Log.i("dev-用户反馈", ""+result);
			// The reply string under the bundle key "result" is parsed here; success toasts and
			// closes the screen after 500 ms, failure shows the server's info text, and any other
			// message code is ignored.
			JSONObject jsonObject = JSON.parseObject(result);
			switch (msg.what) {
			case FEEDBACK:
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					ToastUtils.shortToast(mContext, "提交成功");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 500);
					
				}else{
					ToastUtils.shortToast(mContext, jsonObject.getString("info"));
				}
				break;

			default:
				break;
			}
		}
	};
	
}
