/*
 * Turns the speed ball's floating view into the game ball or the trial ball. The constructor
 * passes a name and a slot to SpeedDebugFloatView and records in a static flag which ball was
 * created. getIcon picks an icon file for the ball's state only when its matching isUseIconFile
 * flag is set. It decodes that file from the external cache dir and falls back to a bundled
 * drawable looked up by name.
 */
package com.sy277.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.sy277.sdk.speed.view.SpeedDebugFloatView;
import com.sy277.sdk.utils.MResource;

import java.io.File;

/**
 * The game ball (isGame) or the trial ball: the speed ball's drag, snap and tuck, with the icons
 * HttpCore.downIcon fetched into the external cache dir, else a bundled placeholder.
 */
public class Yq277FloatView extends SpeedDebugFloatView {
    /**
     * Static flags are shared by all instances. They are set by the constructor but never cleared
     * in this class.
     */
    public static boolean isAddGameFloat = false;
    public static boolean isAddTrialFloat = false;
    public static boolean isUseIconFileTrial = false;
    public static boolean isUseIconFileFloat = false;
    public static boolean isUseIconFileFloatLeft = false;
    public static boolean isUseIconFileFloatRight = false;
    public static boolean isUseIconFileFloatTop = false;
    public static boolean isUseIconFileFloatBottom = false;

    private final boolean isGame;

    public Yq277FloatView(Context context, AttributeSet attrs, boolean isGame) {
        // The last argument is the ball's slot: 0 for the game ball, 2 for the trial ball.
        super(context, attrs, isGame ? "yq277_game_float" : "yq277_trial_float", isGame ? 0 : 2);
        this.isGame = isGame;
        if (isGame) {
            isAddGameFloat = true;
        } else {
            isAddTrialFloat = true;
        }
    }

    @Override
    protected Bitmap getIcon(int edge) {
        // The trial ball ignores the edge. The game ball uses float.png for edge 0 and its own
        // file for each Gravity side. Any other edge leaves no file.
        String file = null;
        if (!isGame) {
            file = isUseIconFileTrial ? "trial.png" : null;
        } else if (edge == 0) {
            file = isUseIconFileFloat ? "float.png" : null;
        } else if (edge == Gravity.LEFT) {
            file = isUseIconFileFloatLeft ? "fl.png" : null;
        } else if (edge == Gravity.RIGHT) {
            file = isUseIconFileFloatRight ? "fr.png" : null;
        } else if (edge == Gravity.TOP) {
            file = isUseIconFileFloatTop ? "ft.png" : null;
        } else if (edge == Gravity.BOTTOM) {
            file = isUseIconFileFloatBottom ? "fb.png" : null;
        }
        if (file != null) {
            Bitmap icon = BitmapFactory.decodeFile(new File(getContext().getExternalCacheDir(), file).getPath());
            // decodeFile returns null for a missing or undecodable file, so that case falls
            // through to the placeholder.
            if (icon != null) {
                return icon;
            }
        }
        int placeholder = MResource.getResourceId(getContext(), "drawable", isGame ? "yqsdk_float_game" : "yqsdk_float_trial");
        return ((BitmapDrawable) getResources().getDrawable(placeholder)).getBitmap();
    }
}
