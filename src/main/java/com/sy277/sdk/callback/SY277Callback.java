package com.sy277.sdk.callback;

/**
 * The game's callback: registered with SY277SDK.registerCallback.
 */
public interface SY277Callback {
    /**
     * Init's result, on the UI thread: true with "init success", or false with the reason.
     */
    void onInit(boolean isSuccess, String msg);

    /**
     * The login page signed a player in. The game passes username and token back in PayParams
     * and GameDataParams.
     */
    void onLoginSuccess(String username, String token);
}
