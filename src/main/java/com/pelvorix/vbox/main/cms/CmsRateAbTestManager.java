/*
 * Saves the rate-dialog test rule from CMS (appKeyV) as the "rate_dialog_abtest" preference. An
 * absent or empty "rate_rule" keeps the value stored earlier. Malformed JSON is printed and
 * ignored, and the result is always null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsRateAbTestManager extends CmsManagerBase{

    private Context context;

    public CmsRateAbTestManager(Context context) {
        super(CmsConfig.appKeyV);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {
        try {
            EsLog.e("cms", "rateAbtest data is == " + dataJson);
            JSONObject json = new JSONObject(dataJson);
            String rateRule = json.optString("rate_rule");
            // optString returns an empty string for a missing key, and isEmpty filters that out.
            if (!TextUtils.isEmpty(rateRule)){
                PreferenceHelper.getInstance().putValue("rate_dialog_abtest", rateRule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }



}
