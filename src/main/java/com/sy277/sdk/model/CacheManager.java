/*
 * Saves and restores SDK account data through ACache, in a per-platform folder inside the app's
 * private files directory. Saved usernames and mobiles are tracked by an index string of entries
 * each followed by "&", kept under a fixed key, while each bean is stored under its own key. The
 * list getters split that index, load each bean and sort them newest first by add time. When
 * storage-read permission is granted, doAppInit restores cached device ids into DeviceHelper and
 * then a saved, unexpired login token into SDKModel.
 */
package com.sy277.sdk.model;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.db.MobileBean;
import com.sy277.sdk.db.UserBean;
import com.sy277.sdk.db.UserToken;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * desc : 本地缓存管理
 */

public class CacheManager {


    /**
     * Key of the username index, where every entry ends in "&", e.g. "alice&bob&".
     */
    private static final String USERNAME_CACHE_KEY = "data_cache_username";
    /**
     * Key of the mobile index, in the same format; the mobile beans themselves are stored under
     * "mob_" plus the number.
     */
    private static final String MOBILE_CACHE_KEY = "data_cache_mobile";

    /**
     * volatile so a thread that sees a non-null value in getInstance also sees a fully built
     * object.
     */
    private static volatile CacheManager instance = null;

    private CacheManager() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static CacheManager getInstance() {
        if (null == instance) {
            synchronized (CacheManager.class) {
                if (null == instance) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    // 存储多个账号时，存储的信息
    public void cacheUsers(UserBean bean) {
        // Adds the username to the index only when it is not already a whole entry, then stores
        // the bean under the username, so saving again replaces the bean rather than adding a
        // second entry.
        ACache cache = ACache.get(getDataCacheFileDir());
        String users = cache.getAsString(USERNAME_CACHE_KEY);
        // A missing index counts as empty, so the first save produces "name&".
        if (TextUtils.isEmpty(users)) {
            users = "";
        }
        StringBuilder builder = new StringBuilder(users);
        // 列表以 "&" 分隔，按完整条目比较
        if (!("&" + users).contains("&" + bean.getUsername() + "&")) {
            // Reached only for a new name; the "&" added before both the index and the name makes
            // entries match whole: with index "tom&alice&", "&al&" is not found, so "al" is added.
            builder.append(bean.getUsername() + "&");
        } else {
            // Known account: the index is left as is, but addTime is refreshed so this bean sorts
            // first in getCacheUsers.
            bean.setAddTime(System.currentTimeMillis());
        }
        ACache.get(getDataCacheFileDir()).put(USERNAME_CACHE_KEY, builder.toString());
        // Stored under the bare username, the same key that getCacheUser and deleteUser use.
        ACache.get(getDataCacheFileDir()).put(bean.getUsername(), bean);
    }

    //存储多个手机账号时，存储的信息
    public void cacheMobiles(MobileBean bean) {
        // Same steps as cacheUsers, applied to the mobile index and beans.
        ACache cache = ACache.get(getDataCacheFileDir());
        String mobiles = cache.getAsString(MOBILE_CACHE_KEY);
        if (TextUtils.isEmpty(mobiles)) {
            mobiles = "";
        }
        StringBuilder builder = new StringBuilder(mobiles);
        // 列表以 "&" 分隔，按完整条目比较
        if (!("&" + mobiles).contains("&" + bean.getMobile() + "&")) {
            builder.append(bean.getMobile() + "&");
        } else {
            bean.setAddTime(System.currentTimeMillis());
        }
        ACache.get(getDataCacheFileDir()).put(MOBILE_CACHE_KEY, builder.toString());
        // The "mob_" prefix keeps mobile beans under keys of their own, apart from username keys.
        ACache.get(getDataCacheFileDir()).put("mob_" + bean.getMobile(), bean);
    }

    /**
     * Device ids are restored before the login token is read, and neither step runs without the
     * storage-read permission.
     */
    public void doAppInit() {
        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            getAppDevice();
            getCacheLogined();
        }
    }

    /**
     * Walks the tree depth first and reads each regular file in full; the text is not kept, and an
     * IOException on one file is printed without stopping the walk.
     */
    private void loop(File file) {
        if (file == null) {
            return;
        } else if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                loop(child);
            }
        } else if (file.isFile()) {
            try {
                read(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null or missing file; otherwise reads the whole file as UTF-8 through an
     * Okio buffer and closes both streams.
     */
    private String read(File file) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }
        Source source = Okio.source(file);
        BufferedSource bufferedSource = Okio.buffer(source);
        String content = bufferedSource.readUtf8();
        bufferedSource.close();
        source.close();
        return content;
    }

    // 读取本地缓存信息
    private void getCacheLogined() {
        // The cache folder is walked first, and only then is the token read from the
        // "data_cache_logined" entry.
        loop(getDataCacheFileDir());
        UserToken ut = UserToken.fromJSON(ACache.get(getDataCacheFileDir()).getAsString("data_cache_logined"));
        // SDKModel gets the token only when it parsed to a non-null value and is not expired;
        // otherwise its current token stays.
        if (ut != null && !ut.isExpire()) {
            SDKModel.getInstance().setUt(ut);
        }
    }

    /**
     * 从本地缓存读取设备标识
     */
    public void getAppDevice() {
        // The permission is checked again because this method is public and can be called outside
        // doAppInit.
        if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            String androidId = ACache.get(getDataCacheFileDir()).getAsString("ANDROID_ID");
            String oaid = ACache.get(getDataCacheFileDir()).getAsString("OAID");

            // Each cached id replaces the DeviceHelper value only when it is non-empty, so an
            // empty cache keeps the ids already held there.
            if (!TextUtils.isEmpty(androidId)) {
                DeviceHelper.mANDROIDID = androidId;

            }
            if (!TextUtils.isEmpty(oaid)) {
                DeviceHelper.mOAID = oaid;
            }
        }
    }

    /**
     * deleteUser
     *
     * @param username 删除用户
     */
    public void deleteUser(String username) {
        // Removes only the bean; the name stays in the index, and getCacheUsers skips names whose
        // bean lookup returns null.
        ACache.get(getDataCacheFileDir()).remove(username);
    }

    public void deleteUserMobile(String mobile) {
        ACache.get(getDataCacheFileDir()).remove("mob_" + mobile);
    }

    /**
     * getCacheUser
     *
     * @param username 获取多个账号时，返回某一个的信息
     */
    public UserBean getCacheUser(String username) {
        // Returns the object stored under the username key, cast to UserBean.
        return (UserBean) ACache.get(getDataCacheFileDir()).getAsObject(username);
    }

    public MobileBean getCacheUserMobile(String mobile) {
        return (MobileBean) ACache.get(getDataCacheFileDir()).getAsObject("mob_" + mobile);
    }

    /**
     * getCacheUsers
     *
     * @return 返回所有账号
     */
    public ArrayList<UserBean> getCacheUsers() {
        ArrayList<UserBean> users = new ArrayList<>();
        String names = ACache.get(getDataCacheFileDir()).getAsString(USERNAME_CACHE_KEY);
        if (TextUtils.isEmpty(names)) {
            return users;
        }
        // The -1 limit keeps trailing empty strings: "a&b&" splits into ["a","b",""], and the
        // empty last name is looked up like the others.
        String[] usernames = names.split("&", -1);
        for (int i = 0; i < usernames.length; i++) {
            UserBean u = getCacheUser(usernames[i]);
            // Names with no stored bean, such as deleted ones, are left out of the result.
            if (null != u) {
                users.add(u);
            }
        }
        // Sorts descending by addTime: beans with times 200 and 100 come out in the order 200,
        // 100, and equal times keep their index order because the sort is stable.
        Collections.sort(users, new Comparator<UserBean>() {
            @Override
            public int compare(UserBean o1, UserBean o2) {
                if (o1.getAddTime() < o2.getAddTime())
                    return 1;
                else if (o1.getAddTime() == o2.getAddTime())
                    return 0;
                else return -1;
            }
        });
        return users;
    }

    public ArrayList<MobileBean> getCacheUserMobiles() {
        ArrayList<MobileBean> mobiles = new ArrayList<>();
        String numbers = ACache.get(getDataCacheFileDir()).getAsString(MOBILE_CACHE_KEY);
        if (TextUtils.isEmpty(numbers)) {
            return mobiles;
        }
        // Same split and lookup as getCacheUsers, using the "mob_" keys through
        // getCacheUserMobile.
        String[] mobileNumbers = numbers.split("&", -1);
        for (int i = 0; i < mobileNumbers.length; i++) {
            MobileBean bean = getCacheUserMobile(mobileNumbers[i]);
            if (null != bean) {
                mobiles.add(bean);
            }
        }
        // Newest addTime first, in the same way as the username list.
        Collections.sort(mobiles, new Comparator<MobileBean>() {
            @Override
            public int compare(MobileBean o1, MobileBean o2) {
                if (o1.getAddTime() < o2.getAddTime())
                    return 1;
                else if (o1.getAddTime() == o2.getAddTime())
                    return 0;
                else return -1;
            }
        });
        return mobiles;
    }

    public void isVideoFileCache(Context context, String md5) {
    }

    public void isWPSFileCache(Context context, String md5) {
    }

    /**
     * 获取外部存储根路径
     *
     * @return
     */
    public String getInnerSDCardPath() {
        // Root path of the device's shared external storage.
        return Environment.getExternalStorageDirectory().getPath();
    }

    public File getDataCacheFileDir() {
        // Uses the folder named after the current SDK platform tag.
        return getDataCacheFileDir(SDKModel.getInstance().getSdkPlatformTag());
    }

    // 账号与登录令牌只存在应用私有目录，其他应用读不到
    public File getDataCacheFileDir(String nameDir) {
        // Uses the application context when it is set, and the activity otherwise.
        Context context = SY277SDK.getInstance().sdkApp != null ? SY277SDK.getInstance().sdkApp : SY277SDK.getInstance().sdkActivity;
        // The path is <filesDir>/yqsdk/userCache/<nameDir>; mkdirs also creates any missing parent
        // folders.
        File baseDir = new File(new File(context.getFilesDir(), "yqsdk"), "userCache");
        File child = new File(baseDir, nameDir);
        if (!child.exists()) {
            child.mkdirs();
        }
        return child;
    }

    public File getApkDir() {
        // The app's external cache folder, resolved from sdkActivity.
        File dir = new File(getDownloadPath(SY277SDK.getInstance().sdkActivity));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getScreenshotsDir() {
        // On the shared external storage root, unlike the account cache: <root>/yqsdk/Screenshots.
        File baseDir = new File(new File(getInnerSDCardPath(), "yqsdk"), "Screenshots");
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        return baseDir;
    }

    /**
     * 获取下载目录（外部缓存目录）
     *
     * @return
     */
    public String getDownloadPath(Context context) {
        // Absolute path of the context's external cache directory.
        return context.getExternalCacheDir().getAbsolutePath();
    }

}
