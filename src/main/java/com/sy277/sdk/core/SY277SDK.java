package com.sy277.sdk.core;

/**
 * The object a game calls: SY277SDK.getInstance(). Create it on the main thread.
 */
public class SY277SDK extends Analytics {
    private static volatile SY277SDK instance = null;

    private SY277SDK() {
    }

    public static SY277SDK getInstance() {
        if (null == instance) {
            synchronized (SY277SDK.class) {
                if (null == instance) {
                    instance = new SY277SDK();
                }
            }
        }
        return instance;
    }
}
