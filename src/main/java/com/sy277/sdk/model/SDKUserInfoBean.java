package com.sy277.sdk.model;

/**
 * The signed-in player, as the login page hands it to the SDK.
 */
public class SDKUserInfoBean {
    private final String uid;
    private final String username;
    private final String token;

    public SDKUserInfoBean(String uid, String username, String token) {
        this.uid = uid;
        this.username = username;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
