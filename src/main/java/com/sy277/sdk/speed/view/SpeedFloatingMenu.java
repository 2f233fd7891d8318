/*
 * Shows the speed menu as a dialog; its buttons read and write the shared speed state in
 * YqSpeedHelper's static fields, so a freshly built menu shows whatever speed and running state an
 * earlier one left.
 */
package com.sy277.sdk.speed.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.speed.style.CustomDialogUIInterface;
import com.sy277.sdk.utils.MResource;

/**
 * The player's speed menu: choose a speed, then start or stop it.
 */
public class SpeedFloatingMenu {
    private final Activity mActivity;
    private final AlertDialog mAlertDialog;
    private TextView tvSpeed;
    private Button btnPlay;

    /**
     * The top of the speed range that changeSpeed clamps to.
     */
    private int MAX = 20;

    public SpeedFloatingMenu(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        this.mActivity = activity;
        int layoutId = MResource.getResourceId(mActivity, "layout", "yqsdk_speed_menu_dialog");
        View view = LayoutInflater.from(mActivity).inflate(layoutId, null, false);

        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        mAlertDialog.setCanceledOnTouchOutside(true);
        // The caller's listener runs whenever the dialog closes, including a tap outside.
        mAlertDialog.setOnDismissListener(onDismissListener);
        mAlertDialog.setView(view);

        // Views are wired before the custom hook so the game's restyling sees the filled-in text
        // and can replace listeners.
        initViews(view);
        CustomDialogUIInterface customUI = YqSpeedHelper.getDialogCustomUI();
        if (null != customUI) {
            customUI.onCustomUI(view);
        }
    }

    private void initViews(View view) {
        tvSpeed = view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_speed_tv_speed"));
        btnPlay = view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_speed_btn_play"));
        view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_speed_btn_minus"))
                .setOnClickListener(v -> changeSpeed(YqSpeedHelper.mSpeed - 1));
        view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_speed_btn_plus"))
                .setOnClickListener(v -> changeSpeed(YqSpeedHelper.mSpeed + 1));
        btnPlay.setOnClickListener(v -> {
            if (YqSpeedHelper.mIsPlaying) {
                // Stopping applies 1x, returning the game to normal speed while mSpeed keeps the
                // chosen value.
                YqSpeedHelper.applySpeedChange(1);
                YqSpeedHelper.mIsPlaying = false;
            } else {
                YqSpeedHelper.applySpeedChange(YqSpeedHelper.mSpeed);
                YqSpeedHelper.mIsPlaying = true;
                // Analytics are reported only when a speed-up starts.
                SY277SDK.getInstance().doAnalytics();
            }
            refresh();
        });
        // Shows the current shared state when the menu is built.
        refresh();
    }

    /**
     * Keeps the speed within 1 to MAX; a running speed-up takes the new speed at once.
     */
    private void changeSpeed(int speed) {
        // Clamped to 1..MAX: plus at 20 gives 21, stored as 20; minus at 1 stays 1.
        YqSpeedHelper.mSpeed = Math.max(1, Math.min(MAX, speed));
        if (YqSpeedHelper.mIsPlaying) {
            // When stopped, only the stored speed changes, taking effect at the next start.
            YqSpeedHelper.applySpeedChange(YqSpeedHelper.mSpeed);
        }
        refresh();
    }

    private void refresh() {
        tvSpeed.setText(YqSpeedHelper.mSpeed + "x");
        btnPlay.setText(YqSpeedHelper.mIsPlaying ? "停止加速" : "开始加速");
    }

    public void show() {
        mAlertDialog.show();
    }
}
