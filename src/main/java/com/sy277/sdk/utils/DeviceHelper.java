/*
 * Collects several device identifiers into public static strings and picks one of them as the
 * device ID. init starts a background thread that reads the Android ID, then an OAID through a
 * vendor route chosen from ROM checks, then a GUID, IMEI and Google advertising ID. Each reader
 * writes its field only on a non-empty result and catches its own exceptions. getDeviceId reads
 * the fields in a fixed priority, so what it returns depends on how far that thread has got.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.github.gzuliyujiang.oaid.OAIDRom;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.sy277.sdk.core.SY277SDK;

import java.lang.reflect.Method;

public class DeviceHelper {
    /**
     * Each of these starts empty and is filled by its reader in init; getDeviceId treats an empty
     * value as absent.
     */
    public static String mIMEI = "";
    public static String mOAID = "";
    public static String mGAID = "";
    public static String mANDROIDID = "";
    public static String mGUID = "";
    /**
     * Set only by getHuaweiOAID, so isDebugMachine can match only an OAID obtained through the
     * com.huawei.hms client, not one from a fallback.
     */
    private static String mHmsOaid = "";

    @Deprecated
    public String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isDebugMachine() {
        if (TextUtils.isEmpty(mHmsOaid)) return false;
        // Compares against one fixed identifier; returns false until the Huawei path has stored a
        // value.
        return "da318c9a-4c0f-4a2e-89d4-19a566c69403".equals(mHmsOaid);
    }

    /**
     * Returns the first non-empty field in the order IMEI, OAID, GAID, Android ID, GUID. For
     * example, with mIMEI empty and mOAID set to "x1", it returns "x1" even when mANDROIDID is
     * also set; with every field empty it returns the literal "unknown".
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(mIMEI)) return mIMEI;
        if (!TextUtils.isEmpty(mOAID)) return mOAID;
        if (!TextUtils.isEmpty(mGAID)) return mGAID;
        if (!TextUtils.isEmpty(mANDROIDID)) return mANDROIDID;
        if (!TextUtils.isEmpty(mGUID)) return mGUID;
        return "unknown";
    }

    public static void init() {
        // Does nothing when the SDK has no activity yet, which leaves every field empty and
        // getDeviceId at "unknown".
        final Activity activity = SY277SDK.getInstance().sdkActivity;
        if (activity != null) {
            // All readers run on a new thread, so init returns at once, the fields fill in later,
            // and nothing reports when they are done.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //获取Androidid
                    getAndroidId(activity);

                    //获取oaid
                    isMagicUI();
                    // HarmonyOS, HarmonyOS API level 8 or higher, EMUI or Huawei devices try the
                    // com.huawei.hms client first, Honor devices try the com.hihonor client, and
                    // all others go straight to the generic DeviceID lookup; each vendor path
                    // falls back to the generic one when it yields nothing.
                    if (isHarmonyOs() || isHarmonyOs3() || OAIDRom.isEmui() || OAIDRom.isHuawei()) {
                        //如果是华为鸿蒙
                        getHuaweiOAID(activity);
                    } else if (OAIDRom.isHonor()) {
                        //如果是荣耀
                        getHonorOAID(activity);
                    } else {
                        getOAID(activity);
                    }

                    //获取guid
                    getGuid(activity);

                    //获取IMEI码
                    getIMEI(activity);

                    //获取GAID
                    getGAID(activity);


                }
            }).start();
        }

    }

    private static void getIMEI(Activity activity) {
        //android 10 及以上 无法使用
        // On API 29 and above mIMEI stays empty, so getDeviceId moves on to the OAID.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                String imei = DeviceIdentifier.getIMEI(activity);
                if (!TextUtils.isEmpty(imei)) {
                    mIMEI = imei;
                    System.out.println("Device : imei = " + mIMEI);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static void getAndroidId(Activity activity) {
        try {
            String androidId = DeviceIdentifier.getAndroidID(activity);
            if (!TextUtils.isEmpty(androidId)) {
                mANDROIDID = androidId;
                System.out.println("Device : androidid = " + mANDROIDID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void getHuaweiOAID(Activity activity) {
        System.out.println("get Huawei oaid");
        try {
            // When the ad ID is reported unavailable this block is skipped and the fallback below
            // runs with mOAID still empty.
            if (AdvertisingIdClient.isAdvertisingIdAvailable(activity)) {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                if (info != null) {
                    boolean limit = info.isLimitAdTrackingEnabled();
                    // With limit-ad-tracking on, the ID is not stored, which also leads to the
                    // fallback below.
                    if (limit) {
                        System.out.println("Device : huawei oaid = " + "isLimitAdTracking");
                    } else {
                        String oaid = info.getId();
                        if (oaid != null && !TextUtils.isEmpty(oaid)) {
                            mOAID = oaid;
                            mHmsOaid = oaid;
                            System.out.println("Device : huawei oaid = " + mOAID);
                        }
                    }
                } else {
                    System.out.println("Device : huawei oaid = " + "获取失败");
                }
            }

            // If the HMS call left no OAID, MagicUI or Honor ROMs move on to the com.hihonor
            // client and every other ROM to the generic lookup.
            if (TextUtils.isEmpty(mOAID)) {
                if (isMagicUI() || OAIDRom.isHonor()) {
                    getHonorOAID(activity);
                } else {
                    getOAID(activity);
                }
            }
        } catch (Exception e) {
            // An exception takes the same fallback choice as an empty result.
            if (isMagicUI() || OAIDRom.isHonor()) {
                getHonorOAID(activity);
            } else {
                getOAID(activity);
            }
        }
    }


    private static void getHonorOAID(Activity activity) {
        try {
            if (com.hihonor.ads.identifier.AdvertisingIdClient.isAdvertisingIdAvailable(activity)) {
                com.hihonor.ads.identifier.AdvertisingIdClient.Info info = com.hihonor.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(activity);
                if (info != null) {
                    boolean limit = info.isLimit;
                    if (limit) {
                        System.out.println("Device : honor oaid = " + "isLimitAdTracking");
                    } else {
                        String oaid = info.id;
                        if (oaid != null && !TextUtils.isEmpty(oaid)) {
                            mOAID = oaid;
                            System.out.println("Device : honor oaid = " + mOAID);
                        }
                    }
                } else {
                    System.out.println("Device : honor oaid = " + "获取失败");
                }
            }

            // An empty result and an exception both lead to the generic lookup, so this path
            // always tries it when the com.hihonor client gives nothing.
            if (TextUtils.isEmpty(mOAID)) getOAID(activity);
        } catch (Exception e) {
            getOAID(activity);
        }
    }

    private static void getOAID(Activity activity) {
        try {
            // The OAID arrives through the IGetter callback, so mOAID may be set after this method
            // returns; an unsupported device, the error callback or an exception leaves it
            // unchanged.
            boolean supported = DeviceID.supportedOAID(activity);
            if (supported) {
                DeviceID.getOAID(activity, new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String oaid) {
                        if (!TextUtils.isEmpty(oaid)) {
                            mOAID = oaid;
                            System.out.println("Device : oaid = " + mOAID);
                        }
                    }

                    @Override
                    public void onOAIDGetError(Exception error) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private static void getGuid(Activity activity) {
        try {
            String guid = DeviceIdentifier.getGUID(activity);
            if (!TextUtils.isEmpty(guid)) {
                mGUID = guid;
                System.out.println("Device : guid = " + mGUID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isMagicUI() {
        // A non-empty ro.build.version.magic system property marks a MagicUI ROM.
        return !OAIDRom.sysProperty("ro.build.version.magic", "").equals("");
    }

    private static boolean isHuawei() {
        return Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") || Build.BRAND.equalsIgnoreCase("HUAWEI");
    }

    private static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is called as a static method, so the argument passed to invoke is
            // ignored; a missing class or method lands in the catch and returns false.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isHarmonyOs3() {
        try {
            Class<?> buildClass = Class.forName("android.os.Build");
            Method getString = buildClass.getDeclaredMethod("getString", String.class);
            getString.setAccessible(true);
            // Reads hw_sc.build.os.apiversion through the hidden Build.getString; "8" returns
            // true, "7" returns false, and any value that does not parse as an integer throws into
            // the catch and returns false.
            String apiLevel = (String) getString.invoke(null, "hw_sc.build.os.apiversion");
            return Integer.parseInt(apiLevel) >= 8;
        } catch (Throwable e) {
            return false;
        }
    }


    private static void getGAID(Activity activity) {
        try {
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(activity);
            // The ID is stored only when limit-ad-tracking is off, and any exception is ignored,
            // leaving mGAID empty.
            boolean isLAT = adInfo.isLimitAdTrackingEnabled();
            if (!isLAT) {
                String adid = adInfo.getId();
                if (!TextUtils.isEmpty(adid)) {
                    mGAID = adid;
                    System.out.println("Device : gaid = " + mGAID);
                }
            }
        } catch (Exception e) {
        }
    }
}
