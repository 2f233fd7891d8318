// Stand-in for the cloud-game message channel's IMessageHandler (not served as a jar): the channel's callbacks.
package com.bytedance.vemsgchannel.api;

public interface IMessageHandler {
    void onInitSuccess();

    void onFailed(int code, String msg);

    void onConnectionStateChanged(int newState);

    void onSendResult(int seq, String ret);

    void onReceivedMessage(String devId, VeMessage veMessage);
}
