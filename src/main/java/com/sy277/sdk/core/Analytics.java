/*
 * doAnalytics builds a key from today's Asia/Shanghai date and the current username, and calls
 * analytics only when the SP_SPEED preferences lack that key. The game event hooks here have empty
 * bodies.
 */
package com.sy277.sdk.core;

import android.text.TextUtils;

import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.utils.SPUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class Analytics extends Core {
    public void doAnalytics() {
        System.out.println("speed : doAnalytics");
        // The time is taken before any check and passed to analytics together with the key.
        final long time = System.currentTimeMillis();
        final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));//获取东八区时间
        final int year = c.get(Calendar.YEAR);//获取年
        final int month = c.get(Calendar.MONTH) + 1;//获取月份，0表示1月份
        final int day = c.get(Calendar.DAY_OF_MONTH);//获取当前天数
        String userName = SDKModel.getInstance().getUserInfo().getUsername();
        // Nothing happens when the username is empty, since the key needs it.
        if (!TextUtils.isEmpty(userName)) {
            System.out.println("speed : " + userName);
            // The application context is preferred over the activity, and with neither set nothing
            // is reported.
            SPUtils utils = null;
            if (SY277SDK.getInstance().sdkApp != null) {
                utils = new SPUtils(SY277SDK.getInstance().sdkApp, "SP_SPEED");
            } else if (SY277SDK.getInstance().sdkActivity != null) {
                utils = new SPUtils(SY277SDK.getInstance().sdkActivity, "SP_SPEED");
            }
            if (utils != null) {
                System.out.println("speed : utils okay");
                // The key joins the year, the 1-based month and the day, two digits each, and the
                // username.
                final String key = String.format("%d%02d%02d%s", year, month, day, userName);
                System.out.println("speed : key is " + key);
                if (!utils.contains(key)) {
                    System.out.println("speed : utils not contains");
//                    一天只调用一次
                    analytics(utils, key, time, userName);
                } else {
                    System.out.println("speed : utils contains");
                }
            }
        }
    }

    public void onGameEvent(String uid, String status) {

    }



    public void onGameCreateRole(String roleId) {

    }

    public void onGameRoleUpLevel(String uid, int level) {

    }


}
