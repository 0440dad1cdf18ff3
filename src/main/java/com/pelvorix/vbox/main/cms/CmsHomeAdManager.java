/*
 * Turns the home advert config into AdvertManager.AdvertInfo entries and hands the list to the
 * AdvertManager singleton, replacing what it held. A disabled payload pushes an empty list. A
 * payload that fails to parse pushes nothing, so the previous list stays. parseData always returns
 * null.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.main.home.manager.AdvertManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsHomeAdManager extends CmsManagerBase {

    private Context context;

    public CmsHomeAdManager(Context context) {
        super(CmsConfig.homeAdKey);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String content, boolean isDiskInfo) {
        try {
            parseAndStore(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void parseAndStore(String content) throws JSONException {
        JSONObject root = new JSONObject(content);
        boolean enable = root.optBoolean("enable", false);
        if (enable) {
            JSONObject datas = root.getJSONObject("datas");
            if (datas != null) {
                // When app_datas is absent the loop is skipped, so an enabled payload with no
                // entries still clears the adverts.
                JSONArray appDatas = datas.optJSONArray("app_datas");
                List<AdvertManager.AdvertInfo> list = new ArrayList<>();
                if (appDatas != null) {
                    for (int i = 0; i < appDatas.length(); i++) {
                        AdvertManager.AdvertInfo info = new AdvertManager.AdvertInfo();
                        // A non-object element throws here and aborts the whole list before
                        // setAdvertAppDataList is reached.
                        JSONObject jsonObject = appDatas.getJSONObject(i);
                        // A missing string field becomes an empty string, not null.
                        info.packageName = jsonObject.optString("pkg", "");
                        info.iconUrl = jsonObject.optString("url_app_icon", "");
                        info.adImageUrl = jsonObject.optString("url_ad_img", "");
                        info.linkUrl = jsonObject.optString("url_download","");

                        // The locale maps are assigned only when their arrays are present;
                        // otherwise the fields stay as AdvertInfo created them.
                        JSONArray nameLags = jsonObject.optJSONArray("name_lag");
                        if (nameLags != null) {
                            info.titlesByLocale = parseLocalizedMap(nameLags);
                        }
                        JSONArray desLags = jsonObject.optJSONArray("description_lag");
                        if (desLags != null) {
                            info.descriptionsByLocale = parseLocalizedMap(desLags);
                        }

                        list.add(info);
                    }
                }
                AdvertManager.getInstance().setAdvertAppDataList(list);
            }
        } else {
            List<AdvertManager.AdvertInfo> advertAppDataList = new ArrayList<>();
            AdvertManager.getInstance().setAdvertAppDataList(advertAppDataList);
        }
    }

    /**
     * Flattens an array of small objects into one map by copying every key/value pair, and a later
     * duplicate key overwrites an earlier one. So [{"en":"A"},{"fr":"B","en":"C"}] gives en=C and
     * fr=B. A JSONException ends the loop, and the pairs gathered so far are returned.
     */
    private Map<String, String> parseLocalizedMap(JSONArray array) {
        Map<String, String> map = new HashMap<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Iterator<String> keys = item.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, item.optString(key, ""));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return map;
    }
}
