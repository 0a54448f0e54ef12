/*
 * Shows a customer-service phone screen with one row that, when tapped, either asks for the call
 * permission or places a call. findViewByIDS binds the title and the row and wires the click.
 * onClick checks CALL_PHONE through PermissionsChecker and hands off to PermissionsActivity when
 * it is missing.
 */
package com.dorsarex.music.ui.activity.bluetooth;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.permission.PermissionsActivity;
import com.dorsarex.music.permission.PermissionsChecker;
import com.dorsarex.music.utils.Utils;

public class ClinePhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView Top_Tv_title;
    private RelativeLayout rl_phone;
    /**
     * Request code passed to PermissionsActivity so that its result can be told apart from other
     * activities started for a result.
     */
    private final int REQUEST_CODE=10;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    // 所需的全部权限
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE,

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_phone);
    }
    @Override
    protected void findViewByIDS() {
        Top_Tv_title = Utils.findViewsById(this, R.id.top_tv_title);
        rl_phone = Utils.findViewsById(this,R.id.client_rl_phone);

        rl_phone.setOnClickListener(this);
        Top_Tv_title.setText("客服电话");

    }
    @Override
    protected void initData() {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.client_rl_phone:
                // A new checker is built on each tap, so the permission state is read at click
                // time rather than kept from an earlier tap.
                mPermissionsChecker = new PermissionsChecker(this);
                if(mPermissionsChecker.lacksPermissions(PERMISSIONS)){
                    startPermissionsActivity();
                }else{
                    // ACTION_CALL places the call at once instead of opening the dialer, which is
                    // why the permission check has to come first.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }
    // 启动权限请求界面
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }
}
