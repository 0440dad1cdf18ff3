/*
 * Records the home-recommend test group from CMS (appKeyD) in the "APK_TEST_MMODE" preferences,
 * under keys separate from the other A/B rule stored in that file. The upper-cased "rule-name" and
 * its "version" are written only when no version is stored or the new version is numerically
 * larger.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsRecommendInstallManager extends CmsManagerBase{

    private Context context;

    public CmsRecommendInstallManager(Context context) {
        super(CmsConfig.appKeyD);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {
        try {
            EsLog.d("cms", "CmsRecomendInstallManager data is " + dataJson);
            JSONObject object = new JSONObject(dataJson);
            // getString throws when "rule-name" or "version" is missing, so such a payload changes
            // nothing.
            String testName = object.getString("rule-name");
            String version = object.getString("version");
            SharedPreferences preferences = context.getSharedPreferences("APK_TEST_MMODE", Context.MODE_PRIVATE);
            String lastVersion = preferences.getString("APP_HOME_RECOMMEND_TEST_CURRENT","");
            // Example: with "3" stored, an incoming "3" skips the write, while "4" replaces both
            // the group and the stored version.
            if (TextUtils.isEmpty(lastVersion) || Integer.parseInt(version) > Integer.parseInt(lastVersion)){
                SharedPreferences.Editor prefs = preferences.edit();
                prefs.putString("APP_HOME_RECOMMEND_TEST_MMODE", testName.toUpperCase());
                prefs.putString("APP_HOME_RECOMMEND_TEST_CURRENT", version);
                PrefsUtils.apply(prefs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
