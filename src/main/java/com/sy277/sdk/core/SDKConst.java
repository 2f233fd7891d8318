/*
 * Holds the request key, the SDK callback and a per-instance random AES key that Lifecycle uses
 * for encrypted requests.
 */
package com.sy277.sdk.core;

import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.encrypt.AESEncrypt;
import com.sy277.sdk.encrypt.RandomUtil;
import com.sy277.sdk.utils.L;

public class SDKConst {
    public static final String TAG = "277sdk";
    public final String HTTP_KEY = "YOUR_HTTP_KEY";
    private SY277Callback mCallback = null;
    private String aesKey = null;

    public SY277Callback getCallback() {
        return mCallback;
    }

    public void registerCallback(SY277Callback cb) {
        mCallback = cb;
    }

    /**
     * Makes the 16-character key on the first call and registers it with AESEncrypt; later calls
     * return the same key.
     */
    public String getAESKey() {
        if (aesKey == null) {
            aesKey = RandomUtil.getRandom(16);
            AESEncrypt.getInstance().setRandomKey(aesKey);
        }
        return aesKey;
    }

    public void setDebug(boolean isDebug) {
        L.isLogEnabled = isDebug;
    }
}
