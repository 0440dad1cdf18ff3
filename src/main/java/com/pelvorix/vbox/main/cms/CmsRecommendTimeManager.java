/*
 * Stores the recommendation display time from CMS as "show_recommend_time". It is built with the
 * same assistantKey as CmsRecommendListManager, and only the "show_time" field inside "datas" is
 * read.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.main.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsRecommendTimeManager extends CmsManagerBase{

    private Context context;

    public CmsRecommendTimeManager(Context context) {
        super(CmsConfig.assistantKey);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {
        try {
            // A null or empty payload is skipped without parsing.
            if (!TextUtils.isEmpty(dataJson)) {
                JSONObject rootObject = new JSONObject(dataJson);
                JSONObject datas = rootObject.getJSONObject("datas");
                if (datas != null) {
                    // -1 stands for a missing or unparseable show_time and keeps the stored value.
                    // Zero and negative values other than -1 are stored as given.
                    int show_time = datas.optInt("show_time", -1);
                    if (show_time != -1) {
                        PreferenceHelper.getInstance().putValue("show_recommend_time", show_time);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
