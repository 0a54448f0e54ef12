/*
 * A caller starts this through the static helper with the permissions as an extra. onCreate checks
 * them with PermissionsChecker. If none are missing, it finishes at once with PERMISSIONS_GRANTED;
 * otherwise it asks the system, and onRequestPermissionsResult finishes with the outcome.
 */
package com.dorsarex.music.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.dorsarex.music.utils.ToastUtils;

/**
 * 权限申请页：申请传入的权限，全部授予时以 PERMISSIONS_GRANTED (0) 返回，否则 PERMISSIONS_DENIED (1)。
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝
    /**
     * This code is used only between this activity and the system dialog. It is separate from the
     * requestCode the caller passes in.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.dorsarex.music.permission.extra_permission";

    /**
     * The caller receives the result in its onActivityResult under its own requestCode, with
     * PERMISSIONS_GRANTED or PERMISSIONS_DENIED as the result code.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            // After recreation, such as a rotation, the earlier request is still pending. Asking
            // again would open a second dialog, while the first answer still arrives.
            if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            }
        } else {
            allPermissionsGranted();
        }
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults counts as a denial.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else {
            ToastUtils.shortToast(this, "缺少必要权限，部分功能无法使用");
            setResult(PERMISSIONS_DENIED);
            finish();
        }
    }

    /**
     * A single denial fails the whole set: [GRANTED, DENIED] returns false.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
