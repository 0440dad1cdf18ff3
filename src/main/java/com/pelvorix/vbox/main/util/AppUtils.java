/*
 * Static Android helpers for tearing down views and activities, reading cached screen metrics,
 * creating home-screen shortcuts, sharing and clipboard handling of invite codes, and small size
 * and ASCII formatting. Display metrics are read through the application instance's WindowManager
 * on first use and then kept in static fields. releaseActivity hands the content view to
 * releaseView, which walks the view tree recursively. shareInviteCode builds its text with
 * buildVpnShareContent, which in turn uses formatSizeWithUnit. Shared mutable state lives in
 * static fields: the metric caches, a reused Rect, the popup width and the last-click timestamp,
 * all with no locking.
 */
package com.pelvorix.vbox.main.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelvorix.vbox.client.stub.ProxyConfig;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.AppConstants;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.home.control.HomeControl;
import com.pelvorix.vbox.main.lock.PasswordManager;
import com.pelvorix.vbox.main.lock.ResetGuideNumberActivity;
import com.pelvorix.vbox.main.lock.VerifyNumberActivity;
import com.pelvorix.vbox.main.splash.SplashActivity;
import com.pelvorix.vbox.main.vpn.VpnMainActivity;
import com.bellevo.ui.statistics.ReportService;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class AppUtils {
    /**
     * Cached display values in this and the next three fields use 0 as "not read yet", so each
     * getter queries the display once and returns the stored value afterwards; they are never
     * reset, so later rotation or configuration changes are not reflected.
     */
    private static float density = 0.0f;
    private static int densityDpi = 0;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * Set from the first positive measured popup width in isPopupShowRight and not remeasured on
     * later calls.
     */
    private static int popupWidth;

    /**
     * Timestamp of the previous isIntervalElapsed call, overwritten on every call whether or not
     * the interval had passed.
     */
    private static long lastClickTime;
    private static final int CLICK_INTERVAL_MS = 1000;
    /**
     * Scratch rectangle reused by getStatusBarHeight, so each call overwrites the previous
     * contents.
     */
    private static Rect visibleFrame = new Rect();

    /**
     * Calls setLayerType only on API 11 and later, where the method exists; on older releases the
     * request is silently dropped.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    public static void setLayerTypeSafe(View view, int layerType, Paint paint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(layerType, paint);
        }
    }

    /**
     * Strips a view of focus, parent link, drawing cache, layer, background, animation and
     * listeners, then recurses into children so a whole subtree stops holding callbacks and
     * drawables; a null view is ignored.
     */
    public static void releaseView(View v) {
        if (v == null) {
            return;
        }
        // 注销焦点
        v.clearFocus();
        // Clears View's private mParent field by reflection; every reflection failure is swallowed
        // so the remaining teardown still runs.
        try {
            Class<?> cls = ClassLoader.getSystemClassLoader().loadClass("android.view.View");
            Field f = cls.getDeclaredField("mParent");
            f.setAccessible(true);
            f.set(v, null);
        } catch (ClassNotFoundException e) {
            // ignored
        } catch (SecurityException e) {
            // ignored
        } catch (IllegalArgumentException e) {
            // ignored
        } catch (IllegalAccessException e) {
            // ignored
        } catch (NoSuchFieldException e) {
            // ignored
        } catch (NullPointerException e) {
            // ignored
        }
        // One failing setter stops the rest of this block, but the exception never reaches the
        // caller.
        try {
            v.setVisibility(View.GONE);
            v.destroyDrawingCache();
            setLayerTypeSafe(v, View.LAYER_TYPE_NONE, null);
            // 清除背景
            if (v.getBackground() != null) {
                v.setBackgroundDrawable(null);
            }
            v.setAnimation(null);
            v.setOnFocusChangeListener(null);
            v.setOnKeyListener(null);
            v.setOnLongClickListener(null);
            v.setOnTouchListener(null);
            // AdapterView throws when setOnClickListener is called on it, so that call is skipped
            // for adapter views.
            if (!(v instanceof AdapterView)) {
                v.setOnClickListener(null);
            }
            // 判断是否包含子界面
            if ((v instanceof ViewGroup) && !(v instanceof AdapterView)) {
                ViewGroup vG = (ViewGroup) v;
                // The count is taken before the loop, and children are only removed by
                // removeAllViews afterwards, so every index stays valid while recursing.
                final int n = vG.getChildCount();
                for (int i = 0; i < n; ++i) {
                    // 迭代
                    View cv = vG.getChildAt(i);
                    if (cv != null) {
                        releaseView(cv);
                    }
                }
                vG.removeAllViews();
            } else if (v instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) v;
                av.setAdapter(null);
                av.setAnimation(null);
                av.setOnItemClickListener(null);
                av.setOnItemSelectedListener(null);
                av.setOnItemLongClickListener(null);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for non-negative input; for example
     * 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    public static float getDensity() {
        // Because 0 is the "unset" marker, a display reporting density 0 would be queried again on
        // every call.
        if (density == 0.0f) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) ESApplication.getInstance()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            density = dm.density;
        }

        return density;
    }

    public static int getDensityDpi() {
        if (densityDpi == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) ESApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            densityDpi = dm.densityDpi;
        }

        return densityDpi;
    }

    /**
     * widthPixels is captured on the first call, so a later orientation change leaves the old
     * width in place.
     */
    public static int getScreenWidth() {
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) ESApplication.getInstance()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }

        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) ESApplication.getInstance()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
        }

        return screenHeight;
    }

    /**
     * Uses the top of the decor view's visible display frame as the status bar height; returns 0
     * for a null activity or when the frame top is not positive.
     */
    public static int getStatusBarHeight(Activity act) {
        if (act != null) {
            int top = 0;
            act.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            if (visibleFrame.top > 0) {
                top = visibleFrame.top;
            }
            return top;
        }
        return 0;
    }

    @SuppressLint("NewApi")
    public static void releaseActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            View rootView = activity.findViewById(android.R.id.content);
            releaseView(rootView);

            View decor = activity.getWindow().getDecorView();
            if (decor != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    decor.setBackground(null);
                } else {
                    decor.setBackgroundDrawable(null);
                }
            }
        } catch (Throwable t) {
            // ignored
        }
    }

    /**
     * 对部分机型的输入法内存泄露的处理
     */
    public static void clearInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        Class<? extends InputMethodManager> immCls = imm
                .getClass();
        // Each named private field of the manager that holds a view from this same context is
        // nulled; the first field holding a view from another context ends the loop, leaving later
        // fields untouched, while null or non-view values and missing fields move on to the next
        // name.
        String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (int i = 0; i < fieldNames.length; i++) {
            String name = fieldNames[i];
            Field f;
            try {
                f = immCls.getDeclaredField(name);
                f.setAccessible(true);
                Object obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == context) {
                        f.set(imm, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                // ignored
            }
        }
    }

    /**
     * On confirm, records a preference flag and reports an event before opening the store details
     * page for ProxyConfig.CLONE_ARM32_PACKAGE; if no activity handles the view intent, the
     * failure is only logged.
     */
    public static void showInstallEngineDialog(Context context) {
        DialogUtils.getInstance().showCommendDialog(context, context.getString(R.string.title_warm_prompt), context.getString(R.string.content_64install_engine_notice),
                context.getString(R.string.install_app_now), new DialogUtils.EmptyDialogListener() {
                    @Override
                    public void onConfirm() {
                        PreferenceHelper.getInstance().putBoolean("app64_engine_install_click", true);
                        ReportService.reportEvent("pop_install_now_click");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String url = "https://play.google.com/store/apps/details?id=" + ProxyConfig.CLONE_ARM32_PACKAGE;
                        intent.setData(Uri.parse(url));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException exception) {
                            EsLog.e("googplay", "ActivityNotFoundException" + " from " + url);
                        }
                    }
                });
    }

    /**
     * Returns false for a null popup; otherwise the result depends only on the anchor's left edge
     * on screen versus two thirds of the screen width, computed in integer math, e.g. width 1080
     * gives 1080 / 3 * 2 = 720, so an anchor at x 720 or more returns true.
     */
    public static boolean isPopupShowRight(View anchor, View popup) {
        if (popup == null) {
            return false;
        }

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int anchorHeight = anchor.getHeight();
        int anchorWidth = anchor.getWidth();

        int popupX = location[0];
        int screenHeight = AppUtils.getScreenHeight();
        int screenWidth = AppUtils.getScreenWidth();

        popup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = popup.getMeasuredHeight();
        if (popupWidth <= 0) {
            popupWidth = popup.getMeasuredWidth();
        }
        int iem = location[0];
        int window = screenWidth / 3 * 2;
        EsLog.d("ispopNeedShowRight", "iem == " + iem + " window == " + window);
        if (location[0] >= screenWidth / 3 * 2) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when at least 1000 ms passed since the previous call; because every call resets
     * the timestamp, taps 600 ms apart keep returning false after the first.
     */
    public static boolean isIntervalElapsed() {
        long now = System.currentTimeMillis();
        boolean isElapsed = (now - lastClickTime) >= CLICK_INTERVAL_MS;
        lastClickTime = now;
        return isElapsed;
    }

    /**
     * On API 26 and later, a pinned shortcut with id "color" is enabled and updated with the new
     * label, icon and intent, otherwise the launcher is asked to pin it; if pinning is unsupported
     * nothing happens. Older releases broadcast the legacy install intent with duplicate disabled.
     */
    public static void addDesktopShortcut(Context context, String shortcutName, int cloneIcon) {
        if (android.os.Build.VERSION.SDK_INT > 25) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);

            if (shortcutManager.isRequestPinShortcutSupported()) {
                List<ShortcutInfo> pinned = shortcutManager.getPinnedShortcuts();
                boolean hasPin = false;
                for (int i = 0; i < pinned.size(); i++) {
                    for (ShortcutInfo shortcutInfo : pinned) {
                        if (TextUtils.equals("color", shortcutInfo.getId())) {
                            hasPin = true;
                            break;
                        }
                    }
                }
                // The shortcut opens SplashActivity with an extra naming the shortcut as the
                // launch source.
                Intent i = new Intent(context, SplashActivity.class);
                i.setAction(Intent.ACTION_MAIN);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, AppConstants.LAUNCH_SOURCE_SHORTCUT);

                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, "color")
                        .setIcon(Icon.createWithResource(context, cloneIcon))
                        .setShortLabel(shortcutName)
                        .setIntent(i)
                        .build();
                assert shortcutManager != null;
                if (hasPin) {
                    shortcutManager.enableShortcuts(Arrays.asList("color"));
                    shortcutManager.updateShortcuts(Arrays.asList(shortcutInfo));
                } else {
                    shortcutManager.requestPinShortcut(shortcutInfo, null);
                }
            }
        } else {
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, cloneIcon));

            Intent i = new Intent();
            i.setClass(context, SplashActivity.class);
            i.setAction(Intent.ACTION_MAIN);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra(AppConstants.SHORTCUT_ACTIVITY_LAUNCH, AppConstants.LAUNCH_SOURCE_SHORTCUT);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
            context.sendBroadcast(shortcutIntent);
        }
    }

    /**
     * Uses the same "color" id as addDesktopShortcut, so whichever of the two runs later updates
     * the shortcut pinned by the other.
     */
    public static void addLockShortcut(Context context, String shortcutName, int cloneIcon) {
        if (Build.VERSION.SDK_INT > 25) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);

            if (shortcutManager.isRequestPinShortcutSupported()) {
                List<ShortcutInfo> pinned = shortcutManager.getPinnedShortcuts();
                boolean hasPin = false;
                for (int i = 0; i < pinned.size(); i++) {
                    for (ShortcutInfo shortcutInfo : pinned) {
                        if (TextUtils.equals("color", shortcutInfo.getId())) {
                            hasPin = true;
                            break;
                        }
                    }
                }
                Intent intent;
                // The target is chosen when the shortcut is built: the verify screen if a password
                // exists, otherwise the reset-guide screen told to skip old-password verification;
                // a later password change does not alter a pinned shortcut until this runs again.
                if (PasswordManager.hasPassword()) {
                    intent = new Intent(context, VerifyNumberActivity.class);
                } else {
                    intent = new Intent(context, ResetGuideNumberActivity.class);
                    intent.putExtra("SkipVerifyOldPassword", true);
                }
                intent.setAction(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, "color")
                        .setIcon(Icon.createWithResource(context, cloneIcon))
                        .setShortLabel(shortcutName)
                        .setIntent(intent)
                        .build();
                assert shortcutManager != null;
                if (hasPin) {
                    shortcutManager.enableShortcuts(Arrays.asList("color"));
                    shortcutManager.updateShortcuts(Arrays.asList(shortcutInfo));
                } else {
                    shortcutManager.requestPinShortcut(shortcutInfo, null);
                }
            }
        } else {
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutIntent.putExtra("duplicate", false);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, cloneIcon));

            Intent i;
            if (PasswordManager.hasPassword()) {
                i = new Intent(context, VerifyNumberActivity.class);
            } else {
                i = new Intent(context, ResetGuideNumberActivity.class);
                i.putExtra("SkipVerifyOldPassword", true);
            }
            i.setAction(Intent.ACTION_MAIN);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
            context.sendBroadcast(shortcutIntent);
        }
    }

    public static void shareAppLink(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        String content = context.getString(R.string.sticker_share_content) + " " + "https://share.example/a";
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_to)));
    }

    /**
     * Works in place over b[off, off + len), reusing len as the exclusive end; subtracting 32 maps
     * 'a' (97) to 'A' (65), and bytes of multi-byte UTF-8 sequences are negative as Java bytes, so
     * they fail the range test and stay unchanged.
     */
    public static void toUpperCaseAscii(byte[] b, int off, int len) {
        len += off;
        for (int i = off; i < len; i++) {
            if (b[i] >= 'a' && b[i] <= 'z') {
                b[i] -= 32;
            }
        }
    }

    /**
     * Mirror of toUpperCaseAscii over the same range; adding 32 maps 'A' (65) to 'a' (97).
     */
    public static void toLowerCaseAscii(byte[] b, int off, int len) {
        len += off;
        for (int i = off; i < len; i++) {
            if (b[i] >= 'A' && b[i] <= 'Z') {
                b[i] += 32;
            }
        }
    }

    /**
     * Treats the input as megabytes: values of 1024 and above become gigabytes, whole ones without
     * decimals (2048 gives "2GB") and others with one decimal (1536 gives "1.5GB", 1100 gives
     * "1.1GB"); smaller values print as-is, e.g. 500 gives "500MB".
     */
    public static String formatSizeWithUnit(int size) {
        StringBuffer resultBuffer = new StringBuffer();
        DecimalFormat decimalFormat = new DecimalFormat("###.0");
        if (size >= 1024) {
            double value = size / 1024.0;
            Double doubValue = value;
            if (value == doubValue.intValue()) {
                resultBuffer.append((int) value).append("GB");
            } else {
                resultBuffer.append(decimalFormat.format(value)).append("GB");
            }
        } else {
            resultBuffer.append(size).append("MB");
        }
        return resultBuffer.toString();
    }

    /**
     * Same conversion as formatSizeWithUnit with no unit appended, so 1536 gives "1.5" and 500
     * gives "500".
     */
    public static String formatSizeNoUnit(int size) {
        StringBuffer resultBuffer = new StringBuffer();
        DecimalFormat decimalFormat = new DecimalFormat("###.0");
        if (size >= 1024) {
            double value = size / 1024.0;
            Double doubValue = value;
            if (value == doubValue.intValue()) {
                resultBuffer.append((int) value).append("");
            } else {
                resultBuffer.append(decimalFormat.format(value)).append("");
            }
        } else {
            resultBuffer.append(size).append("");
        }
        return resultBuffer.toString();
    }

    /**
     * An empty or null share text, which happens whenever no invite code is stored, shows a toast
     * and skips the share chooser.
     */
    public static void shareInviteCode(Context context) {
        String shareContent = AppUtils.buildVpnShareContent(context);
        if (TextUtils.isEmpty(shareContent)) {
            Toast.makeText(context, "no invite code", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_to)));
    }

    /**
     * Returns null without an invite code; otherwise the link carries a referrer value whose inner
     * '=' and '&' are percent-encoded as %3D and %26 so it stays one query parameter, followed by
     * the code and the two flow amounts, and the invitee amount is shown in the message through
     * formatSizeWithUnit.
     */
    public static String buildVpnShareContent(Context context) {
        String inviteCode = HomeControl.getInstance().getInviteCode();
        if (TextUtils.isEmpty(inviteCode)) {
            return null;
        }
        int s = VipManager.getInviteOneFlow();
        int f = VipManager.getBeInvitedFlow();
        String url = VipManager.getFlowUrl() + "?referrer=utm_source%3DVPNshare%26utm_medium%3DVPNshare%26pid%3DVPNshare%26bdct%3Da&code=" + inviteCode + "&s=" + s + "&f=" + f;

        String shareContent = context.getString(R.string.vpn_shared_content, formatSizeWithUnit(f), inviteCode, url);
        EsLog.d("getVpnSharedContent", "" + shareContent);
        return shareContent;
    }

    /**
     * Uses the application instance, so it needs no activity; any exception, such as a missing
     * clipboard service, turns into a false return.
     */
    public static boolean copyToClipboard(String content) {
        try {
            ClipboardManager clipboard = (ClipboardManager) ESApplication.getInstance()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", content);
            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the first item of a plain-text clip and, if it contains the fixed marker phrase and
     * both brackets, takes the text between the first '[' and the next ']'; for "... [ABC123] ..."
     * the code is "ABC123".
     */
    public static void checkClipboardInviteCode(final Context context) {
        final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboardManager.hasPrimaryClip()) {
            return;
        } else {
            if (!(clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
                return;
            } else {
                ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
                if (item.getText() != null) {
                    String clipdata = item.getText().toString();
                    clipdata.trim();
                    EsLog.d("ClipData", "clipdata is == " + clipdata);
                    if (clipdata.contains("Dual Space") && clipdata.contains("[") && clipdata.contains("]")) {
                        // The -1 limit keeps trailing empty strings, so whenever '[' is present
                        // the split has at least two elements and codes[1] exists, e.g. "x["
                        // yields "x" and "".
                        String[] codes = clipdata.split("\\[", -1);
                        String temp = codes[1];
                        String code = temp.split("\\]", -1)[0];
                        EsLog.d("ClipData", "invite code is == " + code);
                        // Only six-character codes are accepted; the VPN screen opens only for VIP
                        // users or when offline, but the clipboard is emptied for every accepted
                        // code so the same code is not picked up again.
                        if (!TextUtils.isEmpty(code) && code.length() == 6) {
                            if (VipManager.isVip() || !NetworkUtil.isConnected()) {
                                Intent intent = new Intent(context, VpnMainActivity.class);
                                intent.putExtra(AppConstants.GO_VPN_MAIN_ACTION, 1);
                                intent.putExtra(AppConstants.VPN_MAIN_INVITE_CODE, code);
                                context.startActivity(intent);
                            }
                            clipboardManager.setText("");
                        }
                    }
                }
            }
        }
    }
}
