/*
 * Two static queries about the host app. getAppInfo combines the label and icon from
 * ApplicationInfo with the version from PackageInfo. isAppBackground scans the running processes
 * for this package's foreground process.
 */
package com.sy277.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

public class AppsUtils {
    /**
     * An immutable holder. The version fields are "" and 0 when the package lookup fails.
     */
    public static class AppInfo {
        private final String name;
        private final Drawable icon;
        private final String versionName;
        private final int versionCode;

        AppInfo(String name, Drawable icon, String versionName, int versionCode) {
            this.name = name;
            this.icon = icon;
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public String getName() {
            return name;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }

    /**
     * The app's label, icon and version.
     */
    public static AppInfo getAppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = context.getApplicationInfo();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return new AppInfo(ai.loadLabel(pm).toString(), ai.loadIcon(pm), pi.versionName, pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Label and icon still come from ApplicationInfo, so only the version falls back.
            return new AppInfo(ai.loadLabel(pm).toString(), ai.loadIcon(pm), "", 0);
        }
    }

    /**
     * True when none of the app's processes is in the foreground.
     */
    public static boolean isAppBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list counts as background, because the loop is skipped and true is returned.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named exactly after the package counts. A foreground process with
                // a suffixed name such as ":remote" does not.
                if (process.processName.equals(context.getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return false;
                }
            }
        }
        return true;
    }
}
