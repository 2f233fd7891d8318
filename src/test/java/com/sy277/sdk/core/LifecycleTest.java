package com.sy277.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.utils.DeviceHelper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LifecycleTest extends SdkTest {
    @Test
    public void activityCreatedAsksPermissionsReadsChannelAndDeviceIds() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        sdk.onApplicationCreated(app);
        sdk.onActivityCreated(activity);

        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // an APK without a channel gets the default one
        await(() -> "ea0000002".equals(SDKModel.getInstance().channel));
        await(() -> !DeviceHelper.mGUID.isEmpty());
        assertEquals("a1b2c3", DeviceHelper.getDeviceId());
        assertFalse(CloudSdkHelper.isCloudGame);

        // a later activity becomes current without a second setup
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onActivityCreated(second);
        assertSame(second, sdk.sdkActivity);
        assertEquals(null, shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void pauseCountsOnlyWhenTheAppIsInTheBackgroundAndEndsOnResume() throws Exception {
        List<Integer> times = new CopyOnWriteArrayList<>();
        sdk.registerGameTimeCallback(new SY277GameTimeCallback() {
            public void onUserIdCardType(int type) {}
            public void onSend(boolean isSuccess) {}
            public void onTimeUpdate(int onlineTime) {
                times.add(onlineTime);
            }
        });
        initGame("1001");
        login("carol");
        await(() -> !times.isEmpty());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        sdk.onPause(activity);
        assertFalse(sdk.isPause);

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        sdk.onPause(activity);
        assertTrue(sdk.isPause);

        // back in the foreground the play time counts again
        int paused = SDKModel.getInstance().onlineTime;
        sdk.onResume(activity);
        sdk.resume(activity);
        await(() -> times.contains(paused + 5));
    }
}
