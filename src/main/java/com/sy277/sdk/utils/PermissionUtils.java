package com.sy277.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sy277.sdk.core.SY277SDK;

public class PermissionUtils {
    /**
     * Checks the permission against the SDK's current activity, else its application.
     */
    public static boolean isGranted(String permission) {
        Context context = SY277SDK.getInstance().sdkActivity;
        if (context == null) {
            context = SY277SDK.getInstance().sdkApp;
        }
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
