package com.sy277.sdk.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.utils.SdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ApkChannelReaderTest extends SdkTest {
    /** An APK whose zip comment is the channel writer's: the JSON, then its length. */
    private void installApkWithChannel(String tgid) throws Exception {
        installApk("classes.dex", "{\"tgid\":\"" + tgid + "\"}", true);
    }

    /** An APK holding one 40 KB file; its zip comment is the JSON, with or without its length after it. */
    private void installApk(String file, String json, boolean withLength) throws Exception {
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry(file));
            zip.write(new byte[40000]);
            zip.closeEntry();
            zip.setComment(withLength ? json + (char) json.length() + (char) 0 : json);
        }
        activity.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void channelComesFromTheApk() throws Exception {
        installApkWithChannel("a123");
        SdkUtils.readApkComment(activity);
        await(() -> "a123".equals(SDKModel.getInstance().channel));
        assertEquals("a123", SDKModel.getInstance().oldChannel);
    }

    @Test
    public void aBareCommentIsFoundByTheBackwardScan() throws Exception {
        // the channel as the JSON alone, after a last file whose name ends in Chinese
        installApk("assets/音乐", "{\"tgid\":\"c789\"}", false);
        SdkUtils.readApkComment(activity);
        await(() -> "c789".equals(SDKModel.getInstance().oldChannel));
    }

    @Test
    public void appMetaDataOverridesTheChannel() throws Exception {
        installApkWithChannel("a123");
        Bundle metaData = new Bundle();
        metaData.putString("appTgid", "b456");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        SdkUtils.readApkComment(activity);
        await(() -> "b456".equals(SDKModel.getInstance().channel));
        assertEquals("a123", SDKModel.getInstance().oldChannel);
    }
}
