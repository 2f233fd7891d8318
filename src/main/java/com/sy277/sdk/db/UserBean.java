/*
 * Holds one cached account name, stored by Java serialization through ACache; addTime defaults to
 * the moment the bean was built, in milliseconds, and setAddTime replaces it so the order by
 * newest can change.
 */
package com.sy277.sdk.db;

import java.io.Serializable;

/**
 * An account cached by CacheManager; the newest addTime comes first.
 */
public class UserBean implements Serializable {
    private String username;
    private long addTime = System.currentTimeMillis();

    public UserBean(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
