/*
 * Applies CMS recommendation settings from the payload's "datas" object. interval and most_count
 * go to BannerController, and time is stored as "show_recommend_time". Any field that is missing
 * or equal to -1 leaves the current setting unchanged, and null is always returned.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.main.home.control.BannerController;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendConfigManager extends CmsManagerBase {
    private Context context;

    public RecommendConfigManager(Context context) {
        super(CmsConfig.appKeyL);
        this.context = context;
    }


    @Override
    protected CmsResult parseData(String data, boolean hit) {
        try {
            // Empty or null data skips all parsing, so nothing changes.
            if (!TextUtils.isEmpty(data)) {
                JSONObject root = new JSONObject(data);

                // getJSONObject throws if "datas" is absent. The catch below swallows the
                // exception, so none of the three settings is applied.
                JSONObject datas = root.getJSONObject("datas");
                if (datas != null) {
                    // -1 is the "not sent" marker. For {"datas":{"interval":30}}, only the
                    // interval is set, while most_count and time are skipped.
                    int interval = datas.optInt("interval", -1);
                    int most_count = datas.optInt("most_count", -1);
                    int time = datas.optInt("time", -1);

                    if (interval != -1) {
                        BannerController.getInstance().setIntervalTime(interval);
                    }

                    if (most_count != -1) {
                        BannerController.getInstance().setMostCount(most_count);
                    }

                    if (time != -1) {
                        PreferenceHelper.getInstance().putInt("show_recommend_time", time);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
