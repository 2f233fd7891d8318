// Stand-in for the cloud-game message channel's VeMessage (not served as a jar): a message's text.
package com.bytedance.vemsgchannel.api;

public class VeMessage {
    public final String text;

    public VeMessage(String text) {
        this.text = text;
    }
}
