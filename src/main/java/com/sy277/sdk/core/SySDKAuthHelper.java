package com.sy277.sdk.core;

import android.app.Activity;

/**
 * The hook that init and onActivityCreated call for the flow check ("进行流程判断"). The SDK
 * defines no such check, so it does nothing.
 */
public class SySDKAuthHelper {
    private static final SySDKAuthHelper instance = new SySDKAuthHelper();

    public static SySDKAuthHelper get() {
        return instance;
    }

    public void readyAuth(Activity activity) {
    }
}
