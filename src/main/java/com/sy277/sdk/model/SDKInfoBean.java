/*
 * Holds the SDK settings that the server sends as JSON: game identity, endpoint paths,
 * floating-button look, version and download info, speed-up switches, trial flags and two plugin
 * configs. parse builds a bean from a JSONObject with opt lookups, so missing keys become
 * defaults. A nested url_arr can then override the login, pay and buoy URLs, and request_url fills
 * either a list or a single string. The URL getters build full addresses: a stored value that
 * starts with "http" is used as is with query parameters added, and any other value gets
 * Constant.REQUEST_URL in front. Plugin getters hide a plugin whose status is 0.
 */
package com.sy277.sdk.model;

import android.text.TextUtils;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.Core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc : SDK通用参数
 */

public class SDKInfoBean {

    private String request_url;//请求域名
    /**
     * Filled only when JSON "request_url" is an array; otherwise request_url holds the single
     * string and this list stays null.
     */
    private List<String> requestUrlList;
    private String gameid;//游戏id
    private String gamename;//游戏名称
    private String login_url;//登录接口地址
    private String pay_url;//支付接口地址
    private String close_url;//是否关闭小折叠
    private String buoy_url;//小浮标接口地址
    /**
     * True only when the JSON value is exactly the string "1".
     */
    private boolean is_show_buoy;//是否显示小浮标
    private int buoy_icon_remote;//小浮标显示样式
    private String buoy_iocn;//悬浮窗图标
    private String buoy_icon_left;//小浮标图标-收起左
    private String buoy_icon_right;//小浮标图标-收起右
    private String buoy_icon_top;//小浮标图标-展开上
    private String buoy_icon_bottom;//小浮标图标-展开下
    private String usercenter_url;
    private String time;
    private String andsversion;
    private int andsvscode;
    private String down_url;
    private String is_show_banner;
    private String is_show_help;
    private String andspackagename;//应用宝填写包名
    private String app_name;//游戏内悬浮球文件名称
    private String app_icon;//游戏内悬浮球以及006VPN显示文件名称
    private String app_url;//点击图标时 跳转链接
    /**
     * Set only when "app_package_list" is present and not JSON null.
     */
    private List<String> app_package_list;

    private String appid;

    private TouTiaoPlug toutiao_plug;//头条插件
    private UmengPlug umeng_plug;//友盟插件
    private String quick_speed;//加速 判断是否显示加速图标
    /**
     * Public flags, written together by setSpeedMode and read directly by callers.
     */
    public boolean isEngineOpen = false;//是否支持引擎加速
    public boolean isClockOpen = false;//是否支持挂机加速
    public boolean isTimeOpen = false;//是否支持时间加速
    /**
     * Stays 1 when the JSON has no speed_mode.
     */
    public float speedRate = 1.f;//点击加速时 加速的倍数

    private String user_share;//分享方式
    /**
     * 0 when the JSON has no is_trial.
     */
    private int isTrial = 0;//是否试玩
    private String trial_icon; //试玩icon
    private String trialUrl = "";//试玩链接

    public List<String> getRequestUrlList() {
        return requestUrlList;
    }

    public void setRequestUrlList(List<String> requestUrlList) {
        this.requestUrlList = requestUrlList;
    }

    public String getAndspackagename() {
        return this.andspackagename;
    }

    public void setAndspackagename(String value) {
        this.andspackagename = value;
    }

