/*
 * Loads the recommended-app lists from CMS (assistantKey) into PackageTables. When "enable" is
 * true, parseRecommendConfig reads a version, a display count and two optional package arrays. It
 * stores the count as RECOMMEND_SHOW_COUNT, then passes both lists and the version to
 * PackageTables.savePackages. A JSON error anywhere in "datas" aborts before either store.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.packagecache.PackageTables;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsRecommendListManager extends CmsManagerBase{

    private Context context;

    public CmsRecommendListManager(Context context) {
        super(CmsConfig.assistantKey);
        this.context = context;
    }

    private void parseRecommendConfig(String json) throws JSONException  {
        JSONObject jsonObject = new JSONObject(json);
        // optBoolean defaults to false, so a payload without "enable" leaves the stored lists
        // alone.
        boolean enable = jsonObject.optBoolean("enable",false);
        if (enable) {
            JSONObject datas = jsonObject.getJSONObject("datas");
            if (datas != null) {
                int version = datas.getInt("version");
                datas.getString("update_url");
                // recommend_count is kept and stored as text rather than as an int.
                String showCount = datas.getString("recommend_count");
                List<String> freqPackages = new ArrayList<>();
                // A missing array yields an empty list rather than an error. A non-string element
                // is read through getString.
                if (datas.has("recommend_list")) {
                    JSONArray jsonArray = datas.getJSONArray("recommend_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        freqPackages.add(jsonArray.getString(i));
                    }
                }

                List<String>  otherPackages = new ArrayList<>();
                if (datas.has("other_recommend_list")) {
                    JSONArray jsonArray = datas.getJSONArray("other_recommend_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        otherPackages.add(jsonArray.getString(i));
                    }
                }
                PreferenceHelper.getInstance().putValue("RECOMMEND_SHOW_COUNT", showCount);
                EsLog.e("cms","thread name:" + Thread.currentThread().getName()   );

                // The lists are saved together with the CMS version. The counts logged below read
                // them back by the types "freq" and "other".
                PackageTables.savePackages(context,freqPackages,otherPackages,version);
                EsLog.e("cms"," freq pkg map size : " + PackageTables.getPackageNamesByType(context, "freq").size());
                EsLog.e("cms"," other pkg map size : " + PackageTables.getPackageNamesByType(context, "other").size());

            }
        }
    }

    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {

        try {
            parseRecommendConfig(dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
