package com.sy277.sdk.utils;

import android.app.Activity;

import com.sy277.sdk.channel.ApkChannelReader;

public class SdkUtils {
    /**
     * Reads the channel from the APK, with the override the app's manifest gives as the
     * application meta-data "appTgid".
     */
    public static void readApkComment(Activity activity) {
        String appTgid = new ManifestHelper(activity).getMetaDataFromApplicationManifest("appTgid");
        ApkChannelReader.read(activity, appTgid == null ? "" : appTgid);
    }
}
