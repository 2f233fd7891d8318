package com.sy277.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.speed.view.SpeedFloatView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends SdkTest {
    @Test
    public void eachBallStartsApartAndOpensItsOwnPage() throws Exception {
        initGame("1001");
        login("carol");
        tap(2);
        Intent intent = nextStarted();
        assertEquals(ExitWebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(fetch(intent.getStringExtra("url")).contains("试玩: carol"));
        tap(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, balls(SpeedFloatView.class).get(0).getVisibility());

        // the game ball opens the user center
        tap(0);
        intent = nextStarted();
        assertEquals(H5WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("type", -1));
        assertTrue(fetch(intent.getStringExtra("url")).contains("用户: carol"));
        H5WebActivity center = openPage(H5WebActivity.class, intent);
        bridge(center).close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(center.isFinishing());
        sdk.hideGameFloat();
        assertEquals(2, sdk.isFloatShow());
    }

    @Test
    public void exitPageCanQuitTheGame() throws Exception {
        initGame("1001");
        sdk.exit(activity, 0);
        Intent intent = nextStarted();
        String url = intent.getStringExtra("url");
        assertEquals(Constant.REQUEST_URL + "/page/exit?gameid=1&tgid=" + SDKModel.getInstance().channel, url);
        assertTrue(fetch(url).contains("yqsdk.quit()"));
        assertTrue(bridge(openPage(ExitWebActivity.class, intent)) instanceof ExitWebActivity.ExitBridge);
    }
}
