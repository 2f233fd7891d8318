/*
 * Thin wrappers over android.util.Log that write debug, error and verbose messages under one fixed
 * tag.
 */
package com.sy277.sdk.utils;

import android.util.Log;

public class L {

    private static final String TAG = "277sdk";
    /**
     * Public and mutable, so any caller can silence all three methods at runtime.
     */
    public static boolean isLogEnabled = true;

    public static void d(String msg) {
        if (isLogEnabled){
            Log.d(TAG,msg);
        }
    }

    public static void e(String msg) {
        if (isLogEnabled){
            Log.e(TAG,msg);
        }
    }

    public static void v(String msg){
        if (isLogEnabled){
            Log.v(TAG,msg);
        }
    }
}
