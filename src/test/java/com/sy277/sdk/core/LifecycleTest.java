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
    public void pauseCountsOnlyWhenTheAppIsInTheBackground() {
        sdk.onApplicationCreated(app);
        sdk.onActivityCreated(activity);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        sdk.onPause(activity);
        assertFalse(sdk.isPause);

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        sdk.onPause(activity);
        assertTrue(sdk.isPause);
    }
}
