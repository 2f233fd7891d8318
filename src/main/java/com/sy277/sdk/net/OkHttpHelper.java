/*
 * Sends the SDK's form requests, signs and encrypts payloads, and downloads files; network work
 * runs on OkHttp's threads, request answers are posted to the main thread, and download progress
 * goes to the caller's Handler.
 */
package com.sy277.sdk.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.encrypt.AESEncrypt;
import com.sy277.sdk.encrypt.MD5Utils;
import com.sy277.sdk.model.CacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The SDK's requests to the server. Answers reach the callback on the main thread.
 */
public class OkHttpHelper {
    /**
     * Volatile for the double-checked creation below.
     */
    private static volatile OkHttpHelper instance = null;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper so every StringCallback runs on the UI thread whatever thread the
     * call began on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OkHttpHelper getInstance() {
        if (null == instance) {
            synchronized (OkHttpHelper.class) {
                if (null == instance) {
                    instance = new OkHttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * MD5 of the params other than sign, sorted by name and joined as k=v with '&', then the key.
     */
    private String sign(Map<String, String> params, String key) {
        StringBuilder builder = new StringBuilder();
        // Copying into a TreeMap sorts by name: {b=2, a=1, sign=x} with key "k" hashes "a=1&b=2k".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            // A sign already in the map is left out, so signing never covers its own value.
            if (!"sign".equals(entry.getKey())) {
                builder.append(builder.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return MD5Utils.encode(builder + key);
    }

    /**
     * Posts the form, signed with HTTP_KEY, to REQUEST_URL + api.
     */
    public void doPost(String api, Map<String, String> params, StringCallback callback) {
        // The sorted copy keeps the caller's map unchanged and sends fields in name order.
        TreeMap<String, String> signed = new TreeMap<>(params);
        // Signs the original params; the new sign entry is added after hashing.
        signed.put("sign", sign(params, SY277SDK.getInstance().HTTP_KEY));
        doPostWithoutSign(api, signed, callback);
    }

    /**
     * A failure reaches the callback as an empty string.
     */
    public void doPostWithoutSign(String api, Map<String, String> params, final StringCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        // The api path is appended to REQUEST_URL as is, so it must begin with a slash.
        Request request = new Request.Builder().url(Constant.REQUEST_URL + api).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and timeouts reach the callback as "".
                answer("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the body, freeing the connection.
                try (ResponseBody responseBody = response.body()) {
                    // A non-2xx status also becomes "", so callers cannot tell it from a network
                    // failure.
                    answer(response.isSuccessful() ? responseBody.string() : "");
                }
            }

            private void answer(final String result) {
                // Hops from OkHttp's thread to the main thread before calling back.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Saves the file into the download folder and tells the handler: what 0 with the size in
     * arg1, 1 with the percent in arg1, 2 with the saved path under "icon", 3 on failure.
     */
    public void download(String url, final Handler handler, final String fileName) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The file is created or overwritten before the status is known.
                File file = new File(CacheManager.getInstance().getApkDir(), fileName);
                try (ResponseBody body = response.body(); InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    // Throwing lets an HTTP error share the delete-and-report path below.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server gives no length, and message 0 then
                    // carries -1.
                    long total = body.contentLength();
                    handler.sendMessage(handler.obtainMessage(0, (int) total, 0));
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Progress is only sent when the length is known, avoiding a divide by
                        // zero.
                        if (total > 0) {
                            // Percent of bytes so far: 4096 of 8192 sends 50.
                            handler.sendMessage(handler.obtainMessage(1, (int) (done * 100 / total), 0));
                        }
                    }
                } catch (IOException e) {
                    // A partial file is removed so a broken download is never left behind.
                    file.delete();
                    handler.sendEmptyMessage(3);
                    return;
                }
                // Only reached after the stream is fully written and closed.
                Message msg = handler.obtainMessage(2);
                Bundle data = new Bundle();
                data.putString("icon", file.getPath());
                msg.setData(data);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Signs the map with the key and encrypts it, as JSON, with the session AES key.
     */
    public String encryptData(Map<String, String> map, String key) throws Exception {
        TreeMap<String, String> data = new TreeMap<>(map);
        // The signature covers the caller's map, then joins it in the sorted copy.
        data.put("sign", sign(map, key));
        // Called before encrypt, which uses whatever key was last given to setRandomKey.
        SY277SDK.getInstance().getAESKey();
        // The sorted map becomes a JSON object, is AES-encrypted and returned as Base64.
        return AESEncrypt.getInstance().encrypt(new JSONObject(data).toString());
    }

    public String encryptPayData(Map<String, String> map, String key) throws Exception {
        // Payment data goes through exactly the same signing and encryption.
        return encryptData(map, key);
    }
}
