package com.sy277.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.model.SDKModel;

import org.junit.Test;

public class LoginTest extends SdkTest {
    @Test
    public void loginPageSignsThePlayerIn() throws Exception {
        initGame("1001");
        H5WebActivity page = login("carol");

        assertEquals(2, page.getIntent().getIntExtra("type", -1));
        assertTrue(page.getIntent().getStringExtra("url").contains("isEmulator=0"));
        String token = SDKModel.getInstance().getUserInfo().getToken();
        assertEquals("login carol " + token, results.get(1));
        assertTrue(page.isFinishing());
        assertEquals(1, sdk.isFloatShow());
    }

    @Test
    public void nextLaunchHandsTheCachedLoginToTheLoginPage() throws Exception {
        initGame("1001");
        login("carol");
        String token = SDKModel.getInstance().getUserInfo().getToken();

        stopTimer();
        setUpSdk();
        initGame("1001");
        sdk.login(activity);
        assertTrue(nextStarted().getStringExtra("url").contains("&uid=10003&token=" + token + "&isEmulator=0&isCloudGame=0"));
    }
}
