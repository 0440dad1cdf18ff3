/*
 * Maps a plug tile's package name to the screen it opens and reports each click to statistics.
 * Only the five package names in the switch open anything. The privacy box chooses its screen by
 * whether a PIN exists.
 */
package com.pelvorix.vbox.main.util;

import android.app.Activity;
import android.content.Intent;

import com.pelvorix.vbox.main.home.HomeFragment;
import com.pelvorix.vbox.main.home.PrivacyInstallActivity;
import com.pelvorix.vbox.main.home.SelectColorLaunchActivity;
import com.pelvorix.vbox.main.home.StickerModuleActivity;
import com.pelvorix.vbox.main.home.models.PlugAppItem;
import com.pelvorix.vbox.main.lock.PasswordManager;
import com.pelvorix.vbox.main.lock.ResetGuideNumberActivity;
import com.pelvorix.vbox.main.lock.VerifyNumberActivity;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.bellevo.ui.statistics.ReportService;

/**
 * Opens the screen behind a plug tile, by the tile's package.
 */
public class AppLauncher {

    /**
     * The fragment parameter is not used. Every screen is started from the activity.
     */
    public static void launch(PlugAppItem item, Activity activity, HomeFragment fragment) {
        String pkg = item.getPackageName();
        // A tile with no package is neither reported nor opened.
        if (pkg == null) {
            return;
        }
        // The click is reported before the switch. An unknown package is still counted even though
        // no screen opens.
        ReportService.reportEvent("plug_app_click", pkg);
        switch (pkg) {
            case "com.privacy.box":
                // The privacy box asks for the PIN, or has one set first.
                if (PasswordManager.hasPassword()) {
                    activity.startActivity(new Intent(activity, VerifyNumberActivity.class));
                } else {
                    // With no PIN yet, the reset screen opens with SkipVerifyOldPassword set to
                    // true and JUMPTYPE set to "PlugAppClickUtils".
                    Intent intent = new Intent(activity, ResetGuideNumberActivity.class);
                    intent.putExtra("SkipVerifyOldPassword", true);
                    intent.putExtra("JUMPTYPE", "PlugAppClickUtils");
                    activity.startActivity(intent);
                }
                break;
            case "com.privacy.install":
                activity.startActivity(new Intent(activity, PrivacyInstallActivity.class));
                break;
            case "com.whatsapp.color":
                // The tile's own package is only a key here; the screen is always started for
                // "com.whatsapp". The sticker case below works the same way.
                SelectColorLaunchActivity.start(activity, "com.whatsapp");
                break;
            case "com.whatsapp.sticker":
                StickerModuleActivity.start(activity, "com.whatsapp");
                break;
            case "com.vpn.pkg":
                activity.startActivity(new Intent(activity, VpnMainActivity.class));
                break;
        }
    }
}
