package com.sy277.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;

public class CloudTest extends SdkTest {
    @Test
    public void cloudClientAuthorisesTheLoginAndTakesThePayMessage() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        System.setProperty("vemsgchannel.client.answer", "yqauth:" + encode("uid=10003&token=abc"));
        try {
            initGame("1001");
            assertTrue(CloudSdkHelper.isCloudGame);
            sdk.login(activity);
            assertTrue(nextStarted().getStringExtra("url").endsWith("&isEmulator=0&isCloudGame=1&uid=10003&token=abc"));
            // the pay page goes to the client, which the player pays on
            sdk.pay(activity, PayTest.params(new SDKUserInfoBean("10003", "carol", "abc")));
            assertNull(nextStarted());

            // an answer without credentials is refused and the accepted ones stay
            System.setProperty("vemsgchannel.client.answer", "yqauth:" + encode("nothing"));
            CloudSdkHelper.init(activity);
            assertEquals("uid=10003&token=abc", CloudSdkHelper.receivedCloudMsg);
        } finally {
            System.setOut(out);
            System.clearProperty("vemsgchannel.client.answer");
        }
        String sent = printed.toString();
        assertTrue(sent.contains("cloud client <- {\"type\":\"auth_ok\"}"));
        Matcher pay = Pattern.compile("cloud client <- (\\{\"type\":\"pay\".*)").matcher(sent);
        assertTrue(pay.find());
        String page = fetch(new JSONObject(pay.group(1)).getString("payUrl"));
        assertTrue(page, page.contains("60 gems") && page.contains("金额: 6") && page.contains("order-1") && page.contains("unpaid"));
        assertTrue(sent.contains("cloud client <- {\"type\":\"auth_err\"}"));
    }

    @Test
    public void decodeAndSetDebug() {
        assertEquals("uid=1&token=x", sdk.decode(encode("uid=1&token=x")));
        sdk.setDebug(false);
        assertFalse(L.isLogEnabled);
        sdk.setDebug(true);
        assertTrue(L.isLogEnabled);
    }
}
