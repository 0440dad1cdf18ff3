/*
 * Copies launch options from the activity's intent extras into static AssistantSettings fields
 * during onCreate, and into ThemeUtils for color themes. darkType and the theme name pick
 * themeMode. Exact string flags switch sticker mode, the float view and its grant. Non-empty share
 * data loads the share details and marks a share as active and pending. A private preferences
 * entry then sets settingBackground. Because these fields are static, values not reset here
 * persist across launches.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.assistant.BundleHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

public class ProxyGuard extends BaseThemer {
    private String logTag = "WAMain";

    public ProxyGuard(ThemeHost themeHost, Activity appThemeAct) {
        super(themeHost, appThemeAct);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Everything below, except the preferences check, depends on the launch intent carrying
        // extras; without them no setting is touched.
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            int darkType = BundleHelper.getDarkType(bundle);
            String shareData = BundleHelper.getShareData(bundle);
            String sticker = BundleHelper.getSticker(bundle);

            String floatwindow = BundleHelper.getFloatView(bundle);
            String floatwindowgrant = BundleHelper.getFloatViewGrant(bundle);

            // Set before the theme checks because both the themeMode branches and applyColorTheme
            // read it.
            AssistantSettings.themeName = BundleHelper.getThemeName(bundle);
            EsLog.e(logTag, "WAMain bundle is not null darType == " + darkType);
            // Cleared on each launch with extras, so content from an earlier share does not linger
            // when this launch has none.
            AssistantSettings.shareContent = "";
            // Order matters: darkType 1 or the DARK name wins over the gold checks. The name is
            // compared only when darkType is not 1; if neither darkType nor name matches,
            // themeMode keeps its earlier value.
            if (darkType == 1 || AssistantSettings.themeName.equalsIgnoreCase("DARK")) {
                AssistantSettings.themeMode = "night";
            } else if (darkType == 2 || AssistantSettings.themeName.equalsIgnoreCase("BLACK GOLD")) {
                AssistantSettings.themeMode = "gold";
            } else if (darkType == 0) {
                AssistantSettings.themeMode = "day";
            } else if (darkType == 3) {
                AssistantSettings.themeMode = "color";
                applyColorTheme();
                EsLog.e(logTag, "colormodule theme name is == " + AssistantSettings.themeName);
            }

            // Reset first so that only an exact "sticker" value turns sticker mode on; any other
            // value, or null, leaves it empty.
            AssistantSettings.stickerMode = "";
            if ("sticker".equals(sticker)) {
                AssistantSettings.stickerMode = "sticker";
                EsLog.e(logTag, "sticker have open ");
            }
            AssistantSettings.floatViewOpen = false;
            if ("floatview".equals(floatwindow)) {
                AssistantSettings.floatViewOpen = true;
                EsLog.e(logTag, "floatWindow have open ");
            }
            // Unlike floatViewOpen, the grant flag is never cleared here, so once set it stays
            // true for later launches in the same process.
            if ("floatviewgrant".equals(floatwindowgrant)) {
                AssistantSettings.floatViewGranted = true;
                EsLog.e(logTag, "floatWindow grant ");
            }
            EsLog.e(logTag, "WAMain AssistantWhatsapp DARK_MODULE value is  == " + AssistantSettings.themeMode);
            if (!TextUtils.isEmpty(shareData)) {
                // Any non-empty share data switches to share mode; the share details themselves
                // come from separate extras.
                AssistantSettings.openMode = "share";
                AssistantSettings.shareInfo = BundleHelper.getShareInfo(bundle);
                AssistantSettings.shareContent = BundleHelper.getShareContent(bundle);
                AssistantSettings.shareActive = true;
                AssistantSettings.sharePending = true;
                AssistantSettings.shareExtras = BundleHelper.getShareExtras(bundle);
                EsLog.e(logTag, "share content is  == " + AssistantSettings.shareContent);
            }
        } else {
            EsLog.e("darkmodule", "WAMain bundle is  null ");
        }

        // Read on every onCreate, with or without extras; only the exact value "setting" sets
        // settingBackground, and nothing here clears it.
        String presentActivity = activity.getSharedPreferences("whatsapp_other_space", Context.MODE_PRIVATE).getString("settingbg", "");
        if (!TextUtils.isEmpty(presentActivity) && presentActivity.equals("setting")) {
            AssistantSettings.settingBackground = true;
        }
    }


    // Picks the primary and card color for the selected color theme
    private void applyColorTheme() {
        // The two arrays are parallel: indexes 0 to 3 pair a background with its card color for
        // BLUE, GOLDEN, NIGHT and CYAN in that order. A name matching none of them, or an empty
        // name, leaves ThemeUtils unchanged.
        int[] colors = {Color.parseColor("#0049B0"), Color.parseColor("#C38C00"), Color.parseColor("#161E2B"), Color
                .parseColor("#007A88")};
        int[] cardColors = {Color.parseColor("#1573D1"), Color.parseColor("#E5A911"), Color.parseColor("#263A56"), Color
                .parseColor("#31A4B0")};
        String themeName = AssistantSettings.themeName;
        if (!TextUtils.isEmpty(themeName)) {
            if (themeName.equalsIgnoreCase("BLUE")) {
                ThemeUtils.background = colors[0];
                ThemeUtils.cardColor = cardColors[0];
            } else if (themeName.equalsIgnoreCase("GOLDEN")) {
                ThemeUtils.background = colors[1];
                ThemeUtils.cardColor = cardColors[1];
            } else if (themeName.equalsIgnoreCase("NIGHT")) {
                ThemeUtils.background = colors[2];
                ThemeUtils.cardColor = cardColors[2];
            } else if (themeName.equalsIgnoreCase("CYAN")) {
                ThemeUtils.background = colors[3];
                ThemeUtils.cardColor = cardColors[3];
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
