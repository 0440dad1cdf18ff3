/*
 * Stores the share-prompt limits from CMS (appKeyE): prompt count, launch count and hour interval,
 * under the "cloudShare" preference keys. Nothing is written unless "enable" is true. All three
 * values are read before any write, so a missing field throws first and the values are updated
 * together or not at all.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsShareManager extends CmsManagerBase{

    private Context context;

    public CmsShareManager(Context context) {
        super(CmsConfig.appKeyE);
        this.context = context;
    }


    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            // optBoolean defaults to false, so an absent flag skips the update.
            boolean enable = jsonObject.optBoolean("enable");
            if (enable) {
                JSONObject datas = jsonObject.getJSONObject("datas");
                if (datas != null) {
                    EsLog.d("share", datas.toString());
                    int appStartNum = datas.getInt("app_start_num");
                    int timeInterval = datas.getInt("time_interval");
                    int shareNum = datas.getInt("show_pop_num");
                    PreferenceHelper.getInstance().putValue("cloudShareCount", shareNum);
                    PreferenceHelper.getInstance().putValue("cloudSharelaunchAppCount", appStartNum);
                    PreferenceHelper.getInstance().putValue("cloudShareTimeInterval", timeInterval);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
