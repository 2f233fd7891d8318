/*
 * Connects the game to a cloud-gaming message channel through VeMessageChannelClient. When init
 * succeeds inside a cloud runtime, isCloudGame is set and an auth request is sent to the client.
 * Later yqauth: messages are decoded and, if they look like credentials, kept in receivedCloudMsg.
 * pay and sendCloudMessage forward a URL as a pay message, and only when isCloudGame is set.
 */
package com.sy277.sdk.core;

import android.app.Activity;

import com.bytedance.vemsgchannel.api.IMessageHandler;
import com.bytedance.vemsgchannel.api.VeMessage;
import com.bytedance.vemsgchannel.api.VeMessageChannelClient;
import com.sy277.sdk.encrypt.MD5Utils;

import org.json.JSONObject;

public class CloudSdkHelper {
    /**
     * Becomes true only in onInitSuccess and is never reset in this class, so every send here
     * stays off until the channel reports a cloud runtime.
     */
    public static boolean isCloudGame = false;
    static String receivedCloudMsg = "";

    public static void init(Activity activity) {
        huoShanInit(activity);
    }

    private static void huoShanInit(final Activity activity) {
        // The device id carries the current time in milliseconds, so it differs on every init; the
        // app id is the MD5 of the package name.
        String deviceId = "yq" + System.currentTimeMillis();
        String appId = MD5Utils.encode(activity.getPackageName());
        VeMessageChannelClient.getInstance().init(activity, deviceId, appId, new IMessageHandler() {
            @Override
            public void onInitSuccess() {
                if (VeMessageChannelClient.getInstance().isCloudRuntime()) {
                    isCloudGame = true;
                    VeMessageChannelClient.getInstance().sendMessageToClient("{\"type\":\"auth\"}", false);
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }

            @Override
            public void onConnectionStateChanged(int newState) {

            }

            @Override
            public void onSendResult(int seq, String ret) {

            }

            @Override
            public void onReceivedMessage(String devId, VeMessage veMessage) {
                String msg = veMessage.text;
                if (msg.startsWith("yqauth:")) {
                    msg = msg.trim();
                    // replace removes every occurrence of the prefix, not only the leading one,
                    // before the rest is decoded.
                    msg = msg.replace("yqauth:", "");
                    msg = SY277SDK.getInstance().decode(msg);
                    // A decoded payload counts as credentials only if it has uid, token, '&' and
                    // '='. Only accepted payloads replace receivedCloudMsg. Each case is answered
                    // with auth_ok or auth_err.
                    if (msg.contains("uid") && msg.contains("token") && msg.contains("&") && msg.contains("=")) {
                        receivedCloudMsg = msg;
                        VeMessageChannelClient.getInstance().sendMessageToClient("{\"type\":\"auth_ok\"}", false);
                    } else {
                        VeMessageChannelClient.getInstance().sendMessageToClient("{\"type\":\"auth_err\"}", false);
                    }
                }
            }
        });
    }

    public static void pay(String msg){
        if(isCloudGame){
            huoShanPay(msg);
        }
    }
    private static void huoShanPay(String url) {
        if (isCloudGame) {
            // JSONObject.quote escapes the URL and wraps it in quotes, so quotes or backslashes in
            // it still give valid JSON.
            VeMessageChannelClient.getInstance().sendMessageToClient("{\"type\":\"pay\",\"payUrl\":" + JSONObject.quote(url) + "}", false);
        }
    }

    /**
     * Sends the same pay-typed message as pay, with msg as payUrl.
     */
    public static void sendCloudMessage(String msg) {
        if (isCloudGame) {
            huoShanPay(msg);
        }
    }
}
