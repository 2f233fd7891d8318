package com.sy277.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.provider.Settings;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.db.MobileBean;
import com.sy277.sdk.db.UserBean;
import com.sy277.sdk.utils.DeviceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CacheManagerTest extends SdkTest {
    private final CacheManager cache = CacheManager.getInstance();

    private List<String> usernames() {
        List<String> names = new ArrayList<>();
        for (UserBean user : cache.getCacheUsers()) {
            names.add(user.getUsername());
        }
        return names;
    }

    @Test
    public void accountsAreListedNewestFirst() throws Exception {
        sdk.onApplicationCreated(app);
        for (String name : new String[]{"alice", "al", "bob", "alice"}) {
            cache.cacheUsers(new UserBean(name));
            Thread.sleep(5);
        }
        // a name inside another is its own entry; a cached name comes back to the front
        assertEquals("[alice, bob, al]", usernames().toString());
        cache.deleteUser("bob");
        assertEquals("[alice, al]", usernames().toString());

        cache.cacheMobiles(new MobileBean("13800000000"));
        Thread.sleep(5);
        cache.cacheMobiles(new MobileBean("13900000000"));
        assertEquals("13900000000", cache.getCacheUserMobiles().get(0).getMobile());
        assertEquals(2, cache.getCacheUserMobiles().size());
    }

    @Test
    public void signInCachesTheDeviceIdsForTheNextLaunch() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "first");
        initGame("1001");
        await(() -> "first".equals(DeviceHelper.mANDROIDID));
        login("carol");
        // the token stays in the app's own folder, away from other apps
        assertFalse(new File(Environment.getExternalStorageDirectory(), "yqsdk").exists());

        // the next launch, on a device whose Android id now reads differently
        stopTimer();
        setUpSdk();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "second");
        sdk.onApplicationCreated(app);
        sdk.onActivityCreated(activity);
        await(() -> "second".equals(DeviceHelper.mANDROIDID));
        sdk.init(activity, "1001", "1", "demo-key-1001");
        await(() -> "first".equals(DeviceHelper.getDeviceId()));
    }

    private void cacheLogin(long expireTime) {
        ACache.get(cache.getDataCacheFileDir()).put("data_cache_logined",
                "{\"uid\":\"10003\",\"token\":\"abc\",\"expire_time\":" + expireTime + "}");
    }

    @Test
    public void appInitTakesTheCachedLoginAndDeviceIds() throws Exception {
        sdk.onApplicationCreated(app);
        long now = System.currentTimeMillis() / 1000;
        cacheLogin(now + 60);
        ACache.get(cache.getDataCacheFileDir()).put("ANDROID_ID", "aid");
        ACache.get(cache.getDataCacheFileDir()).put("OAID", "oid");
        // a cache file that can't be read is passed over
        new File(cache.getDataCacheFileDir(), "unreadable").createNewFile();
        new File(cache.getDataCacheFileDir(), "unreadable").setReadable(false, false);
        cache.doAppInit();
        assertEquals("abc", SDKModel.getInstance().ut.getToken());
        assertEquals("aid", DeviceHelper.mANDROIDID);
        assertEquals("oid", DeviceHelper.mOAID);

        SDKModel.getInstance().setUt(null);
        cacheLogin(now - 1);
        cache.doAppInit();
        assertNull(SDKModel.getInstance().ut);
        ACache.get(cache.getDataCacheFileDir()).put("data_cache_logined", "{broken");
        cache.doAppInit();
        assertNull(SDKModel.getInstance().ut);

        cacheLogin(now + 60);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        cache.doAppInit();
        assertNull(SDKModel.getInstance().ut);
    }
}
