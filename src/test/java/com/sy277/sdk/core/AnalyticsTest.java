package com.sy277.sdk.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;

import org.junit.Test;

public class AnalyticsTest extends SdkTest {
    @Test
    public void speedIsReportedOnceADayPerUser() {
        initGame("1001");
        SharedPreferences reported = app.getSharedPreferences("SP_SPEED", Context.MODE_PRIVATE);
        int before = server.speedReports();

        SDKModel.getInstance().setUserInfo(new SDKUserInfoBean("10003", "carol", "t"));
        sdk.doAnalytics();
        await(() -> reported.getAll().size() == 1);
        sdk.doAnalytics();
        SDKModel.getInstance().setUserInfo(new SDKUserInfoBean("10004", "dave", "t"));
        sdk.doAnalytics();
        await(() -> reported.getAll().size() == 2);
        assertEquals(before + 2, server.speedReports());
    }
}
