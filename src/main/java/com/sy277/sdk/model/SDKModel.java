/*
 * Keeps the SDK's shared state in one lazily made instance: init settings, the cached login,
 * anti-addiction figures, the init and emulator flags, the parsed init data and the signed-in
 * player.
 */
package com.sy277.sdk.model;

import com.sy277.sdk.db.UserToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's state. Fields sent in a request start empty, never null.
 */
public class SDKModel {
    /**
     * Volatile so the double-checked creation below never hands out a half-built instance.
     */
    private static volatile SDKModel instance = null;

    public String appID = "";
    public String gameID = "";
    public String appKey = "";
    public String channel = "";
    public String oldChannel = "";
    public String pf = "";
    //本地缓存的登录信息
    public UserToken ut = null;

    //防沉迷信息
    public int idCardType = 0;
    public int maxTime = 0;
    public int onlineTime = 0;
    public String description = "";
    public String description2 = "";
    /**
     * -1 until setIdInfo supplies a window.
     */
    public int hourInDayStart = -1;
    public int hourInDayEnd = -1;

    private String sdkPlatformTag = "277sy";
    private SDKInfoBean sdkInfo = null;
    /**
     * Volatile so a flag set on a background thread is seen by the main thread.
     */
    private volatile boolean isInit = false;
    private volatile boolean isEmulator = false;
    private SDKUserInfoBean userInfo = null;

    private SDKModel() {
    }

    public static SDKModel getInstance() {
        if (null == instance) {
            synchronized (SDKModel.class) {
                if (null == instance) {
                    instance = new SDKModel();
                }
            }
        }
        return instance;
    }

    /**
     * Parses the init response's "data".
     */
    public void setSDKInfo(String response) throws JSONException {
        // Non-JSON text, such as the empty string a failed request returns, throws JSONException
        // here; a missing "data" key passes null to parse.
        sdkInfo = SDKInfoBean.parse(new JSONObject(response).optJSONObject("data"));
    }

    public SDKInfoBean getSDKInfo() {
        return sdkInfo;
    }

    public boolean isInit() {
        return isInit;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    public boolean isEmulator() {
        return isEmulator;
    }

    public void setEmulator(boolean isEmulator) {
        this.isEmulator = isEmulator;
    }

    public String getSdkPlatformTag() {
        return sdkPlatformTag;
    }

    public void setSdkPlatformTag(String sdkPlatformTag) {
        this.sdkPlatformTag = sdkPlatformTag;
    }

    public SDKUserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(SDKUserInfoBean userInfo) {
        // Set from the login page's hand-off; null until then.
        this.userInfo = userInfo;
    }

    public void setUt(UserToken ut) {
        this.ut = ut;
    }

    /**
     * Replaces all seven anti-addiction values together, so none keep a value from an earlier
     * answer.
     */
    public void setIdInfo(int idCardType, int maxTime, int onlineTime, String description, String description2,
                          int hourInDayStart, int hourInDayEnd) {
        this.idCardType = idCardType;
        this.maxTime = maxTime;
        this.onlineTime = onlineTime;
        this.description = description;
        this.description2 = description2;
        this.hourInDayStart = hourInDayStart;
        this.hourInDayEnd = hourInDayEnd;
    }
}
