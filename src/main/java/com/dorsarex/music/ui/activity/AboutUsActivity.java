/*
 * Shows an about-us screen whose release date, store profile, service QQ and email come from a
 * server request. onCreate sets the layout and starts the request through NetworkUtils, passing
 * the handler, which reads the response text from the message's "result" key and fills the views
 * bound in findViewByIDS. A click on the more row shows or hides the store profile text and swaps
 * its arrow icon, tracked by the isMore flag.
 */
package com.dorsarex.music.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.AboutUsInfo;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;

import java.text.SimpleDateFormat;

/** 关于我们 **/

public class AboutUsActivity extends BaseActivity {

    private TextView Top_Tv_title;

    private TextView tv_version;

    private TextView tv_releasetime;

    private TextView tv_storeprofile;

    private TextView tv_service_qq;

    private TextView tv_qqmail;

    private TextView tv_ring_qq;

    /**
     * True while the store profile text is shown, which is its state when the screen opens; each
     * click on rl_more flips it.
     */
    boolean isMore = true;

    private ImageView iv_more;

    private RelativeLayout rl_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        getData();

    }

    @Override
    protected void initData() {


    }

    @Override
    protected void findViewByIDS() {


        Top_Tv_title = Utils.findViewsById(this,
                R.id.top_tv_title);
        Top_Tv_title.setText("关于我们");
        tv_version = Utils.findViewsById(this,
                R.id.aboutus_tv_version);
        tv_releasetime = Utils.findViewsById(this,
                R.id.aboutus_tv_releasetime);
        tv_storeprofile = Utils.findViewsById(this,
                R.id.aboutus_tv_storeprofile);
        tv_service_qq = Utils.findViewsById(this,
                R.id.aboutus_tv_service_qq);
        tv_qqmail = Utils.findViewsById(this,
                R.id.aboutus_tv_qqmail);
        tv_ring_qq = Utils.findViewsById(this,
                R.id.aboutus_tv_ring_qq);

        iv_more = Utils.findViewsById(this,
                R.id.aboutus_iv_more);

        rl_more = Utils.findViewsById(this,
                R.id.aboutus_rl_more);

        rl_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the profile is shown hides it and sets the gywm_xl_icon_03 icon;
                // the next click restores the text and the gywm_xl_icon_06 icon, so the flag and
                // the visibility stay in step.
                if (isMore) {
                    tv_storeprofile.setVisibility(View.GONE);
                    iv_more.setImageResource(R.drawable.gywm_xl_icon_03);
                    isMore = false;
                } else {
                    tv_storeprofile.setVisibility(View.VISIBLE);
                    iv_more.setImageResource(R.drawable.gywm_xl_icon_06);
                    isMore = true;
                }
            }
        });

        // The version label is fixed text; it is not taken from the server response.
        tv_version.setText("4.0.0");
    }

    /**
     * Serves both as the request code given to NetworkUtils and as the msg.what value the handler
     * matches, so only a message tagged with it fills the views.
     */
    private final int ABOUTUS = 0;

    /**
     * 解析服务器返回的数据
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            Log.i("hong-关于我们", result + "");
            JSONObject jsonObject = JSON.parseObject(result);
            switch (msg.what) {
                case ABOUTUS:
                    // The "success" flag picks the path: on true the nested "aboutUs" object is
                    // mapped to AboutUsInfo and shown, otherwise the "info" text is shown as a
                    // short toast.
                    boolean ok = jsonObject.getBoolean("success");
                    if (ok) {
                        AboutUsInfo aboutUsInfo = JSONObject.parseObject(
                                jsonObject.getString("aboutUs"), AboutUsInfo.class);
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        // updatetime is read as epoch milliseconds and printed as a date only; for
                        // example 86400000 formats as 1970-01-02 when the device time zone is UTC.
                        long milliseconds = aboutUsInfo.getUpdatetime();
                        tv_releasetime.setText(dateFormat
                                .format(milliseconds));
                        tv_storeprofile.setText(aboutUsInfo
                                .getDetail());
                        tv_service_qq.setText(aboutUsInfo
                                .getServicQq());
                        tv_qqmail.setText(aboutUsInfo
                                .getEmail());
                    } else {
                        String reason = jsonObject.getString("info");
                        ToastUtils.shortToast(mContext, reason);
                    }
                    break;
            }

        }
    };

    // 网络获取服务器关于我们的数据
    private void getData() {
        NetworkUtils.user_aboutus(mContext, ABOUTUS, handler);
    }
}
