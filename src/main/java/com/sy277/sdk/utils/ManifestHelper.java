/*
 * Reads manifest data through PackageManager for the package of the Context passed to the
 * constructor. Two methods return a meta-data string from either the application entry or the
 * current activity entry. Both keep an empty-string default when the lookup throws. The four list
 * methods each ask getManifestPackageInfo for a single component type by flag and log every entry
 * under the class's simple name. They return the entries as a new ArrayList, which is empty when
 * the package declares none of that type.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class ManifestHelper {
    private static final String TAG = ManifestHelper.class.getSimpleName();
    /**
     * Must be an Activity for getMetaDataFromActivityManifest, which casts it; the other methods
     * only need a Context.
     */
    private Context mContext;

    public ManifestHelper(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 根据key从Activity的meta-data标签中获取值
     *
     * @param key 标签 name
     * @return 标签的值
     */
    public String getMetaDataFromActivityManifest(String key) {
        // Stays "" if any step throws, for example a ClassCastException when mContext is not an
        // Activity or a null metaData bundle; a key missing from an existing bundle instead yields
        // null from Bundle.getString.
        String value = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ComponentName componentName = ((Activity) mContext).getComponentName();
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName,
                    PackageManager.GET_META_DATA);
            Bundle bundle = activityInfo.metaData;
            value = bundle.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 根据key从Application的meta-data标签中获取值
     *
     * @param key 标签 name
     * @return 标签的值
     */
    public String getMetaDataFromApplicationManifest(String key) {
        // Same defaults as the activity lookup: "" when any step throws, null when the bundle
        // exists but lacks the key.
        String value = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            value = bundle.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 获取PackageInfo
     *
     * @param flags a flag to get different info
     * @return PackageInfo对象，或者null
     */
    private PackageInfo getManifestPackageInfo(int flags) {
        // Returns null when getPackageInfo throws, for instance when the package name is not
        // found.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 在AndroidMainfest中获取声明的Activity的类名
     *
     * @return 获取在AndroidManifest注册了的Activity的类名
     */
    public ArrayList<ActivityInfo> getManifestActivities() {
        ArrayList<ActivityInfo> result = new ArrayList<ActivityInfo>();
        // Only GET_ACTIVITIES is passed, so only the activities array of the returned PackageInfo
        // is requested; each list method likewise passes just its own flag.
        ActivityInfo[] activities = getManifestPackageInfo(PackageManager.GET_ACTIVITIES)
                .activities;
        // A null or empty array gives back the empty list rather than null.
        if (activities == null || activities.length == 0) {
            return result;
        }
        for (int i = 0; i < activities.length; i++) {
            printActivityInfo(activities[i]);
        }

        result.addAll(Arrays.asList(activities));
        return result;
    }

    /**
     * Logs the whole ActivityInfo, then a second entry naming a few of its integer fields; a null
     * entry is skipped.
     */
    private void printActivityInfo(ActivityInfo activityInfo) {
        if (activityInfo == null) {
            return;
        }
        String name = activityInfo.name;
        int configChanges = activityInfo.configChanges;
        int launchMode = activityInfo.launchMode;
        int screenOrientation = activityInfo.screenOrientation;
        int windowSoftInputMode = activityInfo.softInputMode;
        Log.i(TAG, activityInfo.toString());

        StringBuilder s = new StringBuilder();
        s.append("activities:\n" + "name = " + name + "\n" +
                "configChanges = " + configChanges + "\n" +
                "launchMode = " + launchMode + "\n" +
                "screenOrientation = " + screenOrientation + "\n" +
                "windowSoftInputMode = " + windowSoftInputMode + "\n");
        Log.i(TAG, s.toString());
    }

    /**
     * 在AndroidMainfest中获取声明的ContentProvider的类名
     *
     * @return 获取在AndroidManifest注册了的ContentProvider的类名
     */
    public ArrayList<ProviderInfo> getManifestProviders() {
        ArrayList<ProviderInfo> result = new ArrayList<ProviderInfo>();
        ProviderInfo[] providers = getManifestPackageInfo(PackageManager.GET_PROVIDERS).providers;
        if (providers == null || providers.length == 0) {
            return result;
        }
        for (int i = 0; i < providers.length; i++) {
            Log.i(TAG, "providers:" + i + "=" + providers[i]);
        }
        result.addAll(Arrays.asList(providers));
        return result;
    }

    /**
     * 在AndroidMainfest中获取声明的Receiver的类名
     *
     * @return 获取在AndroidManifest注册了的Receiver的类名
     */
    public ArrayList<ActivityInfo> getManifestReceivers() {
        ArrayList<ActivityInfo> result = new ArrayList<ActivityInfo>();
        // Receivers come back as ActivityInfo entries, which is why this list uses the same
        // element type as the activity list.
        ActivityInfo[] receivers = getManifestPackageInfo(PackageManager.GET_RECEIVERS).receivers;
        if (receivers == null || receivers.length == 0) {
            return result;
        }
        for (int i = 0; i < receivers.length; i++) {
            Log.i(TAG, "receivers:" + i + "=" + receivers[i]);
        }
        result.addAll(Arrays.asList(receivers));
        return result;
    }

    /**
     * 在AndroidMainfest中获取声明的Service的类名
     *
     * @return 获取在AndroidManifest注册了的Service的类名
     */
    public ArrayList<ServiceInfo> getManifestServices() {
        ArrayList<ServiceInfo> result = new ArrayList<ServiceInfo>();
        // Services use their own ServiceInfo type; the logging and empty-list handling match the
        // other list methods.
        ServiceInfo[] services = getManifestPackageInfo(PackageManager.GET_SERVICES).services;
        if (services == null || services.length == 0) {
            return result;
        }
        for (int i = 0; i < services.length; i++) {
            Log.i(TAG, "services:" + i + "=" + services[i]);
        }
        result.addAll(Arrays.asList(services));
        return result;
    }
}
