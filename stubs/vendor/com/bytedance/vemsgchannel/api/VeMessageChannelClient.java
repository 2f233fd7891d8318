// Stand-in for the cloud-game message channel's client. The cloud runtime is not rebuilt: this is a
// cloud runtime only when the system property "vemsgchannel.client.answer" is set, and then the
// client end answers {"type":"auth"} with that text. Every message sent to the client is printed.
package com.bytedance.vemsgchannel.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class VeMessageChannelClient {
    private static final VeMessageChannelClient instance = new VeMessageChannelClient();
    private String deviceId;
    private IMessageHandler handler;

    public static VeMessageChannelClient getInstance() {
        return instance;
    }

    public void init(Activity activity, String deviceId, String appId, IMessageHandler handler) {
        this.deviceId = deviceId;
        this.handler = handler;
        handler.onInitSuccess();
    }

    public boolean isCloudRuntime() {
        return System.getProperty("vemsgchannel.client.answer") != null;
    }

    public void sendMessageToClient(String text, boolean needAck) {
        System.out.println("cloud client <- " + text);
        try {
            if (isCloudRuntime() && "auth".equals(new JSONObject(text).optString("type"))) {
                handler.onReceivedMessage(deviceId, new VeMessage(System.getProperty("vemsgchannel.client.answer")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
