/*
 * Drives the SDK's server-facing flows: initialisation, login, payment, trial page, role-data
 * upload and speed analytics, plus update and icon downloads. initSDKApi starts a background
 * emulator check and posts the init request; handleSDKInfo stores the returned config in SDKModel,
 * sets the init flag that every other public entry point checks first, then fires the init
 * callback on the UI thread and fetches the float-button icons. Login, pay and trial build web
 * URLs from that stored config and open them in web activities. Both APK and icon downloads report
 * back through the one mHandler, whose message codes drive the download dialog or the icon flags
 * on Yq277FloatView.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.db.UserToken;
import com.sy277.sdk.emulator.EmulatorCheckUtil;
import com.sy277.sdk.emulator.EmulatorMapCallback;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import com.sy277.sdk.model.CacheManager;
import com.sy277.sdk.model.GameDataParams;
import com.sy277.sdk.model.PayParams;
import com.sy277.sdk.model.SDKInfoBean;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.net.OkHttpHelper;
import com.squareup.picasso.Picasso;
import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.speed.bean.SpeedBean;
import com.sy277.sdk.ui.CircleTransform;
import com.sy277.sdk.ui.CommonDialog;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.NumberProgressView;
import com.sy277.sdk.ui.Yq277FloatView;
import com.sy277.sdk.utils.ApkUtils;
import com.sy277.sdk.utils.AppsUtils;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.NetworkUtils;
import com.sy277.sdk.utils.SPUtils;
import com.sy277.sdk.utils.SizeUtils;
import com.sy277.sdk.utils.ThreadUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function SDK初始化、登陆、拉起支付
 */
public class HttpCore extends Lifecycle {

    /*
     * @function 初始化
     * @note 返回true时代表初始化已完成
     * @param 无
     * @retval boolean 是否已完成初始化
     */
    public boolean checkInit(){
        // Reads the shared flag that handleSDKInfo sets only after a response with state "ok" and
        // a non-null data object.
        return SDKModel.getInstance().isInit();
    }
    /**
     * Entry point for initialisation; a second call after success returns early, so the init
     * request and emulator check run at most once per successful init.
     */
    void initSDKApi(){
        if(this.checkInit()){
            L.e("SDK已经初始化了");
            return;
        }
        // With no network nothing is sent and the init callback is not invoked, so the caller
        // receives no result at all.
        if(!NetworkUtils.isAvailable(sdkActivity)){
            L.e("网络不可用。");
            return;
        }

        // The emulator check runs on an IO thread and is not awaited, so the init request goes out
        // while it is still running.
        doEmulatorCheck();
        doInit();
    }

    private void doInit(){
        L.e("SDK VERSION : 20240131");
        String channel = SDKModel.getInstance().channel;
        String pf = SDKModel.getInstance().pf;
        // Sets a default platform tag that handleSDKInfo later replaces when the server returns a
        // non-empty user_share value.
        SDKModel.getInstance().setSdkPlatformTag("277sy");
        //发送网络请求
        TreeMap<String, String> m = new TreeMap<>();
        // The TreeMap keeps the keys in sorted order, so the key order handed to doPost is the
        // same on every call.
        m.put("client_type", "1");
        m.put("pf", pf);
        m.put("appid", SDKModel.getInstance().appID);
        m.put("tgid", channel);
        m.put("appkey", SDKModel.getInstance().appKey);
        OkHttpHelper.getInstance().doPost(Constant.INIT, m, new StringCallback() {
            @Override
            public void onResult(String response) {
                // An empty response is dropped without calling onInit, so the caller hears nothing
                // on that path either.
                if (!TextUtils.isEmpty(response)) {
                    handleSDKInfo(response);
                    CacheManager.getInstance().doAppInit();
                }
            }
        });
    }

