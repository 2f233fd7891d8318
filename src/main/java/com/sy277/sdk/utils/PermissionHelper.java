/*
 * Checks single runtime permissions and asks for a fixed pair, external-storage write and
 * phone-state read, in one request through the support library. The outcome arrives in the
 * activity's permission callback under REQUEST_CODE_ASK_PERMISSIONS, which lets a caller tell it
 * apart from other requests.
 */
package com.sy277.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Description: android6.0权限申请
 */

public class PermissionHelper {
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 170;

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * @param context
     * @param permission 回调权限 如Manifest.permission.READ_PHONE_STATE
     * @return true授权 false未授权
     */
    @SuppressLint("NewApi")
    public boolean isPermissionGranted(Context context, String permission) {
        // A null context counts as not granted instead of throwing.
        if (context == null) return false;
        int result = ContextCompat.checkSelfPermission(context, permission);
        return PackageManager.PERMISSION_GRANTED == result;
    }

    public void requestPermissions(Activity activity) {
        if (activity == null) return;
        // Both permissions are requested together, so the callback reports a result for each of
        // them.
        ActivityCompat.requestPermissions(activity, permissions,
                REQUEST_CODE_ASK_PERMISSIONS);
    }

    public void onPermissionResult() {
    }

}
