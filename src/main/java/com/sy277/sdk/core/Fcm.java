package com.sy277.sdk.core;

import android.app.Activity;

/**
 * The game's lifecycle calls that the anti-addiction timer follows.
 */
public interface Fcm {
    void onPause(Activity activity);

    void onResume(Activity activity);

    void onLogin();

    void onStop(Activity activity);
}
