/*
 * Static result screen for a successful activation: it loads its own layout, puts the success text
 * into the shared top bar title, and has no data to load.
 */
package com.dorsarex.music.ui.activity.bluetooth;

import android.os.Bundle;
import android.widget.TextView;

import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.utils.Utils;

/**
 * 激活成功
 */
public class SuccessActivateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_activate);
    }

    @Override
    protected void findViewByIDS() {
        TextView Top_Tv_title = Utils.findViewsById(this, R.id.top_tv_title);
        Top_Tv_title.setText("激活成功");
    }

    @Override
    protected void initData() {
    }
}
