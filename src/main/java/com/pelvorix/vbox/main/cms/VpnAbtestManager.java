/*
 * Stores the VPN price test group sent by CMS. parseData upper-cases the payload's "rule-name" and
 * writes it to "vpn_magic_private" under "KEY_CMS_VPN_TEST", where VipManager.getTestGroup reads
 * it. A missing rule name stores an empty string, which sends getTestGroup to its token fallback.
 * null is always returned.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VpnAbtestManager extends CmsManagerBase {
    private Context context;

    public VpnAbtestManager(Context context) {
        super(CmsConfig.appKeyP);
        this.context = context;
    }


    @Override
    protected CmsResult parseData(String data, boolean hit) {
        try {
            EsLog.d("cms", "CmsVpnPriceSubscriptionAbtestManager data is " + data);
            // Malformed data throws here. The catch leaves the previously stored group unchanged.
            JSONObject root = new JSONObject(data);
            String ruleName = root.optString("rule-name", "");
            SharedPreferences.Editor editor = context.getSharedPreferences("vpn_magic_private", Context.MODE_PRIVATE).edit();
            editor.putString("KEY_CMS_VPN_TEST", ruleName.toUpperCase());
            PrefsUtils.apply(editor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
