/*
 * Turns the login page's JSON answer into a cached token with an expiry in seconds.
 */
package com.sy277.sdk.db;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cached login: the login page's answer, {"uid", "username", "token", "expire_time"}.
 */
public class UserToken {
    private String uid;
    private String token;
    private long expireTime;//过期时间(秒)

    /**
     * Null for empty or broken text.
     */
    public static UserToken fromJSON(String json) {
        // Null or empty text ends here as null, before JSONObject could throw.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            UserToken ut = new UserToken();
            // getString and getLong throw when a key is missing, so a partial answer also yields
            // null; the username is not kept.
            ut.uid = obj.getString("uid");
            ut.token = obj.getString("token");
            ut.expireTime = obj.getLong("expire_time");
            return ut;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpire() {
        // Compares whole seconds: with expire_time 1000 and a clock of 1,000,000 ms, 1000 >= 1000
        // reports expired.
        return System.currentTimeMillis() / 1000 >= expireTime;
    }
}
