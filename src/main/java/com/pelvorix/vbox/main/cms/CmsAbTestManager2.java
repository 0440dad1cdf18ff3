/*
 * Records which A/B test group a CMS payload under appKeyM selects. parseData reads "rule-name"
 * and "version" and stores the upper-cased name in the "APK_TEST_MMODE" preferences. It does this
 * only when no version is stored yet or the new version is numerically higher, so an older or
 * equal payload never overwrites a later choice. The result is always null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsAbTestManager2 extends CmsManagerBase{

    private Context context;

    public CmsAbTestManager2(Context context) {
        super(CmsConfig.appKeyM);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {
        try {
            EsLog.d("cms", "CmsAbTestManager data is " + dataJson);
            JSONObject object = new JSONObject(dataJson);
            // A missing "rule-name" becomes an empty string and a missing "version" becomes "0",
            // so neither absence throws a JSONException.
            String testName = object.optString("rule-name", "");
            String version = object.optString("version", "0");
            SharedPreferences preferences = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
            String lastVersion = preferences.getString("KEY_SUPPER_URL_TEST_VERSION","");
            // Versions are compared as integers, not as text. With "9" stored, an incoming "10"
            // gives 10 > 9 and the write happens. An incoming "9" leaves both keys unchanged.
            if (TextUtils.isEmpty(lastVersion) || Integer.parseInt(version) > Integer.parseInt(lastVersion)){
                SharedPreferences.Editor prefs = preferences.edit();
                prefs.putString("KEY_SUPPER_URL_TEST_CURRENT", testName.toUpperCase());
                prefs.putString("KEY_SUPPER_URL_TEST_VERSION", version);
                PrefsUtils.apply(prefs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