    /**
     * Parses the init reply, and each path that reaches the callback reports on the UI thread. A
     * null data field, a state other than "ok" or a JSON error reports failure; only "ok" stores
     * the config and marks the SDK as initialised.
     */
    private void handleSDKInfo(String response) {
        L.d("response:" + response);
        try {
            JSONObject ret = new JSONObject(response);
            final String state = ret.optString("state");
            final String message = ret.optString("msg");
            // isNull is true both when the key is absent and when it holds JSON null, and either
            // case reports the server's msg as the failure text.
            if (ret.isNull("data")) {
                L.e("data = null");
                if (getCallback() != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCallback().onInit(false, message);
                        }
                    });
                }
                return;
            }
            // throws if "data" is not an object
            ret.getJSONObject("data");
            // A non-ok state with a data object falls to the else branch and reports the server
            // message without storing anything.
            if ("ok".equals(state)) {
                // The raw response is stored first, and getSDKInfo then reads the parsed bean back
                // from SDKModel.
                SDKModel.getInstance().setSDKInfo(response);
                SDKInfoBean sdkInfoBean = SDKModel.getInstance().getSDKInfo();
                //获取当前app版本信息
                AppsUtils.AppInfo appInfo = AppsUtils.getAppInfo(sdkActivity);
                int verCode = appInfo.getVersionCode();
                // For an app named Game with version name 1.2, the file name becomes
                // "Gamev1.2.apk".
                String verName = appInfo.getName() + "v" + appInfo.getVersionName() + ".apk";
                //新版本下载地址
                String down_url = sdkInfoBean.getDown_url();
                L.e("down_url:" + down_url);
                L.e("versionCode:" + verCode);
                L.e("Andsvscode:" + sdkInfoBean.getAndsvscode());
                // An update prompt appears only when the server's version code is strictly greater
                // than the installed one; the prompt is shown before init success is reported.
                if (sdkInfoBean.getAndsvscode() > verCode) {
                    showDownloadTipsDialog(sdkActivity, down_url, verName, "");
                }
                String userShare = sdkInfoBean.getUser_share();
                if (!TextUtils.isEmpty(userShare)) {
                    SDKModel.getInstance().setSdkPlatformTag(userShare);
                }
                // The flag is set before onInit(true) is posted, so a login call made inside the
                // callback passes checkInit.
                SDKModel.getInstance().setIsInit(true);

                Log.e("SY277",sdkInfoBean.getQuick_speed());
                // Speed settings are applied only on a non-debug device and only when quick_speed
                // is exactly "1". The three open flags from the config are passed to
                // YqSpeedHelper.
                if (!DeviceHelper.isDebugMachine() && sdkInfoBean.getQuick_speed().equals("1")) {
                    SpeedBean speedBean = new SpeedBean(
                            sdkInfoBean.isEngineOpen,
                            sdkInfoBean.isClockOpen,
                            sdkInfoBean.isTimeOpen
                    );
                    YqSpeedHelper.init(SY277SDK.getInstance().sdkActivity, speedBean);
                }

                // The icon downloads below start after the success callback is queued, so the
                // float view can be created before its custom icons exist.
                if (getCallback() != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCallback().onInit(true, "init success");
                        }
                    });
                }
                //下载各个位置的悬浮按钮图标
                downIcon(sdkInfoBean.getTrial_icon(), "trial.png", "trial");
                // Each slot, including the trial call just above, has a fixed cache file name and
                // a type tag; the file name's suffix is what mHandler later matches to set the
                // flag.
                downIcon(sdkInfoBean.getBuoy_iocn(), "float.png", "float");
                downIcon(sdkInfoBean.getBuoy_icon_left(), "fl.png", "fl");
                downIcon(sdkInfoBean.getBuoy_icon_right(), "fr.png", "fr");
                downIcon(sdkInfoBean.getBuoy_icon_top(), "ft.png", "ft");
                downIcon(sdkInfoBean.getBuoy_icon_bottom(), "fb.png", "fb");
            }else {
                // The return here sits inside the callback check and is the last statement of the
                // try either way, so both paths end the method.
                if (getCallback() != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCallback().onInit(false, message);
                        }
                    });
                    return;
                }
            }


        } catch (JSONException e) {
            // A JSON error, including the one getJSONObject raises when data is not an object, is
            // reported as a generic server-data failure.
            e.printStackTrace();
            if (getCallback() != null) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCallback().onInit(false, "服务器数据异常");
                    }
                });
            }
            L.e("JSONException:" + e.getMessage());
        }
    }

    /**
     * Picks either the cached icon or a fresh download for one float-button slot. An empty URL
     * clears that slot's flag. A cached file whose stored URL matches marks the slot as ready
     * right away; otherwise a download is started and mHandler sets the flag when it completes.
     */
    private void downIcon(String iconUrl,String shortName,String type) {
        if (TextUtils.isEmpty(iconUrl)) {
            if (type.equals("trial")) {
                Yq277FloatView.isUseIconFileTrial = false;
            }else if (type.equals("float")) {
                Yq277FloatView.isUseIconFileFloat = false;
            }else if (type.equals("fl")) {
                Yq277FloatView.isUseIconFileFloatLeft = false;
            }else if (type.equals("fr")) {
                Yq277FloatView.isUseIconFileFloatRight = false;
            }else if (type.equals("ft")) {
                Yq277FloatView.isUseIconFileFloatTop = false;
            }else if (type.equals("fb")) {
                Yq277FloatView.isUseIconFileFloatBottom = false;
            }
            return;
        }

        // Files sit in the app's external cache directory under the fixed short name, so a new URL
        // overwrites the same file.
        File iconFile = new File(sdkActivity.getExternalCacheDir(), shortName);

        // The preferences key is "277sy-icon" plus the type, e.g. "277sy-iconfl" for the left
        // icon, and it holds the URL the cached file came from.
        SPUtils spUtils = new SPUtils(sdkActivity, "277sy");

        if (iconFile.exists()) {
            String downLoadIconPath = spUtils.getString("277sy-icon" + type, "");
            // When the URL has changed, the file is downloaded again but the stored URL is not
            // rewritten in this branch.
            if (!iconUrl.equals(downLoadIconPath)) {
                OkHttpHelper.getInstance().download(iconUrl, mHandler,shortName);
            }else {
                if (type.equals("trial")) {
                    Yq277FloatView.isUseIconFileTrial = true;
                }else if (type.equals("float")) {
                    Yq277FloatView.isUseIconFileFloat = true;
                }else if (type.equals("fl")) {
                    Yq277FloatView.isUseIconFileFloatLeft = true;
                }else if (type.equals("fr")) {
                    Yq277FloatView.isUseIconFileFloatRight = true;
                }else if (type.equals("ft")) {
                    Yq277FloatView.isUseIconFileFloatTop = true;
                }else if (type.equals("fb")) {
                    Yq277FloatView.isUseIconFileFloatBottom = true;
                }
            }
        }else {
            // The URL is recorded before the download finishes, so it is stored even if that
            // download then fails.
            spUtils.putString("277sy-icon" + type, iconUrl);
            OkHttpHelper.getInstance().download(iconUrl, mHandler,shortName);
        }
    }

    /**
     * @function 登陆
     * @note 本函数是非阻塞执行，无论是否还未完成初始化，请在SDK的init回调中执行本函数；
     * @param Activity
     * @retval 无
     */
    public void login(final Activity activity) {
        // Unlike pay, this checks the network before the init flag and shows a toast; an
        // uninitialised SDK only writes a log entry.
        if (!NetworkUtils.isAvailable(activity)) {
            L.e("网络不可用。");
            Toast.makeText(activity, "网络不可用，请连接网络后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!this.checkInit()) {
            L.e("SDK还未初始化");
            return;
        }
        // Defaults to the plain login URL from the init config; the branches below may replace it
        // with one built by getCloudGameLoginUrl.
        String login_url = SDKModel.getInstance().getSDKInfo().getLogin_url();
        // In a cloud session with a received message, that message is appended raw after the fixed
        // isEmulator=0 and isCloudGame=1 parameters.
        if (CloudSdkHelper.isCloudGame && !TextUtils.isEmpty(CloudSdkHelper.receivedCloudMsg)) {
            String extras = "&isEmulator=0&isCloudGame=1&" + CloudSdkHelper.receivedCloudMsg;
            login_url = SDKModel.getInstance().getSDKInfo().getCloudGameLoginUrl(extras);
        }else {
            // A saved user token adds uid, token and the emulator flag. That flag reflects
            // whatever the background check has stored by the time login runs.
            UserToken ut = SDKModel.getInstance().ut;
            if (ut != null) {
                String extras2 = "&uid=" + ut.getUid() +
                        "&token=" + ut.getToken() +
                        "&isEmulator=" + (SDKModel.getInstance().isEmulator() ? "1" : "0") +
                        "&isCloudGame=0";
                login_url = SDKModel.getInstance().getSDKInfo().getCloudGameLoginUrl(extras2);
            }
        }
        L.e("login_url:" + login_url);
        // The page opens in H5WebActivity with mode 2; pay uses mode 1 for the same activity.
        H5WebActivity.goToWebActivity(activity, login_url, 2, null);
    }

    /**
     * Base64-decodes the input, then maps each byte b to 127 - b. A byte of 65 becomes 62, and 127
     * minus a byte gives back the original byte. The result is built with the platform default
     * charset.
     */
    public String decode(String key) {
        byte[] decoders = Base64.decode(key.getBytes());
        for(int i = 0; i < decoders.length; i++) {
            decoders[i] = (byte) (127 - decoders[i]);
        }
        return new String(decoders);
    }

    /**
     * @function 拉起支付
     * @note 当SDK还未初始化完成时，不会有任何反应
     * @param Activity,PayParams
     * @retval 无
     */
    public void pay(final Activity activity, PayParams params) {
        // Validation order: init flag, network, then required fields. The first failure shows a
        // toast and returns without a request.
        if (!this.checkInit()) {
            L.e("SDK还未初始化");
            return;
        }
        if (!NetworkUtils.isAvailable(activity)) {
            L.e("网络不可用。");
            Toast.makeText(activity, "网络不可用，请连接网络后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        String gameID = SDKModel.getInstance().gameID;
        String appID = SDKModel.getInstance().appID;
        // Unix time in seconds, e.g. 1700000000123 ms becomes "1700000000".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String username = params.getUsername();
        String token = params.getToken();
        String amount = String.valueOf(params.getAmount());
        String extendsinfo = params.getExtendsinfo();
        String servername = params.getServername();
        String role_id = params.getRole_id();
        String role_name = params.getRole_name();
        String product_name = params.getProduct_name();
        String out_trade_no = params.getOut_trade_no();

        // An empty extendsinfo is replaced with "1" instead of being rejected.
        if(TextUtils.isEmpty(extendsinfo)) {
            extendsinfo = "1";
        }
        if(TextUtils.isEmpty(servername)){
            L.e("servername必填");
            Toast.makeText(activity, "servername必填", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(username)){
            L.e("username必填");
            Toast.makeText(activity, "username必填", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(token)){
            L.e("token必填");
            Toast.makeText(activity, "token必填", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(product_name)){
            L.e("product_name必填");
            Toast.makeText(activity, "product_name必填", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(out_trade_no)){
            L.e("out_trade_no必填");
            Toast.makeText(activity, "out_trade_no必填", Toast.LENGTH_SHORT).show();
            return;
        }
        // The configured game ID and app ID are parsed as integers and must be at least 1.
        if(Integer.valueOf(gameID) < 1) {
            L.e("初始化gameid参数错误");
            Toast.makeText(activity, "初始化gameid参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if(Integer.valueOf(appID) < 1) {
            L.e("初始化pid参数错误");
            Toast.makeText(activity, "初始化pid参数错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // At least one of role_id and role_name is required; the other can be empty and is still
        // put into the map.
        if (TextUtils.isEmpty(role_id) && TextUtils.isEmpty(role_name)) {
            L.e("role_name 和 role_id 必填一个");
            Toast.makeText(activity, "支付失败-参数错误。", Toast.LENGTH_SHORT).show();
            return;
        }

        //发送网络请求
        TreeMap<String, String> m = new TreeMap<>();
        m.put("amount", amount);
        m.put("extendsinfo", extendsinfo);
        m.put("gameid", gameID);
        m.put("pid", appID);
        m.put("product_name", product_name);
        m.put("role_id", role_id);
        m.put("role_name", role_name);
        m.put("servername", servername);
        m.put("time", time);
        m.put("token", token);
        m.put("username", username);
        // oldtgid comes from SDKModel, not from PayParams.
        m.put("oldtgid", SDKModel.getInstance().oldChannel);
        m.put("out_trade_no", out_trade_no);

        String key = "YOUR_SIGN_KEY";
        //组装加密
        try {
            // Signs and encrypts the sorted parameters with encryptPayData. The result is
            // Base64-encoded again with the platform default charset so it can go in the URL.
            String data = OkHttpHelper.getInstance().encryptPayData(m, key);
            String base64_data = new String(Base64.encodeBase64(data.getBytes()));

            // Gets the AES key from the inherited getAESKey, encrypts it with the RSA public key,
            // and sends it Base64-encoded as access_token.
            String aes_key = getAESKey();
            String access_token = RSAUtil.encryptByPublic(aes_key, RSAEncrypt.pub);
            String base64_access_token = new String(Base64.encodeBase64(access_token.getBytes()));

            // Parameters are appended with "&", so the configured pay URL is expected to carry a
            // query string already.
            String payUrl = SDKModel.getInstance().getSDKInfo().getPay_url() +
                    "&data=" + base64_data +
                    "&access_token=" + base64_access_token +
                    "&wx_paytype=" + "h5";

            L.e("pay_url:" + payUrl);

            H5WebActivity.goToWebActivity(activity, payUrl, 1);

        } catch (Exception e) {
            e.printStackTrace();
            L.e("pay error :" + e.getMessage());
        }
    }


    /**
     * 打点
     */
    public void analytics(SPUtils utils, String key, long time, String gameRole) {
        // Reports one timing sample for the speed feature. The key is marked true in the given
        // preferences only when the server answers with state "ok".
        if (!this.checkInit()) {
            L.e("SDK还未初始化");
            return;
        }
        System.out.println("speed : utils analytics " + key + " " + time + " " + gameRole);
        String gameID = SDKModel.getInstance().gameID;
        //发送网络请求
        String times = String.valueOf(time/1000);
        TreeMap<String, String> m = new TreeMap<>();
        m.put("gameId", gameID);
        m.put("time",times);
        m.put("uid",gameRole);

        // Sent without a signature, unlike the init and role-data requests.
        OkHttpHelper.getInstance().doPostWithoutSign(Constant.ANALYTICS_SPEED, m, new StringCallback() {
            @Override
            public void onResult(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing state field defaults to "err", so a reply without one counts
                        // as a failure.
                        String state = jsonObject.optString("state","err");
                        if (state.equals("ok")) {
                            System.out.println("Speed上报成功");
                            utils.putBoolean(key,true);
                        }
                    }
                    System.out.println(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the system-property emulator check off the main thread and stores the result in
     * SDKModel. Any exception is swallowed, which leaves the stored flag unchanged.
     */
    private void doEmulatorCheck() {
        ThreadUtils.runOnIOThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sdkActivity != null) {
                        EmulatorCheckUtil checkUtil = EmulatorCheckUtil.getSingleInstance();
                        checkUtil.readSysProperty(sdkActivity, new EmulatorMapCallback() {
                            @Override
                            public void onResult(boolean isEmulator, TreeMap<String, String> map) {
                                SDKModel.getInstance().setEmulator(isEmulator);
                                Log.e("277sy","是否为模拟器 : "+isEmulator);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Built on first use and reused afterwards, so later calls show the same dialog.
     */
    private CommonDialog commonDialog;
    CommonDialog downloadDialog;
    /**
     * The update prompt can be neither cancelled nor dismissed by an outside touch. Its only
     * handler starts the download.
     */
    public void showDownloadTipsDialog(final Context mContext, final String down_url, final String verName,String apkIcon) {
        if (commonDialog == null) {
            commonDialog = new CommonDialog(mContext,
                    LayoutInflater.from(mContext).inflate(
                            MResource.getResourceId(mContext, "layout", "yqsdk_layout_dialog_download_tips"), null),
                    SizeUtils.dp2px(mContext, 320.0F),
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.setCancelable(false);
            View tvUpdate = commonDialog.findViewById(
                    MResource.getResourceId(mContext, "id", "tvUpdate")
            );
            // The listener captures the arguments from the first call, since the dialog and
            // listener are created only once.
            tvUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileDownload(mContext, down_url, verName,apkIcon);
                }
            });
        }
        commonDialog.show();
    }

    /**
     * Starts an APK download. The name is normalised to end in ".apk", the name is stored for the
     * completion handler, and the progress dialog is built on mHandler's thread.
     */
    public void fileDownload(Context mContext, final String urlPath, String filename,String apkIcon) {
        // e.g. "Gamev1.2" becomes "Gamev1.2.apk", while "Gamev1.2.apk" is left unchanged.
        if (!filename.endsWith(".apk")) {
            filename = filename + ".apk";
        }
        if (TextUtils.isEmpty(urlPath)) {
            return;
        }
        // mHandler reads this field on completion to find the APK under the cache manager's APK
        // directory.
        this.filename = filename;
        final String finalFilename = filename;
        // The dialog is posted before the download starts, so it is queued to be created before
        // progress messages arrive.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The ".apk" suffix is removed, so the dialog shows "Gamev1.2".
                initDownloadDialog(mContext, urlPath, finalFilename.replace(".apk", ""),apkIcon);
            }
        });
        OkHttpHelper.getInstance().download(urlPath, mHandler,filename);
    }
    /**
     * filesize is written from message 0; currentsize is not updated by the code here.
     */
    int filesize = 0;
    int currentsize = 0;
    String filename = "";
    ImageView ivIcon;
    Button btnCancel;
    TextView tvName;
    Button btnConfirm;
    ProgressBar progressBar;
    NumberProgressView tvProgress;
    /**
     * Receives download events on the looper of the thread that created this object. Code 0
     * carries the total size in arg1, 1 carries progress (treated as a percentage), and 2 signals
     * completion with the file path under "icon". Any other code dismisses the download dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                filesize = msg.arg1;
            } else if (msg.what == 1) {
                int arg1 = msg.arg1;
                if (downloadDialog != null) {
                    // The bar's maximum is set to 100, so arg1 is used directly as a percentage.
                    progressBar.setMax(100);
                    progressBar.setProgress(arg1);
                    tvProgress.setProgress(arg1);
                }
            } else if (msg.what == 2) {
                Bundle b = msg.getData();
                String iconFilePath = b.getString("icon");
                // A non-null downloadDialog is taken to mean an APK download is running, and
                // completion installs the APK; otherwise the file is treated as an icon.
                if (downloadDialog != null) {
                    String basePkgDir = CacheManager.getInstance().getApkDir().getPath();
                    File apkFile = new File(basePkgDir, filename);
                    ApkUtils.install(sdkActivity, apkFile);
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }else {
                    // Matches on the file-name suffix that downIcon chose, for example a path
                    // ending in "fr.png" sets the right-edge flag.
                    if (iconFilePath.endsWith("trial.png")) {
                        Yq277FloatView.isUseIconFileTrial = true;
                    }else if (iconFilePath.endsWith("float.png")) {
                        Yq277FloatView.isUseIconFileFloat = true;
                    }else if (iconFilePath.endsWith("fl.png")) {
                        Yq277FloatView.isUseIconFileFloatLeft = true;
                    }else if (iconFilePath.endsWith("fr.png")) {
                        Yq277FloatView.isUseIconFileFloatRight = true;
                    }else if (iconFilePath.endsWith("ft.png")) {
                        Yq277FloatView.isUseIconFileFloatTop = true;
                    }else if (iconFilePath.endsWith("fb.png")) {
                        Yq277FloatView.isUseIconFileFloatBottom = true;
                    }

                }
            } else {
                // Codes other than 0, 1 and 2 close the dialog without installing anything.
                if (downloadDialog != null) {
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Inflates the download layout, fills in the icon and title, wires the buttons and shows the
     * dialog. It is stored in downloadDialog, which mHandler uses to update progress and to
     * dismiss it.
     */
    private void initDownloadDialog(Context mContext, String urlPath, String filename,String apkIcon) {

        View view = LayoutInflater.from(mContext).inflate(MResource.getResourceId(mContext, "layout", "yqsdk_layout_download"), null);

        ivIcon = view.findViewById(MResource.getResourceId(mContext, "id", "ivIcon"));
        btnCancel = view.findViewById(MResource.getResourceId(mContext, "id", "btnCancel"));
        tvName = view.findViewById(MResource.getResourceId(mContext, "id", "tvName"));
        btnConfirm = view.findViewById(MResource.getResourceId(mContext, "id", "btnDownload"));
        progressBar = view.findViewById(MResource.getResourceId(mContext, "id", "progress_bar"));
        tvProgress = view.findViewById(MResource.getResourceId(mContext, "id", "tv_progress"));
        // With no icon URL, which is the case for the init update prompt, the installed app's own
        // icon and name are shown instead of the file name.
        if (apkIcon == null || apkIcon.isEmpty()) {
            AppsUtils.AppInfo appInfo = AppsUtils.getAppInfo(mContext);
            ivIcon.setImageDrawable(appInfo.getIcon());
            tvName.setText(appInfo.getName());
        }else {
            // A remote icon is loaded with Picasso and cropped to a circle.
            Picasso picasso = new Picasso.Builder(sdkActivity).build();
            picasso.load(apkIcon).transform(new CircleTransform()).into(ivIcon);
            tvName.setText(filename);
        }

        downloadDialog = new CommonDialog(mContext, view, SizeUtils.dp2px(mContext, 320.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Cancelling a forced update, one with no icon URL, kills the app process after closing
        // the dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadDialog != null) {
                    if (downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
                if (apkIcon == null || apkIcon.isEmpty()) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        // The confirm button only closes the dialog; the download itself keeps running.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog.dismiss();
            }
        });
        // The dialog can close only through its buttons or through mHandler.
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
    }


    /**
     * Defaults to URL-encoding the values.
     */
    protected String mapAndString(Map<String, String> map) {
        return mapAndString(map, true);
    }

    /**
     * Joins the entries as key=value pairs separated by "&", in the map's iteration order. For
     * example, a TreeMap of b="x y" and a="1" gives "a=1&b=x+y" when encoded.
     */
    protected String mapAndString(Map<String, String> map, boolean encode) {
        String result = "";
        for (String key : map.keySet()) {
            String value = "";
            if (encode) {
                try {
                    // If the encoding call throws, the value stays empty and the key is still
                    // written as "key=".
                    value = URLEncoder.encode(map.get(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                value = map.get(key);
            }
            result += key + "=" + value + "&";
        }
        // Removes the trailing "&" left by the loop.
        return result.substring(0, result.length() - 1);
    }

    /**
     * @function 试玩页面
     * @note 当SDK还未初始化完成时，不会有任何反应
     * @param Activity
     * @retval 无
     */
    public void goToTrialPage(final Activity activity) {
        // Needs both init and a logged-in user. A missing user only writes a log entry and opens
        // nothing.
        if (!this.checkInit()) {
            L.e("SDK还未初始化");
            return;
        }
        SDKUserInfoBean userInfo = SDKModel.getInstance().getUserInfo();
        if (userInfo == null) {
            L.e("您还未登录！");
            return;
        }

        String token = userInfo.getToken();
        String username = userInfo.getUsername();
        String gameID = SDKModel.getInstance().gameID;
        String key = "YOUR_SIGN_KEY";
        // Built like pay but uses encryptData rather than encryptPayData, and it has fewer
        // parameters.
        String time = "" + System.currentTimeMillis() / 1000;
        //发送网络请求
        TreeMap<String, String> map = new TreeMap<>();
        map.put("token", token);
        map.put("time", time);
        map.put("username", username);
        map.put("gameid", gameID);

        try {
            L.e("json-->" + new JSONObject(map));
            String data = OkHttpHelper.getInstance().encryptData(map, key);
            String base64_data = new String(Base64.encodeBase64(data.getBytes()));

            String aes_key = getAESKey();
            String access_token = RSAUtil.encryptByPublic(aes_key, RSAEncrypt.pub);
            String base64_access_token = new String(Base64.encodeBase64(access_token.getBytes()));

            // The trial path is joined to the base request URL and starts its own query with "?".
            String trialUrl = Constant.REQUEST_URL + SDKModel.getInstance().getSDKInfo().getTrialUrl() +
                    "?data=" + base64_data +
                    "&access_token=" + base64_access_token;

            L.e("usercenter_url:" + trialUrl);

            // The trial page opens in ExitWebActivity, not in H5WebActivity.
            ExitWebActivity.goToWebActivity(activity, trialUrl, 0);

        } catch (Exception e) {
            e.printStackTrace();
            L.e("floatButton error :" + e.getMessage());
        }
    }

    /*
     * @function 角色信息上报
     * @note 当SDK还未初始化完成时，不会有任何反应
     * @param GameDataParams
     * @retval 无
     */
    public void reFreshGameData(Activity activity,GameDataParams params) {
        // Uploads role data after three guards: the init flag, a non-null params and
        // params.checkGameData(). Any failed guard returns without sending.
        if (!this.checkInit()) {
            L.e("您还没有初始化。");
            return;
        }
        if (params == null) {
            return;
        }
        if(!params.checkGameData()) {
            return ;
        }
        L.e(params.toString());
        String gameID = SDKModel.getInstance().gameID;
        String appID = SDKModel.getInstance().appID;
        String username = params.getUsername();
        String token = params.getToken();
        // Numeric fields are turned into strings with String.valueOf before they go into the
        // sorted map.
        String game_level = String.valueOf(params.getGame_level());
        String serverID = String.valueOf(params.getServerid());
        String op = String.valueOf(params.getOp());
        String serverName = params.getServername();
        String roleID = String.valueOf(params.getRole_id());
        String roleName = params.getRole_name();

        //发送网络请求
        TreeMap<String, String> m = new TreeMap<>();

        // Uses the signed doPost like init, with client_type fixed at "1".
        m.put("client_type", "1");
        m.put("gameid", gameID);
        m.put("game_level", game_level);
        m.put("op", op);
        m.put("pid", appID);
        m.put("role_id", roleID);
        m.put("role_name", roleName);
        m.put("servername", serverName);
        m.put("serverid", serverID);
        m.put("token", token);
        m.put("username", username);
        OkHttpHelper.getInstance().doPost(Constant.REFRESH_GAME_DATA, m, new StringCallback() {
            @Override
            public void onResult(String response) {
                // Only parse errors are caught and printed; nothing is reported to the game.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // the result is read but not acted on
                        JSONObject o = new JSONObject(response);
                        o.optString("state");
                        o.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
