/*
 * Makes the status bar transparent over a window background taken from a drawable, and picks light
 * or dark status-bar icons. It changes only the light-status-bar bit in the decor view's system UI
 * flags.
 */
package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Paints the status bar with a drawable: the bar turns transparent over a window background
 * made of the drawable; lightIcons=false asks for dark icons.
 */
public class StatusBarUtil {

    public static void setStatusBar(Activity activity, boolean lightIcons, int drawableRes) {
        Window window = activity.getWindow();
        // A translucent status bar draws its own scrim and ignores setStatusBarColor, so that flag
        // is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window does not paint the bar's background, and the transparent
        // color has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // The drawable fills the whole window, so it shows through the transparent bar.
        window.setBackgroundDrawableResource(drawableRes);
        View decor = window.getDecorView();
        // Reads the current flags so that other system UI bits survive; only the light-status-bar
        // bit is changed.
        int flags = decor.getSystemUiVisibility();
        if (lightIcons) {
            // Clearing the bit gives light icons; setting it gives dark icons, which take effect
            // from API 23.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
