package com.sy277.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.sy277.sdk.SdkTest;
import com.sy277.sdk.api.Constant;
import com.sy277.sdk.utils.MResource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AntiAddictionTest extends SdkTest {
    private final List<String> times = new CopyOnWriteArrayList<>();

    /** Signs the user in with a game-time callback registered. */
    private void signIn(String username) throws Exception {
        // Each report becomes a string, e.g. onUserIdCardType(0) gives "type 0", so tests can use
        // contains regardless of order.
        sdk.registerGameTimeCallback(new SY277GameTimeCallback() {
            @Override
            public void onUserIdCardType(int type) {
                times.add("type " + type);
            }

            @Override
            public void onSend(boolean isSuccess) {
                times.add("send " + isSuccess);
            }

            @Override
            public void onTimeUpdate(int onlineTime) {
                times.add("time " + onlineTime);
            }
        });
        initGame("1001");
        // initGame clears earlier started activities first, so login's nextStarted gets the login
        // page.
        login(username);
    }

    private Dialog limitDialog() {
        // The dialog appears only after the certification answer arrives, so the main looper is
        // run until one is showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private CharSequence content(Dialog dialog) {
        return ((TextView) dialog.findViewById(MResource.getResourceId(activity, "id", "yqTvContent"))).getText();
    }

    @Test
    public void guestOverTheLimitIsSentToCertificationAndFreedOnResume() throws Exception {
        signIn("alice");
        Dialog dialog = limitDialog();
        assertTrue(times.contains("type 0"));
        await(() -> times.contains("time 5"));
        // the words after the first full stop are coloured
        Spanned content = (Spanned) content(dialog);
        // For "A。B" the index of 。 is 1, so the first span must start at 2.
        assertEquals(content.toString().indexOf("。") + 1, content.getSpanStart(content.getSpans(0, content.length(), Object.class)[0]));

        click(dialog, "yqTvCertification");
        Intent page = nextStarted();
        assertTrue(page.getStringExtra("url").startsWith(Constant.REQUEST_URL + Constant.CERTIFICATION_PAGE + "?data="));
        assertTrue(fetch(page.getStringExtra("url")).contains("认证成功"));
        // After resume, the dialog closing and a "type 2" report show the new certification was
        // fetched.
        sdk.resume(activity);
        await(() -> !dialog.isShowing());
        assertTrue(times.contains("type 2"));
    }

    @Test
    public void minorOverTheLimitCanOnlyExit() throws Exception {
        signIn("bob");
        Dialog dialog = limitDialog();
        assertTrue(content(dialog).toString().startsWith("您的游客体验时间已用完"));
        assertNull(dialog.findViewById(MResource.getResourceId(activity, "id", "yqTvCertification")));
    }

    @Test
    public void limitedHoursShowTheSecondDescription() throws Exception {
        signIn("dave");
        Dialog dialog = limitDialog();
        assertEquals("当前为限制游戏时段，请合理安排游戏时间", content(dialog).toString());
    }

    @Test
    public void onlineTimeReachesTheServer() throws Exception {
        signIn("carol");
        // The server keeps this per username; onlineTime reads back the 300 seconds sent.
        sdk.updateUserGameTime(300);
        await(() -> times.contains("send true"));
        assertEquals(300, server.onlineTime("carol"));
        // A success must not be followed or preceded by a failure report for the same update.
        assertFalse(times.contains("send false"));
    }
}
