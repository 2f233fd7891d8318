/*
 * Opens the platform's web pages: the goToWebActivity overloads default the type to 0 and the
 * title to null. A pay request in a cloud game goes to CloudSdkHelper instead. Otherwise start
 * puts the URL, type and title into the intent that onCreate reads back. onCreate builds a
 * JavaScript-enabled WebView and registers the bridge from createBridge, which subclasses may
 * replace. The bridge's login passes the page's JSON to onLogin, which stores and caches the
 * player, tells SY277SDK and the game's callback, and closes the page.
 */
package com.sy277.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sy277.sdk.core.CloudSdkHelper;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.db.UserBean;
import com.sy277.sdk.model.ACache;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform's web pages: login (type 2), pay (type 1), user center and certification (type 0).
 * A page hands its result back through the JavaScript interface "yqsdk".
 */
public class H5WebActivity extends Activity {
    protected WebView webView;

    public static void goToWebActivity(Context context, String url) {
        goToWebActivity(context, url, 0);
    }

    public static void goToWebActivity(Context context, String url, int type) {
        goToWebActivity(context, url, type, null);
    }

    /**
     * @param title the window title, or null
     */
    public static void goToWebActivity(Context context, String url, int type, String title) {
        // in a cloud runtime the player pays on the cloud client's own device
        if (type == 1 && CloudSdkHelper.isCloudGame) {
            // No page is opened in this case.
            CloudSdkHelper.pay(url);
            return;
        }
        start(context, H5WebActivity.class, url, type, title);
    }

    protected static void start(Context context, Class<? extends H5WebActivity> cls, String url, int type, String title) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        // An activity started from a non-Activity context, such as the Application, needs its own
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Page scripts reach the bridge as yqsdk, e.g. yqsdk.login(json). Only methods marked
        // @JavascriptInterface are callable.
        webView.addJavascriptInterface(createBridge(), "yqsdk");
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // The type is only logged here; it does not change how the page loads.
        L.d("web page " + getIntent().getIntExtra("type", 0) + ": " + url);
        webView.loadUrl(url);
    }

    /**
     * Called once, in onCreate, before the page loads.
     */
    protected JsBridge createBridge() {
        return new JsBridge();
    }

    /**
     * The page's calls arrive on the WebView's own thread, so each is carried to the UI thread.
     */
    public class JsBridge {
        /**
         * The login page signed a player in: {"uid", "username", "token", "expire_time"}.
         */
        @JavascriptInterface
        public void login(final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLogin(json);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    private void onLogin(String json) {
        try {
            JSONObject user = new JSONObject(json);
            // getString throws if uid, username or token is missing. expire_time is not read here
            // but stays in the raw JSON cached below.
            SDKUserInfoBean userInfo = new SDKUserInfoBean(user.getString("uid"), user.getString("username"), user.getString("token"));
            SDKModel.getInstance().setUserInfo(userInfo);
            // the next launch reads this back in CacheManager.doAppInit
            ACache cache = ACache.get(CacheManager.getInstance().getDataCacheFileDir());
            cache.put("data_cache_logined", json);
            // and restores the device ids in CacheManager.getAppDevice
            if (!TextUtils.isEmpty(DeviceHelper.mANDROIDID)) {
                cache.put("ANDROID_ID", DeviceHelper.mANDROIDID);
            }
            if (!TextUtils.isEmpty(DeviceHelper.mOAID)) {
                cache.put("OAID", DeviceHelper.mOAID);
            }
            CacheManager.getInstance().cacheUsers(new UserBean(userInfo.getUsername()));
            // The model already holds the user, so SY277SDK and the callback see the signed-in
            // player.
            SY277SDK.getInstance().onLogin();
            if (SY277SDK.getInstance().getCallback() != null) {
                SY277SDK.getInstance().getCallback().onLoginSuccess(userInfo.getUsername(), userInfo.getToken());
            }
        } catch (JSONException e) {
            // A malformed answer stores nothing and calls no callback; it is only logged.
            L.e("login answer error: " + e.getMessage());
        }
        // The page closes after both a good and a bad answer.
        finish();
    }
}
