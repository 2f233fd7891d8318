package com.sy277.sdk.speed.style;

import android.view.View;

/**
 * Set by the game through YqSpeedHelper.setDialogCustomUI to restyle the speed menu.
 */
public interface CustomDialogUIInterface {
    /**
     * Called with the menu's view once it is built, before it shows.
     */
    void onCustomUI(View menuView);
}