    /**
     * Parses andspackagename as JSON array text, e.g. "[\"a\",\"b\"]" gives [a, b]; if the text is
     * not an array, the exception is printed and an empty list is returned.
     */
    public ArrayList<String> getAppPackages() {
        String jsonArrstr = getAndspackagename();
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(jsonArrstr);
            int length = json.length();
            for (int i = 0; i < length; i++) {
                list.add(json.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getAppid() {
        // A null appid is returned as "".
        return appid == null ? "" : appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUser_share() {
        // An empty or null value falls back to "quanquan".
        return TextUtils.isEmpty(user_share) ? "quanquan" : user_share;
    }

    public void setUser_share(String user_share) {
        this.user_share = user_share;
    }

    public TouTiaoPlug getTouTiaoPlug() {
        // A plugin with status 0 is reported as null, the same as no plugin; any other status
        // returns the stored object.
        if (toutiao_plug != null && toutiao_plug.getStatus() == 0) {
            return null;
        }
        return toutiao_plug;
    }

    public void setTouTiaoPlug(TouTiaoPlug plug) {
        this.toutiao_plug = plug;
    }

    public void setUmengPlug(UmengPlug plug) {
        this.umeng_plug = plug;
    }

    public UmengPlug getUmengPlug() {
        // Same rule as getTouTiaoPlug: status 0 gives null.
        if (umeng_plug != null && umeng_plug.getStatus() == 0) {
            return null;
        }
        return umeng_plug;
    }

    /**
     * A null obj gives a bean that keeps only the field defaults (isTrial 0, trialUrl "",
     * speedRate 1, the other strings null).
     */
    public static SDKInfoBean parse(JSONObject obj) {
        SDKInfoBean bean = new SDKInfoBean();
        if (obj == null) {
            return bean;
        }
        bean.setIsTrial(obj.optInt("is_trial", 0));
        bean.setTrialUrl(obj.optString("trial_url", ""));
        bean.setTrial_icon(obj.optString("trial_icon", ""));

        // optString returns "" for a missing key, so these string fields become "" rather than
        // null once obj is given.
        bean.setGameid(obj.optString("gameid"));
        bean.setGamename(obj.optString("gamename"));
        bean.setLogin_url(obj.optString("login_url"));
        bean.setPay_url(obj.optString("pay_url"));
        bean.setClose_url(obj.optString("close_url"));
        bean.setBuoy_url(obj.optString("buoy_url"));
        bean.setUsercenter_url(obj.optString("usercenter_url"));
        // Any value other than the string "1", missing included, gives false.
        bean.setIs_show_buoy("1".equals(obj.optString("is_show_buoy")));
        bean.setBuoy_icon_remote(obj.optInt("buoy_icon_remote"));
        bean.setBuoy_icon_left(obj.optString("buoy_icon_left"));
        bean.setBuoy_icon_right(obj.optString("buoy_icon_right"));
        bean.setBuoy_icon_top(obj.optString("buoy_icon_top"));
        bean.setBuoy_icon_bottom(obj.optString("buoy_icon_bottom"));
        bean.setBuoy_iocn(obj.optString("buoy_iocn"));
        bean.setTime(obj.optString("time"));
        bean.setAndsversion(obj.optString("andsversion"));
        bean.setAndsvscode(obj.optInt("andsvscode"));
        bean.setDown_url(obj.optString("down_url"));
        bean.setIs_show_banner(obj.optString("is_show_banner"));
        bean.setIs_show_help(obj.optString("is_show_help"));
        bean.setAndspackagename(obj.optString("andspackagename"));
        bean.setApp_name(obj.optString("app_name"));
        bean.setApp_icon(obj.optString("app_icon"));
        bean.setApp_url(obj.optString("app_url"));

        // Each url_arr entry overrides the top-level value only when it is non-empty: a url_arr
        // with "pay_url":"" keeps the top-level pay_url.
        JSONObject url_arr = obj.optJSONObject("url_arr");
        if (url_arr != null) {
            //先设置通用url_arr
            String loginUrl = url_arr.optString("login_url");
            if (!TextUtils.isEmpty(loginUrl)) {
                bean.setLogin_url(loginUrl);
            }
            String payUrl = url_arr.optString("pay_url");
            if (!TextUtils.isEmpty(payUrl)) {
                bean.setPay_url(payUrl);
            }
            String buoyUrl = url_arr.optString("buoy_url");
            if (!TextUtils.isEmpty(buoyUrl)) {
                bean.setBuoy_url(buoyUrl);
            }
        }
        bean.setQuick_speed(obj.optString("quick_speed"));
        JSONObject speed_mode = obj.optJSONObject("speed_mode");
        if (speed_mode != null) {
            // Each switch is on only when its value is the int 1; rate defaults to 1 and is
            // narrowed to float in setSpeedMode.
            bean.setSpeedMode(speed_mode.optInt("engine", 0) == 1, speed_mode.optInt("clock", 0) == 1, speed_mode.optInt("time", 0) == 1, speed_mode.optDouble("rate", 1));
        }

        // isNull is true for both a missing key and JSON null. Because the try is inside the loop,
        // a non-string element is printed and skipped, and the remaining elements are still read.
        if (!obj.isNull("app_package_list")) {
            JSONArray json = obj.optJSONArray("app_package_list");
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                try {
                    list.add((String) json.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bean.setApp_package_list(list);
        }

        // The array form wins. Here the try wraps the whole loop, so reading stops at the first
        // non-string element: ["a",5,"b"] gives [a].
        JSONArray arr = obj.optJSONArray("request_url");
        if (arr != null) {
            ArrayList<String> res = new ArrayList<>();
            try {
                for (int i = 0; i < arr.length(); i++) {
                    res.add((String) arr.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bean.setRequestUrlList(res);

        } else {
            // Single-string form; it is "" when the key is absent.
            bean.setRequest_url(obj.optString("request_url"));
        }


        try {
            // getJSONObject throws when the value is not an object. Both plugins share one try, so
            // a bad toutiao_plug also stops umeng_plug from being parsed.
            if (!obj.isNull("toutiao_plug"))
                bean.setTouTiaoPlug(parseTouTiaoPlug(obj.getJSONObject("toutiao_plug")));

            if (!obj.isNull("umeng_plug")) {
                bean.setUmengPlug(parseUmengPlug(obj.getJSONObject("umeng_plug")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored as read; the getters apply the "" and "quanquan" fallbacks.
        bean.setAppid(obj.optString("appid"));
        bean.setUser_share(obj.optString("user_share"));
        return bean;
    }

    /**
     * A missing toutiao_status reads as 0, which getTouTiaoPlug treats as disabled.
     */
    private static TouTiaoPlug parseTouTiaoPlug(JSONObject obj) {
        TouTiaoPlug plug = new TouTiaoPlug();
        if (obj != null) {
            plug.setStatus(obj.optInt("toutiao_status"));
            plug.setToutiao_app_id(obj.optInt("toutiao_app_id"));
            plug.setToutiao_app_name(obj.optString("toutiao_app_name"));
        }
        return plug;
    }

    /**
     * A missing umeng_status reads as 0, which getUmengPlug treats as disabled.
     */
    private static UmengPlug parseUmengPlug(JSONObject obj) {
        UmengPlug plug = new UmengPlug();
        if (obj != null) {
            plug.setStatus(obj.optInt("umeng_status"));
            plug.setuMengAppKey(obj.optString("umeng_appkey"));
        }
        return plug;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public List<String> getApp_package_list() {
        return app_package_list;
    }

    public void setApp_package_list(List<String> app_package_list) {
        this.app_package_list = app_package_list;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_icon() {
        return app_icon;
    }

    public void setApp_icon(String app_icon) {
        this.app_icon = app_icon;
    }

    public String getClose_url() {
        // Always prefixed with Constant.REQUEST_URL; there is no "http" check here.
        return Constant.REQUEST_URL + close_url;
    }

    public void setClose_url(String close_url) {
        this.close_url = close_url;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public String getLogin_url() {
        // An absolute value gets isEmulator and generation added after "&". A relative one gets
        // the base prefix and only isEmulator: "login?a=1" on an emulator becomes REQUEST_URL +
        // "login?a=1&isEmulator=1".
        if (login_url.startsWith("http")) {
            return login_url + "&isEmulator=" + (SDKModel.getInstance().isEmulator() ? "1" : "0") + "&generation=" + Core.GENERATION;
        } else {
            return Constant.REQUEST_URL + login_url + "&isEmulator=" + (SDKModel.getInstance().isEmulator() ? "1" : "0");
        }
    }

    public void setLogin_url(String login_url) {
        this.login_url = login_url;
    }

    public String getPay_url() {
        // For an absolute value, the "?" test picks the separator: "pay" becomes
        // "pay?generation=…", while "pay?x=1" becomes "pay?x=1&generation=…". A relative value
        // only gets the base prefix.
        if (pay_url.startsWith("http")) {
            if (pay_url.contains("?")) {
                return pay_url + "&generation=" + Core.GENERATION;
            } else {
                return pay_url + "?generation=" + Core.GENERATION;
            }
        } else {
            return Constant.REQUEST_URL + pay_url;
        }
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public String getRequest_url() {
        return request_url;
    }

    public void setRequest_url(String request_url) {
        this.request_url = request_url;
    }

    public boolean is_show_buoy() {
        return is_show_buoy;
    }

    public void setIs_show_buoy(boolean is_show_buoy) {
        this.is_show_buoy = is_show_buoy;
    }

    public String getBuoy_url() {
        // Same rules as getPay_url, applied to buoy_url.
        if (buoy_url.startsWith("http")) {
            if (buoy_url.contains("?")) {
                return buoy_url + "&generation=" + Core.GENERATION;
            } else {
                return buoy_url + "?generation=" + Core.GENERATION;
            }
        } else {
            return Constant.REQUEST_URL + buoy_url;
        }
    }

    public void setBuoy_url(String buoy_url) {
        this.buoy_url = buoy_url;
    }

    public String getBuoy_icon_left() {
        return buoy_icon_left;
    }

    public void setBuoy_icon_left(String buoy_icon_left) {
        this.buoy_icon_left = buoy_icon_left;
    }

    public int getBuoy_icon_remote() {
        return buoy_icon_remote;
    }

    public void setBuoy_icon_remote(int buoy_icon_remote) {
        this.buoy_icon_remote = buoy_icon_remote;
    }

    public String getBuoy_icon_right() {
        return buoy_icon_right;
    }

    public void setBuoy_icon_right(String buoy_icon_right) {
        this.buoy_icon_right = buoy_icon_right;
    }

    public String getBuoy_iocn() {
        return buoy_iocn;
    }

    public void setBuoy_iocn(String buoy_iocn) {
        this.buoy_iocn = buoy_iocn;
    }

    public String getBuoy_icon_top() {
        return buoy_icon_top;
    }

    public void setBuoy_icon_top(String buoy_icon_top) {
        this.buoy_icon_top = buoy_icon_top;
    }

    public String getBuoy_icon_bottom() {
        return buoy_icon_bottom;
    }

    public void setBuoy_icon_bottom(String buoy_icon_bottom) {
        this.buoy_icon_bottom = buoy_icon_bottom;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAndsversion() {
        return andsversion;
    }

    public void setAndsversion(String andsversion) {
        this.andsversion = andsversion;
    }

    public int getAndsvscode() {
        return andsvscode;
    }

    public void setAndsvscode(int andsvscode) {
        this.andsvscode = andsvscode;
    }

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public String getIs_show_banner() {
        return is_show_banner;
    }

    public void setIs_show_banner(String is_show_banner) {
        this.is_show_banner = is_show_banner;
    }

    public String getIs_show_help() {
        return is_show_help;
    }

    public void setIs_show_help(String is_show_help) {
        this.is_show_help = is_show_help;
    }

    public String getUsercenter_url() {
        // Always prefixed with Constant.REQUEST_URL, like getClose_url.
        return Constant.REQUEST_URL + usercenter_url;
    }

    public void setUsercenter_url(String usercenter_url) {
        this.usercenter_url = usercenter_url;
    }

    public String getQuick_speed() {
        return quick_speed;
    }

    public void setQuick_speed(String quick_speed) {
        this.quick_speed = quick_speed;
    }

    /**
     * Builds the address like getLogin_url, but with no isEmulator parameter; the caller's params
     * come after a final "&" in both branches.
     */
    public String getCloudGameLoginUrl(String params) {
        if (login_url.startsWith("http")) {
            return login_url + "&generation=" + Core.GENERATION + "&" + params;
        } else {
            return Constant.REQUEST_URL + login_url + "&" + params;
        }
    }

    public int getIsTrial() {
        return isTrial;
    }

    public void setIsTrial(int isTrial) {
        this.isTrial = isTrial;
    }

    public String getTrialUrl() {
        return trialUrl;
    }

    public void setTrialUrl(String url) {
        this.trialUrl = url;
    }

    public String getTrial_icon() {
        return trial_icon;
    }

    public void setTrial_icon(String trial_icon) {
        this.trial_icon = trial_icon;
    }

    /**
     * Replaces all three flags and the rate at once; the double rate is narrowed to float.
     */
    public void setSpeedMode(boolean engine, boolean clock, boolean time, double rate) {
        isEngineOpen = engine;
        isClockOpen = clock;
        isTimeOpen = time;
        speedRate = (float) rate;
    }

    //头条插件
    public static class TouTiaoPlug {
        /**
         * 0 means disabled, as read by SDKInfoBean.getTouTiaoPlug.
         */
        private int status;
        private int toutiao_app_id;
        private String toutiao_app_name;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setToutiao_app_id(int id) {
            this.toutiao_app_id = id;
        }


        public void setToutiao_app_name(String name) {
            this.toutiao_app_name = name;
        }

        public int getToutiao_app_id() {
            return toutiao_app_id;
        }

        public String getToutiao_app_name() {
            return toutiao_app_name;
        }
    }

    //友盟插件
    public static class UmengPlug {
        /**
         * 0 means disabled, as read by SDKInfoBean.getUmengPlug.
         */
        private int status;
        private String uMengAppKey;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getuMengAppKey() {
            return uMengAppKey;
        }

        public void setuMengAppKey(String uMengAppKey) {
            this.uMengAppKey = uMengAppKey;
        }
    }

}
