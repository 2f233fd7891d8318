package com.sy277.sdk.speed.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The speed ball: the same ball as the debug one, opening the speed menu, with its own saved place.
 */
public class SpeedFloatView extends SpeedDebugFloatView {
    public SpeedFloatView(Context context, AttributeSet attrs) {
        super(context, attrs, "yq277_speed_float", 1);
    }
}
