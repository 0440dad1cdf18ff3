/*
 * Stores the notification test group sent by CMS and reads it back, with a fallback derived from
 * the device token. parseData takes "rule-name" from the payload, upper-cases it and writes it to
 * the "file_notify_private" preferences under "key_notify_test". getNotifyTestGroup reads that key
 * through the static store. When the key is empty, it picks A, B or C from the token instead.
 * parseData returns null on every path.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import dgb.token.TokenProvider;

/**
 * Keeps the notification A/B group in "file_notify_private", fetched under the CMS key appKeyU
 * that it is registered with.
 */
public class NotifyAbtestManager extends CmsManagerBase {
    private Context context;
    /**
     * Created when the class loads, so ESApplication must already have an instance. It opens the
     * same file name that parseData writes to.
     */
    private static PreferenceStore prefs3 = new PreferenceStore(ESApplication.getInstance().getApplicationContext(), "file_notify_private");

    public NotifyAbtestManager(Context context) {
        super(CmsConfig.appKeyU);
        this.context = context;
    }


    @Override
    protected CmsResult parseData(String data, boolean hit) {
        try {
            EsLog.d("cms", "CmsVpnPriceSubscriptionAbtestManager data is " + data);
            JSONObject root = new JSONObject(data);
            String ruleName = root.optString("rule-name", "");
            SharedPreferences.Editor editor = context.getSharedPreferences("file_notify_private", Context.MODE_PRIVATE).edit();
            // Upper-casing turns a rule "b" into "B". A payload without "rule-name" stores an
            // empty string, which getNotifyTestGroup treats as no group.
            editor.putString("key_notify_test", ruleName.toUpperCase());
            PrefsUtils.apply(editor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getNotifyTestGroup() {
        String group = (String) prefs3.getValue("key_notify_test", "");
        if (TextUtils.isEmpty(group)) {
            // The token needs at least three characters. The derived group is not saved, so it is
            // worked out again on each call.
            String charC = String.valueOf(TokenProvider.getToken(ESApplication.getInstance().getApplicationContext()).charAt(2));
            // Examples: a third character 'K' gives A, 'k' gives B, and 'z', 'V' or a digit gives
            // C, because both letter ranges stop at u.
            if ("ABCDEFGHIJKLMNOPQRSTU".contains(charC)) {
                group = "A";
            } else if ("abcdefghijklmnopqrstu".contains(charC)) {
                group = "B";
            } else {
                group = "C";
            }
        }
        return group;
    }
}
