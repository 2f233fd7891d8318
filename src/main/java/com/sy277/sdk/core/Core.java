/*
 * Drives SDK setup and the in-game floating views. init starts a host lookup and, after checking
 * its arguments, stores the ids in SDKModel. initSDKApi runs once both the lookup callback and a
 * valid init have happened, started by whichever of the two comes second. onLogin shows the game
 * float, plus the debug, speed and trial floats as the device and the SDKModel server info allow;
 * each float is added over the activity's decor view and reused. goToUserCenter and exit open web
 * pages whose URLs come from SDKModel info, and the user center page gets encrypted login data.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.net.HostHelper;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.speed.view.SpeedDebugFloatView;
import com.sy277.sdk.speed.view.SpeedDebugMenu;
import com.sy277.sdk.speed.view.SpeedFloatView;
import com.sy277.sdk.speed.view.SpeedFloatingMenu;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.NetworkUtils;
import com.sy277.sdk.utils.SdkUtils;
import com.sy277.sdk.utils.ThreadUtils;

import java.util.TreeMap;

import org.json.JSONObject;

public class Core extends HttpCore {
    /**
     * Set once the host lookup reports back; together with initReady it forms a two-part gate for
     * initSDKApi.
     */
    private boolean isDomainInit;
    private boolean initReady = false;
    /**
     * If init has already stored valid ids, the lookup result starts initSDKApi on the IO thread.
     * Otherwise init starts it later, when it sees isDomainInit.
     */
    private final HostHelper.HostCallBack hostCallBack = new HostHelper.HostCallBack() {
        @Override
        public void onResult() {
            isDomainInit = true;
            if (initReady) {
                ThreadUtils.runOnIOThread(new Runnable() {
                    @Override
                    public void run() {
                        initSDKApi();
                    }
                });
            }
        }
    };
    public static final int GENERATION = 2;
    public static final String VERSION_NAME = "5.0";

    public void init(Activity activity, String appID, String gameID, String appKey) {
        // The host lookup starts before any argument is checked, so it runs even when init then
        // rejects the arguments.
        new HostHelper().startTurn(hostCallBack);
        if (activity == null) {
            if (getCallback() != null)
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onInit(false, "参数错误：参数不能为null");
                    }
                });
            return;
        }
        if (!isActivityReady)
            onActivityCreated(activity);
        sdkActivity = activity;
        SdkUtils.readApkComment(sdkActivity);
        // Each empty id, like a null activity, reports onInit(false, ...) on the UI thread when a
        // callback is set. It then returns before anything is stored, so initReady stays false and
        // initSDKApi is not started.
        if (TextUtils.isEmpty(appID)) {
            if (getCallback() != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        if (TextUtils.isEmpty(gameID)) {
            if (getCallback() != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            if (getCallback() != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onInit(false, "参数错误：参数不能为null");
                    }
                });
            }
            return;
        }
        SDKModel.getInstance().appID = appID;
        SDKModel.getInstance().gameID = gameID;
        SDKModel.getInstance().appKey = appKey;
        // Set only after all three ids are stored, because the host callback may start initSDKApi
        // as soon as this is true.
        initReady = true;
        // When the lookup has already finished, initSDKApi runs here on the calling thread.
        if (isDomainInit) {
            L.d(Constant.REQUEST_URL);
            L.d(Constant.REQUEST_DOMAIN);
            initSDKApi();
        }
        //进行流程判断
        SySDKAuthHelper.get().readyAuth(activity);
    }

    private SpeedDebugMenu mDebugMenu;

    /**
     * Builds the debug float once, full size over the decor view when that view is a FrameLayout.
     * A click hides the float and shows a menu that is made on the first click and reused, and the
     * menu's callback shows the float again. Later calls only make the float visible.
     */
    public void showDebugFloat() {
        if (mDebugFloatView == null) {
            mDebugFloatView = new SpeedDebugFloatView(sdkActivity, null);
            if (sdkActivity != null) {
                View group = sdkActivity.getWindow().getDecorView();
                if (group != null && group instanceof FrameLayout) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    ((FrameLayout) group).addView(mDebugFloatView, params);
                    mDebugFloatView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mDebugMenu == null) {
                                mDebugMenu = new SpeedDebugMenu(sdkActivity, dialog -> {
                                    if (mDebugFloatView != null) {
                                        mDebugFloatView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            if (mDebugFloatView != null) {
                                mDebugFloatView.setVisibility(View.GONE);
                            }
                            mDebugMenu.show();
                        }
                    });
                }
            }
        }
        if (mDebugFloatView != null) {
            mDebugFloatView.setVisibility(View.VISIBLE);
        }
    }

    private SpeedFloatingMenu mFloatingMenu;

    /**
     * Same pattern as showDebugFloat, with the speed float and SpeedFloatingMenu.
     */
    public void showSpeedFloat() {
        if (mSpeedFloatView == null) {
            mSpeedFloatView = new SpeedFloatView(sdkActivity, null);
            if (sdkActivity != null) {
                View group = sdkActivity.getWindow().getDecorView();
                if (group != null && group instanceof FrameLayout) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    ((FrameLayout) group).addView(mSpeedFloatView, params);
                    mSpeedFloatView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mFloatingMenu == null) {
                                mFloatingMenu = new SpeedFloatingMenu(sdkActivity, dialog -> {
                                    if (mSpeedFloatView != null) {
                                        mSpeedFloatView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            if (mSpeedFloatView != null) {
                                mSpeedFloatView.setVisibility(View.GONE);
                            }
                            mFloatingMenu.show();
                        }
                    });
                }
            }
        }
        if (mSpeedFloatView != null) {
            mSpeedFloatView.setVisibility(View.VISIBLE);
        }
    }

    private Yq277FloatView mGameFloatView = null;
    private Yq277FloatView mTrialFloatView = null;
    private SpeedFloatView mSpeedFloatView = null;
    private SpeedDebugFloatView mDebugFloatView = null;

    /**
     * Creates nothing while the static Yq277FloatView.isAddGameFloat is set, so the method then
     * has no effect. Otherwise the view is made once, and a click opens the user center.
     */
    public void showGameFloat() {
        if (mGameFloatView == null) {
            if (!Yq277FloatView.isAddGameFloat) {
                mGameFloatView = new Yq277FloatView(sdkActivity, null, true);//游戏悬浮窗
                if (sdkActivity != null) {
                    View group = sdkActivity.getWindow().getDecorView();
                    if (group != null && group instanceof FrameLayout) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        ((FrameLayout) group).addView(mGameFloatView, params);
                        mGameFloatView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //打开Sdk中心
                                SY277SDK.getInstance().goToUserCenter(sdkActivity);
                            }
                        });
                    }
                }
            }
        }
        if (mGameFloatView != null) {
            mGameFloatView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Like showGameFloat, but guarded by isAddTrialFloat. A click opens the trial page, and the
     * method does not set visibility itself.
     */
    private void showTrialFloat() {
        if (mTrialFloatView == null) {
            if (!Yq277FloatView.isAddTrialFloat) {
                mTrialFloatView = new Yq277FloatView(sdkActivity, null, false);//试玩平台悬浮窗
                if (sdkActivity != null) {
                    View group = sdkActivity.getWindow().getDecorView();
                    if (group != null && group instanceof FrameLayout) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        ((FrameLayout) group).addView(mTrialFloatView, params);
                        mTrialFloatView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                SY277SDK.getInstance().goToTrialPage(sdkActivity);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Only hides the view; it stays attached, and showGameFloat makes the same view visible again.
     */
    public void hideGameFloat() {
        if (mGameFloatView != null)
            mGameFloatView.setVisibility(View.GONE);
    }

    /**
     * Logs and returns when checkInit fails or no user info exists.
     */
    public void goToUserCenter(Context context) {
        if (!checkInit()) {
            L.e("SDK还未初始化");
            return;
        }
        SDKUserInfoBean model = SDKModel.getInstance().getUserInfo();
        if (model == null) {
            L.e("您还未登录！");
            return;
        }
        String token = model.getToken();
        String username = model.getUsername();
        String gameid = SDKModel.getInstance().getSDKInfo().getGameid();
        // Seconds since the epoch, as a decimal string.
        String time = "" + System.currentTimeMillis() / 1000;
        // TreeMap keeps the keys sorted: gameid, time, token, username.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("time", time);
        map.put("username", username);
        map.put("gameid", gameid);
        String encrypt_data;
        try {
            encrypt_data = OkHttpHelper.getInstance().encryptData(map, "YOUR_APP_SECRET");

            encrypt_data = new String(Base64.encodeBase64(encrypt_data.getBytes()));

            // 加密方式
            String encrypt_access_token = RSAUtil.encryptByPublic(getAESKey(), RSAEncrypt.pub);
            // The RSA-encrypted AES key from getAESKey is Base64-encoded from its string bytes, as
            // the data was.
            encrypt_access_token = new String(Base64.encodeBase64(encrypt_access_token.getBytes()));

            // Parameters are appended with '&' only, so buoy_url must already carry a query
            // string. Any failure in the encryption or URL steps is caught and logged, and then no
            // page opens.
            String usercenter_url = SDKModel.getInstance().getSDKInfo().getBuoy_url() + "&" + "data=" + encrypt_data + "&" + "access_token=" + encrypt_access_token;
            L.e("usercenter_url:" + usercenter_url);
            H5WebActivity.goToWebActivity(context, usercenter_url, 0);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("floatButton error :" + e.getMessage());
        }
    }

    @Override
    public void onLogin() {
        isPause = false;
        showGameFloat();
        if (DeviceHelper.isDebugMachine()) {
            showDebugFloat();
        }
        // The speed float needs both YqSpeedHelper.hasInitOk and quick_speed equal to "1". The
        // trial float needs isTrial 1 and a non-empty trial URL.
        if (YqSpeedHelper.hasInitOk) {
            if (SDKModel.getInstance().getSDKInfo().getQuick_speed().equals("1")) {
                showSpeedFloat();
            }
        }
        if (SDKModel.getInstance().getSDKInfo().getIsTrial() == 1) {
            String trialUrl = SDKModel.getInstance().getSDKInfo().getTrialUrl();
            if (!TextUtils.isEmpty(trialUrl)) {
                showTrialFloat();
            }
        }
        getUserCertification();
    }

    /**
     * Returns 1 when the game float exists and is visible, otherwise 2, including when it was
     * never created.
     */
    public int isFloatShow() {
        if (mGameFloatView != null) {
            if (mGameFloatView.getVisibility() == View.VISIBLE) {
                return 1;
            }
        }
        return 2;
    }


    public void exit(final Activity activity, int type) {
        // Without network, the activity is finished and this process is killed by its own pid
        // instead of loading the exit page.
        if (!NetworkUtils.isAvailable(activity)) {
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // checkInit is tested only after the network check, so an uninitialised SDK that is
        // offline still exits.
        if (!checkInit()) {
            L.e("SDK还未初始化");
            return;
        }
        String tgid = SDKModel.getInstance().channel;
        String gid = SDKModel.getInstance().gameID;
        // Example: close_url <close_url>, gameID 12 and channel abc give
        // <close_url>?gameid=12&tgid=abc, which is opened with the given type.
        String target_url = SDKModel.getInstance().getSDKInfo().getClose_url() + "?" + "gameid=" + gid
                + "&tgid=" + tgid;
        L.e("exit_url:" + target_url);
        ExitWebActivity.goToWebActivity(activity, target_url, type);
    }


}
