package com.sy277.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SY277Callback;
import com.sy277.sdk.channel.ApkChannelReader;
import com.sy277.sdk.core.CloudSdkHelper;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.MResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PlatformServer;

/**
 * Runs the SDK as a game does, against the platform server stand-in, with a fresh SDK per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected static PlatformServer server;
    protected Application app;
    protected Activity activity;
    protected SY277SDK sdk;
    /** What the SDK handed the game's SY277Callback, e.g. "init true init success". */
    protected final List<String> results = new CopyOnWriteArrayList<>();
    private boolean signedIn;

    @BeforeClass
    public static void startServer() throws IOException {
        server = PlatformServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpSdk() throws Exception {
        signedIn = false;
        results.clear();
        setStatic(SY277SDK.class, "instance", null);
        setStatic(SDKModel.class, "instance", null);
        setStatic(CloudSdkHelper.class, "receivedCloudMsg", "");
        setStatic(ApkChannelReader.class, "comment", "");
        CloudSdkHelper.isCloudGame = false;
        YqSpeedHelper.hasInitOk = false;
        YqSpeedHelper.mSpeed = 1;
        YqSpeedHelper.mIsPlaying = false;
        YqSpeedHelper.setDialogCustomUI(null);
        Yq277FloatView.isAddGameFloat = Yq277FloatView.isAddTrialFloat = false;
        Yq277FloatView.isUseIconFileFloat = Yq277FloatView.isUseIconFileTrial = false;
        DeviceHelper.mANDROIDID = DeviceHelper.mOAID = DeviceHelper.mGUID = "";
        Constant.REQUEST_URL = server.url();
        Constant.REQUEST_DOMAIN = "";
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SY277SDK.getInstance();
        sdk.registerCallback(new SY277Callback() {
            @Override
            public void onInit(boolean isSuccess, String msg) {
                results.add("init " + isSuccess + " " + msg);
            }

            @Override
            public void onLoginSuccess(String username, String token) {
                results.add("login " + username + " " + token);
            }
        });
    }

    @After
    public void stopTimer() throws Exception {
        // a sign-in's certification answer starts the timer: let it arrive before stopping it
        if (signedIn) {
            await(() -> (boolean) lifecycleField("isTimerStarted"));
        }
        ((Timer) lifecycleField("timer")).cancel();
    }

    private Object lifecycleField(String name) {
        try {
            Field field = Class.forName("com.sy277.sdk.core.Lifecycle").getDeclaredField(name);
            field.setAccessible(true);
            return field.get(sdk);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, as the game's main thread would. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** The game's start: lifecycle, then init of the stand-in server's game with this app id. */
    protected void initGame(String appId) {
        sdk.onApplicationCreated(app);
        sdk.onActivityCreated(activity);
        sdk.init(activity, appId, appId.equals("1001") ? "1" : "2", "demo-key-" + appId);
        await(() -> !results.isEmpty());
        shadowOf(app).clearNextStartedActivities();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the page the intent starts and returns it. */
    protected static <T extends H5WebActivity> T openPage(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static WebView webView(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the page's JavaScript would call: the SDK's interface "yqsdk". */
    protected static H5WebActivity.JsBridge bridge(Activity page) {
        return (H5WebActivity.JsBridge) shadowOf(webView(page)).getJavascriptInterface("yqsdk");
    }

    /** The browser's part: fetches the URL the page loaded. */
    protected static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The balls of this kind that the SDK added to the game's window, in the order it added them. */
    protected List<View> balls(Class<? extends View> cls) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        List<View> balls = new ArrayList<>();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass() == cls) {
                balls.add(decor.getChildAt(i));
            }
        }
        return balls;
    }

    /**
     * Taps the game's window where a ball starts: at the right edge, a quarter down and then a ball and
     * a half lower for each slot (0 the game ball, 1 the speed or debug ball, 2 the trial ball).
     */
    protected void tap(int slot) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density + 0.5f);
        float x = window.getWidth() - size / 4f;
        float y = window.getHeight() / 4 + slot * size * 3 / 2 + size / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected void click(Dialog dialog, String id) {
        dialog.findViewById(MResource.getResourceId(activity, "id", id)).performClick();
    }

    /** The cloud client's encoding of the credentials it hands the SDK, which SY277SDK.decode reverses. */
    protected static String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (127 - bytes[i]);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /** Signs in through the login page, choosing the user as the player would. */
    protected H5WebActivity login(String username) throws IOException {
        sdk.login(activity);
        H5WebActivity page = openPage(H5WebActivity.class, nextStarted());
        String html = fetch(shadowOf(webView(page)).getLastLoadedUrl());
        Matcher user = Pattern.compile("data-user='(\\{[^']*\"username\":\"" + username + "\"[^']*)'").matcher(html);
        if (!user.find()) {
            fail("no " + username + " on the login page");
        }
        bridge(page).login(user.group(1));
        signedIn = true;
        await(() -> SDKModel.getInstance().getUserInfo() != null);
        return page;
    }
}
