/*
 * Holds the subscription price test tiers. parseData copies the four tier objects t_a to t_d from
 * "datas" into the "vpn_magic_private" preferences as JSON strings. parsePriceConfig turns one
 * stored string back into a ProductInfo. applyDefault runs the built-in defaultConfig through
 * parseData. VipManager reads these keys back and calls applyDefault from its loadDefaults.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅价格cmd配置
 */
public class VipConfig extends CmsManagerBase {


    /**
     * Built per instance from the application context, so ESApplication must already exist. It
     * uses the same file name as VipManager's store.
     */
    private PreferenceStore prefs4 = new PreferenceStore(ESApplication.getInstance().getApplicationContext(), "vpn_magic_private");

    /**
     * Has the same shape as a CMS payload. Tier t_d has a non-zero free_day of 7.
     * VipManager.loadDefaults reapplies these defaults only when the stored D tier is missing or
     * has free_day 0, so after one application it stops.
     */
    private String defaultConfig = "{\"name\": \"vpn_price\",\"enable\": true,\"datas\": {\"t_a\":{\"free_day\":0,\"productId_1\":\"a_1_month\",\"discount_1\":\"\",\"productId_2\":\"a_6_month\",\"discount_2\":\"10\",\"productId_3\":\"a_1_year\",\"discount_3\":\"44\"},\"t_b\":{\"free_day\":0,\"productId_1\":\"b_1_month\",\"discount_1\":\"\",\"productId_2\":\"b_3_month\",\"discount_2\":\"22\",\"productId_3\":\"b_1_year\",\"discount_3\":\"44\"},\"t_c\":{\"free_day\":0,\"productId_1\":\"c_1_month\",\"discount_1\":\"\",\"productId_2\":\"c_6_month\",\"discount_2\":\"16\",\"productId_3\":\"c_1_year\",\"discount_3\":\"45\"},\"t_d\":{\"free_day\":7,\"active_switch\": 0,\"active_no\":\"1\",\"productId_1\":\"activityprice1_1_month\",\"discount_1\":\"50\",\"productId_2\":\"activityprice1_1_month\",\"discount_2\":\"50\",\"productId_3\":\"activityprice1_1_month\",\"discount_3\":\"50\"}}}";

    private Context context;

    public VipConfig(Context context) {
        super(CmsConfig.appKeyO);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String data, boolean hit) {
        try {
            EsLog.d("cms", "CmsVpnPriceConfigManager data is " + data);
            JSONObject root = new JSONObject(data);

            JSONObject datas = root.optJSONObject("datas");
            // A payload without "datas" writes nothing and keeps the tiers already stored.
            if (datas == null) {
                return null;
            }

            JSONObject price_a = datas.optJSONObject("t_a");
            JSONObject price_b = datas.optJSONObject("t_b");
            JSONObject price_c = datas.optJSONObject("t_c");
            JSONObject price_d = datas.optJSONObject("t_d");

            // All or nothing: if any of the four tiers is missing, none is written. The stored
            // tiers therefore always come from a single payload.
            if(null == price_a || null == price_b || null == price_c || null == price_d) {
                return null;
            }

            // Each tier is stored as its JSON text and parsed again later by parsePriceConfig.
            prefs4.putValue("KEY_CMS_VPN_PRICE_TEST_A_CONFIG", price_a.toString());
            prefs4.putValue("KEY_CMS_VPN_PRICE_TEST_B_CONFIG", price_b.toString());
            prefs4.putValue("KEY_CMS_VPN_PRICE_TEST_C_CONFIG", price_c.toString());
            prefs4.putValue("KEY_CMS_VPN_PRICE_TEST_D_CONFIG", price_d.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Builds a ProductInfo tagged with the preference key it was read from. If data can't be
     * parsed, the exception is caught and info comes back with only key set: freeDay is 0, the
     * product and discount strings are null, and activeNo is "".
     */
    public static ProductInfo parsePriceConfig(String key, String data) {
        ProductInfo info = new ProductInfo();
        info.key = key;
        try {
            JSONObject root = new JSONObject(data);
            // A parsed object without "free_day" gets 7. For example, {} yields 7, while
            // {"free_day":0} yields 0.
            info.freeDay = root.optInt("free_day", 7);
            info.productId1 = root.optString("productId_1", "");
            info.discount1 = root.optString("discount_1", "");
            info.productId2 = root.optString("productId_2", "");
            info.discount2 = root.optString("discount_2", "");
            info.productId3 = root.optString("productId_3", "");
            info.discount3 = root.optString("discount_3", "");
            info.activeNo = root.optString("active_no", "");
            // Only the value 1 turns the switch on. 0, 2 or a missing field all give false.
            int switch0 = root.optInt("active_switch", 0);
            info.activeSwitch = switch0 == 1;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }


    /**
     * Overwrites all four stored tiers with the defaults, whatever CMS sent before.
     */
    public void applyDefault() {
        parseData(defaultConfig, false);
    }

    /**
     * Plain value holder filled by parsePriceConfig. key records which tier key it came from.
     */
    public static class ProductInfo {
        public String key = "";
        public int freeDay;
        public String productId1;
        public String discount1;
        public String productId2;
        public String discount2;
        public String productId3;
        public String discount3;
        public String activeNo = "";
        public boolean activeSwitch;
    }
}
