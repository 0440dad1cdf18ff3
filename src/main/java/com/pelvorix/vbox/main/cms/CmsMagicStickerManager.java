/*
 * Takes short_url from the datas object and stores it in the vpn_magic_private preferences under
 * KEY_CMS_MAGIC_STICKER_URL. loadDefault runs the built-in JSON through the same parseData, so the
 * stored value can be seeded before remote data arrives. parseData returns null in every case.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsMagicStickerManager extends CmsManagerBase {

    /**
     * Same name/enable/datas shape as a remote payload; parseData does not check enable.
     */
    private String defaultJson = "{" +
            "            \"name\": \"magic_sticker\"," +
            "            \"enable\": true," +
            "            \"datas\": {" +
            "                \"short_url\":\"https://links.example/\"" +
            "            }" +
            "        }";

    private Context context;

    public CmsMagicStickerManager(Context context) {
        super(CmsConfig.magicStickerKey);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String content, boolean isDiskInfo) {
        try {
            EsLog.d("cms", "CmsMagicStickerManager data is " + content);
            JSONObject dataObject = new JSONObject(content);
            JSONObject obj = dataObject.optJSONObject("datas");
            // Without a datas object nothing is stored, and parseData returns early.
            if (obj == null) {
                return null;
            }
            String shortUrl = obj.optString("short_url", "");
            // An empty or missing short_url keeps the value stored earlier.
            if (!TextUtils.isEmpty(shortUrl)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "vpn_magic_private", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("KEY_CMS_MAGIC_STICKER_URL", shortUrl);
                PrefsUtils.apply(editor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void loadDefault() {
        // Passes isDiskInfo false, the flag refresh uses for freshly arrived data.
        parseData(defaultJson, false);
    }
}
