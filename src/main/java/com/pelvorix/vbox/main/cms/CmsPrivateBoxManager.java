/*
 * Stores two package-name lists for the private box, received from CMS under appKeyR, in the
 * "vpn_magic_private" preferences as JSON array strings. parseData writes both lists in one edit,
 * and only when "datas" holds both arrays. A payload missing either array leaves the stored pair
 * unchanged. parseDefault sends a bundled JSON of the same shape through the same path.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsPrivateBoxManager extends CmsManagerBase {

    private Context context;

    /**
     * Bundled payload in the CMS format. Only its "datas" object is read, so the "name" and
     * "enable" fields have no effect.
     */
    private String defaultJsonConfig = "{" +
            "            \"name\": \"private_app_list\"," +
            "            \"enable\": true," +
            "            \"datas\": {" +
            "                \"pri_rec_list\":[\"org.mozilla.firefox\",\"com.UCMobile.intl\",\"com.opera.browser\",\"com.ksmobile.cb\",\"com.uc.browser.en\",\"org.mozilla.focus\",\"com.duckduckgo.mobile.android\",\"com.brave.browser\",\"com.tinder\",\"sg.bigo.live\",\"omegle.tv\",\"org.telegram.messenger\",\"com.viber.voip\",\"com.vkontakte.android\",\"com.whatsapp.w4b\",\"app.buzz.share\",\"com.uc.vmlite\",\"com.p1.mobile.putong\",\"com.videochat.livu\",\"com.myyearbook.m\",\"com.mico\",\"com.exutech.chacha\",\"com.michatapp.im.lite\",\"com.asiainno.uplive.aiglamour\",\"com.zhiliaoapp.musically\",\"com.badoo.mobile\",\"com.jaumo\",\"com.tumblr\",\"ru.ok.android\",\"ru.mamba.client\",\"drug.vokrug\",\"com.dating.android\",\"com.taggedapp\",\"com.linkedin.android\",\"com.blued.international\",\"com.grindrapp.android\",\"com.thankyo.hwgame\"]," +
            "                \"pri_choose_list\":[\"com.tinder\",\"sg.bigo.live\",\"omegle.tv\",\"org.telegram.messenger\",\"com.viber.voip\",\"com.vkontakte.android\",\"com.whatsapp.w4b\",\"com.p1.mobile.putong\",\"com.linkedin.android\",\"com.blued.international\",\"com.grindrapp.android\"]" +
            "            }" +
            "        }";

    public CmsPrivateBoxManager(Context context) {
        super(CmsConfig.appKeyR);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {
        try {
            EsLog.d("cms", "CmsPrivateBoxManager data is " + dataJson);
            JSONObject object = new JSONObject(dataJson);
            // optJSONObject returns null for a missing or non-object "datas", so such a payload
            // stores nothing instead of throwing.
            JSONObject datas = object.optJSONObject("datas");
            if (datas != null) {
                JSONArray recList = datas.optJSONArray("pri_rec_list");
                JSONArray chooseList = datas.optJSONArray("pri_choose_list");
                // Requiring both arrays means the two keys are always written together. Empty
                // arrays are accepted and stored as "[]".
                if(recList != null && chooseList != null) {
                    SharedPreferences.Editor prefs = context.getSharedPreferences("vpn_magic_private", Context.MODE_PRIVATE).edit();
                    // toString serializes each array to compact JSON text, so any reader must
                    // parse it back into a list.
                    prefs.putString("KEY_CMS_PRIVATE_BOX_RECLIST", recList.toString());
                    prefs.putString("KEY_CMS_PRIVATE_BOX_CHOOSELIST", chooseList.toString());
                    PrefsUtils.apply(prefs);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void parseDefault() {
        // isDefault is passed as false, and parseData does not read that argument.
        parseData(defaultJsonConfig, false);
    }
}
