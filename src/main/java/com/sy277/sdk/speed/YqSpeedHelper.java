/*
 * Bridges the SDK's speed feature to native hooks: init loads the native libraries once, passes
 * the library directory and the clock and time choices to hookInit, and takes a speed rate from
 * SDKModel's SDK info. applySpeedChange then scales a chosen speed by that rate and hands a
 * clamped factor to the native side. hasInitOk, set under the class lock, records that setup
 * finished, and debugInit uses it to show the speed float only on the first success.
 */
package com.sy277.sdk.speed;

import android.app.Activity;
import android.app.Dialog;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.speed.bean.SpeedBean;
import com.sy277.sdk.speed.style.CustomDialogUIInterface;

public class YqSpeedHelper {
    public static int mSpeed = 1;
    public static       Dialog mCacheDialog = null;
    public static       boolean mIsPlaying  = false;
    private static SpeedBean mSpeedBean;
    private final static String[] NATIVE_LIBRARIES = {"SpeedHook", "speed"};
    private static CustomDialogUIInterface mMenuStyleCallback;
    /**
     * Multiplier from the SDK info; it is replaced only by a value strictly between 0 and 1, so
     * otherwise it stays 1.
     */
    private static float speedRate = 1f;

    /**
     * Speed 1 always maps to 1.0, and other values are scaled and then clamped to 1..20. For
     * example, 10 with rate 0.5 gives 5.0, 30 with rate 1 gives 20, and 0 or a negative value
     * gives 1.
     */
    public static void applySpeedChange(int speedValue) {
        if (speedValue == 1) {
            hookSpeed(1.0F);
        } else {
            float speed = speedValue * speedRate;
            if (speed > 20.0F) {
                hookSpeed(20.0F);
            } else if (speed < 1.0F) {
                hookSpeed(1.0F);
            } else {
                hookSpeed(speed);
            }
        }
    }

    private static native void hookSpeed(float speed);

    public static native int hookInit(String nativeLibDir, boolean isClock, boolean isTime);

    public static boolean hasInitOk = false;

    public static void init(Activity activity, SpeedBean speedBean) {
        mSpeedBean = speedBean;
        // A missing bean, or one with engine, clock and time all off, skips native setup and
        // leaves hasInitOk false.
        if (mSpeedBean == null || (!mSpeedBean.engine && !mSpeedBean.clock && !mSpeedBean.time)) {
            return;
        }
        synchronized (YqSpeedHelper.class) {
            if (hasInitOk) {
                return;
            }
            try {
                for (String name : NATIVE_LIBRARIES) {
                    // Each library is tried separately, so one failed load doesn't stop the next;
                    // an unlinked hookInit then throws UnsatisfiedLinkError, which the outer catch
                    // takes.
                    try {
                        System.loadLibrary(name);
                    } catch (Exception | UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }
                }
                String libPath = activity.getApplicationInfo().nativeLibraryDir;
                hookInit(libPath, mSpeedBean.clock, mSpeedBean.time);
                float rate = SDKModel.getInstance().getSDKInfo().speedRate;
                if (rate > 0 && rate < 1) {
                    speedRate = rate;
                }
                // Reached only if nothing above threw, so a failed setup can be retried by a later
                // call.
                hasInitOk = true;
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    public static void setDialogCustomUI(CustomDialogUIInterface callback) {
        mMenuStyleCallback = callback;
    }

    public static CustomDialogUIInterface getDialogCustomUI() {
        return mMenuStyleCallback;
    }


    public static void debugInit(Activity activity, SpeedBean speedBean) {
        if (!hasInitOk) {
            init(activity, speedBean);
            // The float is shown only when this call did the first successful setup.
            if (hasInitOk) {
                SY277SDK.getInstance().showSpeedFloat();
            }
        }
    }

}
