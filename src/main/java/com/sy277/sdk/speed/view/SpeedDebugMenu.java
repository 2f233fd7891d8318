/*
 * Builds and at once shows a debug dialog whose two checkboxes choose whether the time and clock
 * hooks are on. Pressing apply makes a SpeedBean with the engine on and passes it to
 * YqSpeedHelper.debugInit, which sets up the hooks and shows the speed float only the first time
 * setup succeeds. The caller's dismiss listener runs when the dialog closes, and show() can reopen
 * the same dialog.
 */
package com.sy277.sdk.speed.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.speed.bean.SpeedBean;
import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SizeUtils;

public class SpeedDebugMenu {
    private static final String TAG = SpeedDebugMenu.class.getSimpleName();
    private final Activity mActivity;

    private final AlertDialog mAlertDialog;

    private int MAX = 20;


    public SpeedDebugMenu(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        this.mActivity = activity;
        int layoutId = MResource.getResourceId(mActivity, "layout", "yqsdk_speed_debug_dialog");
        View view = LayoutInflater.from(mActivity).inflate(layoutId, null, false);

        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        // Returning false leaves every key, back included, to the dialog's default handling.
        mAlertDialog.setOnKeyListener((dialog, keyCode, event) -> {
            return false;
        });
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setOnDismissListener(onDismissListener);
        mAlertDialog.show();
        // Set after show(), because the alert's own layout is installed when the dialog is first
        // shown and would otherwise replace this view.
        mAlertDialog.setContentView(view);
        // The size is set through the window attributes after showing: 280 by 260 dp, converted to
        // pixels.
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.width = SizeUtils.dp2px(mActivity, 280.0F);
        params.height = SizeUtils.dp2px(mActivity, 260.0F);
        mAlertDialog.getWindow().setAttributes(params);

        mAlertDialog.getWindow().setGravity(Gravity.CENTER);


        initViews(view);
        Log.e("SY277", "speed float debug dialog ok");
    }


    private void initViews(View view) {
        CheckBox cbTime = view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_debug_cb_time"));
        CheckBox cbClock = view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_debug_cb_clock"));

        Button btnApply = view.findViewById(MResource.getResourceId(mActivity, "id", "yqsdk_id_debug_btn_apply"));
        // Views are looked up by resource name at runtime, so a layout that lacks one yields null
        // and the matching step is skipped.
        if (null != btnApply) {
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SpeedBean speedBean = new SpeedBean();
                        // engine is always true, so init never takes its all-off early return.
                        // Unchecked boxes turn time or clock off, and missing boxes leave them at
                        // SpeedBean's defaults.
                        speedBean.engine = true;
                        if (null != cbTime) {
                            speedBean.time = cbTime.isChecked();
                        }
                        if (null != cbClock) {
                            speedBean.clock = cbClock.isChecked();
                        }

                        // After the first successful setup, later presses do nothing, since
                        // debugInit checks hasInitOk first.
                        YqSpeedHelper.debugInit(mActivity, speedBean);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected Context getContext() {
        return mActivity;
    }

    /**
     * Reopens the dialog built in the constructor, for example after it was dismissed.
     */
    public void show() {
        mAlertDialog.show();
    }

}
