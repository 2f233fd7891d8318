package com.sy277.sdk.net;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.ThreadUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the server host before init.
 */
public class HostHelper {
    public interface HostCallBack {
        void onResult();
    }

    /**
     * On a background thread: checks that REQUEST_URL answers and takes REQUEST_DOMAIN from it,
     * then calls back, whether or not it answered.
     */
    public void startTurn(final HostCallBack callBack) {
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(Constant.REQUEST_URL);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    L.d("host " + url + " answers " + connection.getResponseCode());
                    connection.disconnect();
                    Constant.REQUEST_DOMAIN = url.getHost();
                } catch (IOException e) {
                    L.e("host check failed: " + e.getMessage());
                }
                callBack.onResult();
            }
        });
    }
}
