/*
 * Holds the CMS rules for the rate prompt. parseData stores the limits from the appKeyB payload
 * (prompt count, launch count and hour interval) in PreferenceHelper. shouldShow compares those
 * limits with the counters "rateCount", "launchDualAppCount" and "cloudTimeInterval_startTime".
 * When the payload's currentTest differs from the stored test id, the counters are cleared so that
 * the new rule starts from zero.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsRateStrategy extends CmsManagerBase{

    Context context;

    public CmsRateStrategy(Context context) {
        super(CmsConfig.appKeyB);
        this.context = context;
    }

    private void parseRateConfig(String json) throws JSONException  {
        JSONObject jsonObject = new JSONObject(json);
        // "enable" defaults to false, so a payload without it changes nothing.
        boolean enable = jsonObject.optBoolean("enable",false);
        if (enable) {
            JSONObject datas = jsonObject.getJSONObject("datas");
            if (datas != null) {
                // getInt throws on any missing field. All four must be present, or nothing is
                // stored.
                int appStartNum = datas.getInt("app_start_num");
                int timeInterval = datas.getInt("time_interval");
                int rateNum = datas.getInt("rate_pop_num");
                int currentTest = datas.getInt("currentTest");
                PreferenceHelper.getInstance().putValue("cloudrateCount", rateNum);
                PreferenceHelper.getInstance().putValue("cloudlaunchAppCount", appStartNum);
                PreferenceHelper.getInstance().putValue("cloudTimeInterval", timeInterval);
                // 测试规则有变化，数据重置
                if (PreferenceHelper.getInstance().getInt("rate_show_opportunity", 0) != currentTest) {
                    EsLog.e("CmsRateStrategy","currentTest is chanage and rate show reset");
                    PreferenceHelper.getInstance().putValue("rate_show_opportunity", currentTest);
                    // A start time of 0 makes the interval condition in shouldShow pass at once.
                    PreferenceHelper.getInstance().putValue("cloudTimeInterval_startTime", 0L);
                    PreferenceHelper.getInstance().putValue("launchDualAppCount", 0);
                    PreferenceHelper.getInstance().putValue("rateCount", 0);
                }
            }
        }
    }

    /**
     * The rate prompt is due while fewer prompts than cloudrateCount were shown, once
     * cloudlaunchAppCount clone launches are counted, and cloudTimeInterval hours after the last
     * prompt. Without a CMS rule the defaults are those of the share guide.
     */
    public static boolean shouldShow() {
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        long lastShown = prefs.getLong("cloudTimeInterval_startTime", 0L);
        // Example: rateCount 1 < 3, launchDualAppCount 2 >= 2, and the last prompt was 25 h ago,
        // which exceeds 24 h = 86,400,000 ms, so the result is true. With rateCount at 3 the
        // result is false whatever the other values are.
        return prefs.getInt("rateCount", 0) < prefs.getInt("cloudrateCount", 3)
                && prefs.getInt("launchDualAppCount", 0) >= prefs.getInt("cloudlaunchAppCount", 2)
                && System.currentTimeMillis() - lastShown > prefs.getInt("cloudTimeInterval", 24) * 60 * 60 * 1000L;
    }

    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {

        try {
            parseRateConfig(dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
