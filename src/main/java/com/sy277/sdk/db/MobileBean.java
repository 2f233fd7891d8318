package com.sy277.sdk.db;

import java.io.Serializable;

/**
 * A mobile account cached by CacheManager; the newest addTime comes first.
 */
public class MobileBean implements Serializable {
    private String mobile;
    private long addTime = System.currentTimeMillis();

    public MobileBean(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
