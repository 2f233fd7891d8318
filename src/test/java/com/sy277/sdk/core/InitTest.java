package com.sy277.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.sdk.utils.MResource;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InitTest extends SdkTest {
    @Test
    public void initSucceedsAndDownloadsTheIcons() {
        assertFalse(sdk.checkInit());
        initGame("1001");
        assertEquals("[init true init success]", results.toString());
        assertTrue(sdk.checkInit());
        assertEquals("127.0.0.1", Constant.REQUEST_DOMAIN);
        await(() -> Yq277FloatView.isUseIconFileFloat && Yq277FloatView.isUseIconFileTrial);
        assertTrue(new File(activity.getExternalCacheDir(), "float.png").length() > 0);
        assertFalse(Yq277FloatView.isUseIconFileFloatTop);
    }

    @Test
    public void initFailsWithTheServersMessageOrTheArgumentError() {
        sdk.init(activity, "9999", "1", "demo-key-1001");
        await(() -> !results.isEmpty());
        sdk.init(activity, "1001", "1", "");
        // the argument error comes at once, and the host check still retries the first app's init
        await(() -> results.size() == 3);
        assertEquals("[init false unknown app, init false 参数错误：参数不能为null, init false unknown app]", results.toString());
        assertFalse(sdk.checkInit());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        initGame("1002");
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.findViewById(MResource.getResourceId(activity, "id", "tvUpdate")).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/update.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }
}
