package com.sy277.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.sy277.sdk.core.SY277SDK;

/**
 * The exit and trial pages: an H5WebActivity whose page may also quit the game.
 */
public class ExitWebActivity extends H5WebActivity {

    public static void goToWebActivity(Context context, String url, int type) {
        start(context, ExitWebActivity.class, url, type, null);
    }

    @Override
    protected JsBridge createBridge() {
        return new ExitBridge();
    }

    public class ExitBridge extends JsBridge {
        /**
         * Ends the game the way the anti-addiction dialogs' exit does.
         */
        @JavascriptInterface
        public void quit() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                    Activity game = SY277SDK.getInstance().sdkActivity;
                    if (game != null) {
                        game.finish();
                    }
                    System.exit(0);
                }
            });
        }
    }
}
