package com.pelvorix.vbox.main.vpn;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.home.control.HomeControl;
import com.pelvorix.vbox.main.util.AdEventTracker;

/**
 * VPN user id generation utility.
 * <p>
 * Uses the user token from HomeControl, falling back to the channel name from AdEventTracker.
 * The chosen identifier has '+', '/' and '=' replaced.
 */
public class VpnUserIdUtil {

    public static final String DEFAULT_TOKEN = "0efa12d0";

    /**
     * Prefers the HomeControl token and falls back to the channel name when the token is empty.
     */
    public static String getUserId(Context mContext) {
        // prefer user token first
        String token = HomeControl.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            token = AdEventTracker.getChannelName(mContext);
        }
        EsLog.e("VpnUserIdUtil", "token is == " + token);
        return sanitizeId(token);
    }

    /**
     * Replace '+', '/' and '=' with underscore.
     */
    private static String sanitizeId(String token) {
        // For example, "ab+c/d==" becomes "ab_c_d__".
        token = token.replaceAll("\\+", "_");
        token = token.replaceAll("\\/", "_");
        token = token.replaceAll("\\=", "_");
        return token;
    }
}
