/*
 * Runs the SDK's host-app lifecycle hooks and a play-time limit for the logged-in user.
 * onApplicationCreated and onActivityCreated do one-time setup, and the dialogs and the
 * certification page open on the activity last passed to onActivityCreated. getUserCertification
 * loads the user's ID-check type, time limit and blocked hour range into SDKModel, then starts one
 * shared 5-second timer. Each timer tick adds play time and opens a blocking certify, minor or
 * time-range dialog when a limit is hit. Every 120 counted seconds it reports the total through
 * updateUserGameTime. onPause and onResume toggle isPause, which stops the counting while the app
 * is in the background.
 */
package com.sy277.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.StringCallback;
import com.sy277.sdk.encrypt.Base64;
import com.sy277.sdk.encrypt.RSAEncrypt;
import com.sy277.sdk.encrypt.RSAUtil;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.model.SDKUserInfoBean;
import com.sy277.sdk.net.OkHttpHelper;
import com.sy277.sdk.third.ThirdSdkHelper;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.utils.AppsUtils;
import com.sy277.sdk.utils.DeviceHelper;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.PermissionHelper;
import com.sy277.sdk.utils.SdkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SDKConst for HTTP_KEY and getAESKey, and implements the Fcm hooks onPause, onResume,
 * onLogin and onStop.
 */
public class Lifecycle extends SDKConst implements Fcm {
    //当前activity
    public Activity sdkActivity;
    /**
     * Application from the first accepted onApplicationCreated call.
     */
    public Application sdkApp;
    //防止重复调用
    private boolean isAppInit = false;
    /**
     * Set once the first non-null activity reaches onActivityCreated, and guards the one-time
     * setup there.
     */
    protected boolean isActivityReady = false;
    /**
     * Start hour of the blocked range, inclusive, compared with the 24-hour hour of day; -1 means
     * unset, and isInRangeTime then returns false.
     */
    private int hourInDayStart = -1;
    /**
     * End hour of the blocked range, exclusive; -1 also turns the range test off.
     */
    private int hourInDayEnd = -1;


    /**
     * Holds both the instance lock and the Lifecycle.class lock. A null application, or any call
     * after the first, is only logged and ignored, so ThirdSdkHelper.onAppCreated runs at most
     * once per instance.
     */
    public synchronized void onApplicationCreated(Application application) {
        synchronized (Lifecycle.class) {
            if (application == null || isAppInit) {
                L.e("onApplicationCreated 重复调用。请检查源调用。");
                return;
            }
            isAppInit = true;
            sdkApp = application;
            ThirdSdkHelper.onAppCreated(application);
        }
    }

    /**
     * Builds a new PermissionHelper on each call and does nothing when there is no activity.
     */
    private void requestPermissions(Activity activity) {
        if (activity != null) {
            PermissionHelper ph = new PermissionHelper();
            ph.requestPermissions(activity);
        }
    }

    /**
     * sdkActivity is replaced on every non-null call, so later dialogs attach to the newest
     * activity. The setup after the isActivityReady check runs only on the first call; a null
     * activity is logged and ignored.
     */
    public synchronized void onActivityCreated(Activity activity) {
        synchronized (Lifecycle.class) {
            if (activity == null) {
                L.e("onActivityCreated 重复调用。请检查源调用。");
                return;
            }
            sdkActivity = activity;
            if (isActivityReady) {
                return;
            }
            isActivityReady = true;
            requestPermissions(activity);
            SdkUtils.readApkComment(sdkActivity);
            //设备信息工具
            DeviceHelper.init();
            ThirdSdkHelper.onActivityCreated(sdkActivity);
            CloudSdkHelper.init(activity);

            SySDKAuthHelper.get().readyAuth(activity);
            Log.e("SY277", "channel is " + SDKModel.getInstance().channel);
        }
    }

    @Override
    public void onPause(Activity activity) {
        // Counting pauses only when the whole app is in the background, not when just this
        // activity pauses. The timer task then skips its ticks until onResume clears isPause.
        if (AppsUtils.isAppBackground(activity.getApplicationContext())) {
            L.e("SDK : app 后台");
            isPause = true;
        }

    }


