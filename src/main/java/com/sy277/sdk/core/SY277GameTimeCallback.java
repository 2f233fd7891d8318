package com.sy277.sdk.core;

/**
 * The game's view of the anti-addiction timer, registered with registerGameTimeCallback.
 */
public interface SY277GameTimeCallback {
    /**
     * The player's certification: 0 unverified, 1 a minor, 2 or more no limits.
     */
    void onUserIdCardType(int type);

    /**
     * Whether the online time reached the server.
     */
    void onSend(boolean isSuccess);

    /**
     * Today's online time in seconds.
     */
    void onTimeUpdate(int onlineTime);
}
