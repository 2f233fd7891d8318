// Stand-in for the device-id library's OAIDRom (not served as a jar): which vendor's system this is.
package com.github.gzuliyujiang.oaid;

import android.os.Build;
import android.os.SystemProperties;

public class OAIDRom {
    public static String sysProperty(String key, String defValue) {
        return SystemProperties.get(key, defValue);
    }

    public static boolean isEmui() {
        return !sysProperty("ro.build.version.emui", "").isEmpty();
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("HUAWEI");
    }

    public static boolean isHonor() {
        return Build.MANUFACTURER.equalsIgnoreCase("HONOR") || Build.BRAND.equalsIgnoreCase("HONOR");
    }
}