    @Override
    public void onResume(Activity activity) {
        // Clears the flag whichever activity resumes, so counting restarts at once.
        isPause = false;
    }


    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onStop(Activity activity) {
    }


    public void onTerminate() {
    }


    /**
     * Does nothing when no user is logged in. On state "ok" with a data object, it stores the
     * limits in SDKModel, starts the timer on the first success and re-evaluates the dialogs. An
     * empty body, another state or malformed JSON leaves the current state unchanged; resume calls
     * this again after certification.
     */
    public void getUserCertification() {
        SDKUserInfoBean loginBean = SDKModel.getInstance().getUserInfo();
        if (null == loginBean) {
            return;
        }
        String username = loginBean.getUsername();
        String token = loginBean.getToken();
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("username", username);
        treeMap.put("token", token);
        treeMap.put("gameid", SDKModel.getInstance().gameID);

        OkHttpHelper.getInstance().doPost(Constant.GET_USER_CERTIFICATION, treeMap, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String state = json.optString("state");
                        if ("ok".equals(state)) {

                            JSONObject dataObj = json.optJSONObject("data");
                            if (dataObj != null) {
                                JSONObject infoObj = dataObj.optJSONObject("info");

                                //读取防沉迷配置信息
                                int onlineDuration = 0;
                                if (null != infoObj) {
                                    // online_duration comes from the nested info object, while the
                                    // other limits sit directly in data; a missing info object
                                    // gives 0.
                                    onlineDuration = infoObj.optInt("online_duration", 0);
                                }
                                int maxTime = dataObj.optInt("max_time", 0);
                                // A value of 2 or more lifts every limit. A value of 1 shows the
                                // minor dialog when time runs out, and lower values show the
                                // certify dialog.
                                int idCardType = dataObj.optInt("is_check_idcard", 0);
                                int is_time_limit = dataObj.optInt("open_time_limit", 0);
                                isLimitTimeRange = is_time_limit == 1;
                                // Defaults to "22-8" when absent; parseRangeTime turns that into
                                // start 22 and end 8 before setIdInfo copies them.
                                String between_time = dataObj.optString("between_time", "22-8");
                                parseRangeTime(between_time);
                                // The callback hears the new type before SDKModel is updated.
                                if (null != mGameTimeCallback) {
                                    mGameTimeCallback.onUserIdCardType(idCardType);
                                }
                                String description = dataObj.optString("description", "");
                                String description2 = dataObj.optString("description_2", "");

                                SDKModel.getInstance().setIdInfo(idCardType, maxTime, onlineDuration, description, description2, hourInDayStart, hourInDayEnd);

                                //防沉迷未成年提示(倒计时开始)
                                initTimeDown();
                                // Type 2 or above lifts all limits, so any blocking dialog still
                                // open is closed. The same threshold is checked inside each
                                // dialog's show method.
                                if (idCardType >= 2) {
                                    if (certifyDialog != null && certifyDialog.isShowing()) {
                                        certifyDialog.dismiss();
                                    }
                                    if (minorDialog != null && minorDialog.isShowing()) {
                                        minorDialog.dismiss();
                                    }
                                    if (timeRangeDialog != null && timeRangeDialog.isShowing()) {
                                        timeRangeDialog.dismiss();
                                    }
                                }

                                // Shows the range dialog at once instead of waiting up to two
                                // minutes for the timer's own range check. Posting to the UI
                                // thread lets the Dialog be built whatever thread delivers this
                                // response.
                                if (isLimitTimeRange) {
                                    if (idCardType < 2 && isInRangeTime()) {
                                        if (null != sdkActivity) {
                                            sdkActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showTimeRangeDialog();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //当前时间是否在限制时间段内
    private boolean isInRangeTime() {
        // If either bound is still -1 because nothing was parsed, no range is enforced.
        if (hourInDayEnd < 0) {
            return false;
        }

        if (hourInDayStart < 0) {
            return false;
        }

        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        Date nowTime = new Date();
        Calendar calendar = Calendar.getInstance(tz, Locale.CHINA);
        calendar.setTime(nowTime);

        //获取24小时制时
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

        // The range is read as wrapping past midnight: with 22-8, hours 23 and 7 are blocked and
        // hour 12 is not.
        return hourOfDay >= hourInDayStart || hourOfDay < hourInDayEnd;
    }

    //22-8 --> start end
    private void parseRangeTime(String time) {
        // Splits on '-', so "22-8" gives start 22 and end 8. A string without '-' leaves both
        // hours as they were. A non-numeric or missing part is caught and logged, and an hour
        // parsed before the failure stays set: "22-x" sets start to 22 and keeps the old end.
        try {
            if (TextUtils.isEmpty(time)) {
                return;
            }
            if (time.contains("-")) {
                String[] split = time.split("-");
                hourInDayStart = Integer.parseInt(split[0]);
                hourInDayEnd = Integer.parseInt(split[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the running total of counted seconds. The callback gets onSend(true) only when state
     * is "ok"; an empty body sends no callback. A logged-in user is required, because
     * getUserInfo() is used directly.
     */
    public void updateUserGameTime(int onlineTime) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("username", SDKModel.getInstance().getUserInfo().getUsername());
        treeMap.put("token", SDKModel.getInstance().getUserInfo().getToken());
        treeMap.put("gameid", SDKModel.getInstance().gameID);
        treeMap.put("online_duration", onlineTime + "");

        OkHttpHelper.getInstance().doPost(Constant.UPDATE_USER_GAME_ONLINE, treeMap, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String state = json.optString("state");
                        if (null != mGameTimeCallback) {
                            mGameTimeCallback.onSend("ok".equals(state));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Encrypts the user parameters with HTTP_KEY and Base64-encodes them as data. It then
     * RSA-encrypts the AES key from getAESKey with the public key, Base64-encodes that as
     * access_token, and opens the certification page with both in the query. Any exception is
     * logged and no page opens.
     */
    public void jump2Certification() {
        SDKUserInfoBean loginBean = SDKModel.getInstance().getUserInfo();
        if (null == loginBean) {
            return;
        }
        String username = loginBean.getUsername();
        String token = loginBean.getToken();

        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("token", token);
        treeMap.put("username", username);
        treeMap.put("gameid", SDKModel.getInstance().gameID);
        try {
            String encryptedParams = OkHttpHelper.getInstance().encryptPayData(treeMap, HTTP_KEY);
            String base64Params = new String(Base64.encodeBase64(encryptedParams.getBytes()));

            String access_token = RSAUtil.encryptByPublic(getAESKey(), RSAEncrypt.pub);
            String access_token_base64 = new String(Base64.encodeBase64(access_token.getBytes()));
            String path = Constant.REQUEST_URL + Constant.CERTIFICATION_PAGE + "?data=" + base64Params + "&access_token=" + access_token_base64;
            H5WebActivity.goToWebActivity(sdkActivity, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by onPause when the app goes to the background and cleared by onResume; the timer thread
     * reads it on each tick.
     */
    boolean isPause = false;//是否暂停
    /**
     * Date of the last two-minute check. It is null until the first check, which only records the
     * date.
     */
    private String lastDate = null;//上一次时间(yyyyMMdd)
    /**
     * Builds a new formatter on each call and formats the current date in Asia/Shanghai.
     */
    private String formatTime() { // 当前日期(yyyyMMdd)
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date());
    }
    /**
     * Set from open_time_limit == 1. When false, neither getUserCertification nor the timer checks
     * the blocked hours.
     */
    private boolean isLimitTimeRange = false;
    private final Timer timer = new Timer();
    private boolean isTimerStarted = false;
    /**
     * Runs every 5 seconds once initTimeDown schedules it, and a paused tick does nothing.
     * Otherwise the limit check comes before the 5 seconds are added, so with maxTime 60 the
     * dialog appears on the tick that finds the total already at 60.
     */
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (!isPause) {

                // This repeats on every tick while over the limit. The show methods return early
                // if their dialog is already showing, so copies never stack.
                if (SDKModel.getInstance().onlineTime >= SDKModel.getInstance().maxTime) {
                    showCertificationDialog();
                }

                smallCount += 5;
                SDKModel.getInstance().onlineTime += 5;
                if (null != mGameTimeCallback) {
                    mGameTimeCallback.onTimeUpdate(SDKModel.getInstance().onlineTime);
                }
                // smallCount reaches 120 after 24 unpaused ticks, so this block runs once per two
                // minutes of counted play.
                if (smallCount >= 120) {
                    smallCount = 0;
                    // The date is formatted in Asia/Shanghai, the zone isInRangeTime checks in.
                    String newDate = formatTime();//当前时间(yyyyMMdd)
                    if (lastDate == null) {
                        lastDate = newDate;
                    } else if (!lastDate.equals(newDate)) {
                        // On a new day the total is set to 120 seconds, not 0, before the report
                        // below.
                        SDKModel.getInstance().onlineTime = 120;
                        lastDate = newDate;
                    }
                    if (isLimitTimeRange) {
                        if (SDKModel.getInstance().idCardType < 2) {
                            if (isInRangeTime()) { // 限制时间段中
                                if (null != sdkActivity) {
                                    sdkActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showTimeRangeDialog();
                                        }
                                    });
                                }
                            } else {
                                // Outside the blocked hours an open range dialog is closed, so
                                // play can go on without a restart once the range ends.
                                if (null != sdkActivity) {
                                    sdkActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (timeRangeDialog != null && timeRangeDialog.isShowing()) {
                                                timeRangeDialog.dismiss();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // The report is sent every two minutes, whether or not the day changed or a
                    // dialog opened.
                    updateUserGameTime(SDKModel.getInstance().onlineTime);
                }
            }
        }
    };
    /**
     * Set when the user taps the certify button and cleared by resume.
     */
    private boolean hasGoneToCertification = false;
    private int smallCount = 0;//小计时器 每隔5秒+5
    /**
     * Dialogs are rebuilt on every show. These references let the show methods skip duplicates and
     * let getUserCertification dismiss them once the type reaches 2.
     */
    private Dialog certifyDialog = null;
    private Dialog minorDialog, timeRangeDialog;

    /**
     * Checks the type before posting. On the UI thread the type is read again to pick the dialog,
     * and each show method checks it once more.
     */
    private void showCertificationDialog() {
        if (SDKModel.getInstance().idCardType >= 2) {
            return;
        }
        if (null != sdkActivity) {
            sdkActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SDKModel.getInstance().idCardType == 1) {
                        showMinorDialog();
                    } else {
                        showCertifyDialog();
                    }
                }
            });
        }
    }

    /**
     * Call this from the host's resume. It re-fetches the certification status only after the user
     * left through the certify button, and only for the activity that hosts the dialogs. The flag
     * is cleared once the request is sent, not when it answers.
     */
    public void resume(Activity activity) {
        if (hasGoneToCertification && activity == sdkActivity) {
            getUserCertification();
            hasGoneToCertification = false;
        }
    }

    private void showCertifyDialog() {
        if (SDKModel.getInstance().idCardType >= 2) {
            return;
        }
        if (certifyDialog != null && certifyDialog.isShowing()) {
            return;
        }
        // The dialog is built on sdkActivity, so onActivityCreated must have run first.
        certifyDialog = new Dialog(sdkActivity);
        int layout = MResource.getResourceId(sdkActivity, "layout", "yqsdk_certification0");
        certifyDialog.setContentView(layout);
        certifyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        TextView tvContent = certifyDialog.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvContent"));
        String content = SDKModel.getInstance().description;
        if (content.contains("。")) {
            String[] contentArr = content.split("。");
            if (contentArr.length == 2 && TextUtils.isEmpty(contentArr[1])) {
                tvContent.setText(content);
            } else {
                // Everything after the first '。' is coloured: for "X。YZ", contentArr[0] is "X", so
                // the span runs from index 2 to 4 and covers "YZ".
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FE4066"));
                SpannableString textColor = new SpannableString(content);
                textColor.setSpan(colorSpan, contentArr[0].length() + 1, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(textColor);
            }
        } else {
            tvContent.setText(content);
        }

        TextView tvExit = certifyDialog.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvExit"));
        TextView tvRealName = certifyDialog.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvCertification"));
        // hasGoneToCertification marks that the user left for the certification page. resume then
        // re-fetches the status when they return.
        tvRealName.setOnClickListener(v -> {
            hasGoneToCertification = true;
            jump2Certification();
        });

        // Exit finishes the activity and then ends the whole process with System.exit(0), instead
        // of only closing the dialog.
        tvExit.setOnClickListener(v -> {
            certifyDialog.dismiss();
            sdkActivity.finish();
            System.exit(0);
        });

        certifyDialog.setCancelable(false);
        certifyDialog.setCanceledOnTouchOutside(false);
        certifyDialog.show();
    }

    /**
     * Uses the same text styling as showCertifyDialog but the yqsdk_certification1 layout. Only an
     * exit handler is wired, and the dialog cannot be cancelled.
     */
    private void showMinorDialog() {
        if (SDKModel.getInstance().idCardType >= 2) {
            return;
        }
        if (minorDialog != null && minorDialog.isShowing()) {
            return;
        }
        minorDialog = new Dialog(sdkActivity);
        int layout = MResource.getResourceId(sdkActivity, "layout", "yqsdk_certification1");
        minorDialog.setContentView(layout);
        minorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        TextView tvContent = minorDialog.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvContent"));
        String content = SDKModel.getInstance().description;
        if (content.contains("。")) {
            String[] contentArr = content.split("。");
            if (contentArr.length == 2 && TextUtils.isEmpty(contentArr[1])) {
                tvContent.setText(content);
            } else {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FE4066"));
                SpannableString textColor = new SpannableString(content);
                textColor.setSpan(colorSpan, contentArr[0].length() + 1, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvContent.setText(textColor);
            }
        } else {
            tvContent.setText(content);
        }

        TextView tvExit = minorDialog.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvExit"));
        tvExit.setOnClickListener(v -> {
            minorDialog.dismiss();
            sdkActivity.finish();
            System.exit(0);
        });
        minorDialog.setCancelable(false);
        minorDialog.setCanceledOnTouchOutside(false);
        minorDialog.show();
    }

    /**
     * Shares the yqsdk_certification1 layout and shows description_2 without styling. Besides
     * exit, it closes only through the timer outside the blocked hours or through
     * getUserCertification when the type reaches 2.
     */
    private void showTimeRangeDialog() {
        Log.e("277sy", "showTimeRangeDialog()");
        if (SDKModel.getInstance().idCardType >= 2) {
            return;
        }
        if (timeRangeDialog != null && timeRangeDialog.isShowing()) {
            return;
        }

        timeRangeDialog = new Dialog(sdkActivity);
        int layout = MResource.getResourceId(sdkActivity, "layout", "yqsdk_certification1");
        timeRangeDialog.setContentView(layout);
        timeRangeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00FFFFFF")));
        TextView tvContent = timeRangeDialog.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvContent"));
        String content = SDKModel.getInstance().description2;
        tvContent.setText(content);

        TextView tvExit = timeRangeDialog.findViewById(MResource.getResourceId(sdkActivity, "id", "yqTvExit"));
        tvExit.setOnClickListener(v -> {
            timeRangeDialog.dismiss();
            sdkActivity.finish();
            System.exit(0);
        });
        timeRangeDialog.setCancelable(false);
        timeRangeDialog.setCanceledOnTouchOutside(false);
        timeRangeDialog.show();
        Log.e("277sy", "showTimeRangeDialog() - show()");
    }


    private void initTimeDown() {
        // 同一个TimerTask只能调度一次
        if (isTimerStarted) {
            return;
        }
        isTimerStarted = true;
        // The first run is immediate, then one every 5000 ms on the timer's own thread.
        timer.schedule(task, 0, 5000);//每5秒刷新一次时间
    }

    /**
     * Optional listener for the ID-check type, time updates and report results; each use is
     * null-checked.
     */
    private SY277GameTimeCallback mGameTimeCallback = null;

    /**
     * A null argument is ignored, so an existing callback stays registered.
     */
    public void registerGameTimeCallback(SY277GameTimeCallback cb) {
        if (cb != null) {
            mGameTimeCallback = cb;
        }
    }


}
