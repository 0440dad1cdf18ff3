/*
 * When the payload is enabled, collects the package names in facebook_login_list and saves them
 * through PackageTables together with the datas version. It always returns null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.packagecache.PackageTables;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsFacebookLoginManager extends CmsManagerBase   {

    private Context context;
    public CmsFacebookLoginManager(Context context) {
        super(CmsConfig.facebookLoginKey);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String content, boolean isDiskInfo) {
        try {
            EsLog.d("cms","needfacebook data is == " + content);
            JSONObject root = new JSONObject(content);
            // A missing or false enable means no save call at all.
            boolean enable = root.optBoolean("enable", false);
            if (enable) {
                // A missing datas object or version throws JSONException, which is logged, and
                // nothing is saved.
                JSONObject datas = root.getJSONObject("datas");
                if (datas != null) {
                    int version = datas.getInt("version");
                    List<String> needFacebookLoginList = new ArrayList<>();
                    // Without the array nothing is saved, while an empty array saves an empty list
                    // with its version.
                    if (datas.has("facebook_login_list")) {
                        JSONArray facebook_login_list = datas.getJSONArray("facebook_login_list");
                        for (int i = 0; i < facebook_login_list.length(); i++) {
                            needFacebookLoginList.add(facebook_login_list.getString(i));
                        }
                        PackageTables.saveFbLoginPackages(context, needFacebookLoginList, version);
                        EsLog.d("cms","needfacebook_login size is " + needFacebookLoginList.size());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
