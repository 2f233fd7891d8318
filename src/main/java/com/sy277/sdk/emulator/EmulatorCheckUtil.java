/*
 * Reads four system properties into a sorted map, judges from them whether the device is an
 * emulator, and hands both to the callback synchronously, on the caller's thread.
 */
package com.sy277.sdk.emulator;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.TreeMap;

/**
 * Tells an emulator from the system properties that emulators set.
 */
public class EmulatorCheckUtil {
    private static final EmulatorCheckUtil instance = new EmulatorCheckUtil();
    private static final String[] PROPERTIES = {"ro.kernel.qemu", "ro.hardware", "ro.product.model", "ro.build.fingerprint"};

    public static EmulatorCheckUtil getSingleInstance() {
        return instance;
    }

    public void readSysProperty(Context context, EmulatorMapCallback callback) {
        TreeMap<String, String> map = new TreeMap<>();
        for (String name : PROPERTIES) {
            // A property that cannot be read is stored as "", so the map always holds all four
            // names and the later toLowerCase calls get text.
            map.put(name, property(name));
        }
        String hardware = map.get("ro.hardware").toLowerCase();
        // Any single sign is enough: for example ro.hardware "ranchu" or a fingerprint starting
        // with "generic" marks an emulator even when the other properties look normal.
        boolean isEmulator = "1".equals(map.get("ro.kernel.qemu"))
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || map.get("ro.product.model").toLowerCase().contains("emulator")
                || map.get("ro.build.fingerprint").startsWith("generic");
        callback.onResult(isEmulator, map);
    }

    // android.os.SystemProperties is hidden from apps, so it is reached by reflection
    private String property(String name) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            // The default argument "" is returned for an unset property.
            return (String) get.invoke(null, name, "");
        } catch (Exception e) {
            return "";
        }
    }
}
