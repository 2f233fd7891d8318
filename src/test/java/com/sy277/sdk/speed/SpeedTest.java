package com.sy277.sdk.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.speed.view.SpeedFloatView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SpeedTest extends SdkTest {
    @Test
    public void initAnswerStartsTheEngine() {
        initGame("1001");
        assertEquals("init true init success", results.get(0));
        assertTrue(YqSpeedHelper.hasInitOk);
    }

    @Test
    public void speedBallOpensTheMenu() throws Exception {
        View[] customized = new View[1];
        YqSpeedHelper.setDialogCustomUI(view -> customized[0] = view);
        initGame("1001");
        login("carol");
        View ball = balls(SpeedFloatView.class).get(0);
        tap(1);
        assertEquals(View.GONE, ball.getVisibility());
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertTrue(customized[0] != null);
        int reports = server.speedReports();

        click(menu, "yqsdk_id_speed_btn_plus");
        click(menu, "yqsdk_id_speed_btn_plus");
        click(menu, "yqsdk_id_speed_btn_play");
        assertEquals(3, YqSpeedHelper.mSpeed);
        assertTrue(YqSpeedHelper.mIsPlaying);
        await(() -> server.speedReports() == reports + 1);
        click(menu, "yqsdk_id_speed_btn_play");
        assertFalse(YqSpeedHelper.mIsPlaying);

        menu.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    @Test
    public void debugMenuStartsTheEngineAndShowsTheSpeedBall() {
        initGame("1002");
        assertFalse(YqSpeedHelper.hasInitOk);
        sdk.showDebugFloat();
        tap(1);
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu, "yqsdk_id_debug_cb_time");
        click(menu, "yqsdk_id_debug_btn_apply");
        assertTrue(YqSpeedHelper.hasInitOk);
        assertEquals(1, balls(SpeedFloatView.class).size());
    }
}
