/*
 * Turns the CMS update payload under appKeyF into an update flag. A lazily created singleton
 * receives the JSON in parseData. When "enable" is true, it stores the advertised version name and
 * APK URL through PreferenceHelper. It then compares that version with the installed app's version
 * name and writes "has_new_version". JSON errors are printed, and the result is null in every
 * case.
 */
package com.pelvorix.vbox.main.cms;

import android.text.TextUtils;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.update.Version;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsApkVersionManager extends CmsManagerBase {

    private static CmsApkVersionManager instance;

    /**
     * Creates the single instance on the first call. The inner null check stops two threads that
     * both passed the outer check from building two instances.
     */
    public static CmsApkVersionManager getInstance(){
        if (instance == null) {
            synchronized (CmsApkVersionManager.class) {
                if (instance == null) {
                    instance = new CmsApkVersionManager();
                }
            }
        }
        return instance;
    }


    private CmsApkVersionManager() {
        super(CmsConfig.appKeyF);
    }

    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {

        try {
            parseConfig(dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void parseConfig(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // getBoolean throws when "enable" is absent or not a boolean, so such a payload is dropped
        // before anything is stored.
        boolean enable = jsonObject.getBoolean("enable");
        if (enable) {
            // A missing or non-object "datas" throws here, which ends the parse before any write.
            JSONObject datas = jsonObject.getJSONObject("datas");
            if (datas != null) {
                String version = datas.getString("version");
                String apkUrl = datas.getString("apk_url");
                // Both values are stored before the comparison, because checkNewVersion reads the
                // version back from preferences rather than taking it as an argument.
                PreferenceHelper.getInstance().putValue("cms_apk_version", version);
                PreferenceHelper.getInstance().putValue("cms_apk_url", apkUrl);
                checkNewVersion();
            }
        }
    }

    /**
     * Leaves "has_new_version" untouched when no CMS version is stored. Otherwise the flag is true
     * only when compareVersion returns 1 for the CMS version against the installed one. Any other
     * result, including equal versions, stores false.
     */
    private  void  checkNewVersion() {
        String localVersionName = ClientUtils.getAppVersionName(ESApplication.getInstance());
        String newVersonName = PreferenceHelper.getInstance().getString("cms_apk_version");
        if (!TextUtils.isEmpty(newVersonName)){
            Version sysVersion = new Version(localVersionName);
            Version cmsVersion = new Version(newVersonName);
            if (cmsVersion.compareVersion(sysVersion) == 1) {
                PreferenceHelper.getInstance().putValue("has_new_version", true);
            } else {
                PreferenceHelper.getInstance().putValue("has_new_version", false);
            }
        }
    }
}
