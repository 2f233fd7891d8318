package com.sy277.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.net.OkHttpHelper;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;

public class AnalyticsTest extends SdkTest {
    @Test
    public void speedIsReportedOnceADayPerUser() throws Exception {
        initGame("1001");
        SharedPreferences reported = app.getSharedPreferences("SP_SPEED", Context.MODE_PRIVATE);
        int before = server.speedReports();

        SDKModel.getInstance().setUserInfo(new SDKUserInfoBean("10003", "carol", "t"));
        // a server answering with a page, not JSON: nothing is marked as reported
        Constant.REQUEST_URL = server.url() + "/page/exit?path=";
        sdk.doAnalytics();
        // The report fails without storing anything, so the only sign it is done is OkHttp's
        // dispatcher running no calls; its private client is reached by reflection.
        Field client = OkHttpHelper.class.getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(OkHttpHelper.getInstance())).dispatcher();
        await(() -> calls.runningCallsCount() == 0);
        // Runs anything the finished call posted to the main thread before the preferences are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, reported.getAll().size());

        Constant.REQUEST_URL = server.url();
        sdk.doAnalytics();
        await(() -> reported.getAll().size() == 1);
        sdk.doAnalytics();
        SDKModel.getInstance().setUserInfo(new SDKUserInfoBean("10004", "dave", "t"));
        sdk.doAnalytics();
        await(() -> reported.getAll().size() == 2);
        // A rise of exactly two shows the repeated call for the first user never reached the
        // server.
        assertEquals(before + 2, server.speedReports());
    }
}
