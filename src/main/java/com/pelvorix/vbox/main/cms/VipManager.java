/*
 * Static read side of the "vpn_magic_private" preferences, which VipConfig, VpnAbtestManager,
 * VpnFlowControlManager and other CMS managers write. It maps a test group to a price tier and
 * falls back to a token-derived group. It also decodes the stored private-box lists and returns
 * the flow settings. loadDefaults seeds built-in values for any section that is still unset. isVip
 * is the exception and reads PreferenceHelper instead.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.util.PreferenceHelper;
import com.pelvorix.vbox.main.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import dgb.token.TokenProvider;

public class VipManager {
    /**
     * Created when the class loads, so ESApplication must already have an instance.
     */
    private static PreferenceStore prefs = new PreferenceStore(ESApplication.getInstance().getApplicationContext(), "vpn_magic_private");

    public static VipConfig.ProductInfo getPriceConfig(String group) {
        // group must not be null. "a" or "A" selects tier A and "b" selects tier B. Anything else,
        // including "C", "D" or "", falls to tier C.
        String key = "KEY_CMS_VPN_PRICE_TEST_C_CONFIG";
        if (group.equalsIgnoreCase("A")) {
            key = "KEY_CMS_VPN_PRICE_TEST_A_CONFIG";
        } else if (group.equalsIgnoreCase("B")) {
            key = "KEY_CMS_VPN_PRICE_TEST_B_CONFIG";
        }
        // Never returns null: an unstored tier still goes through parsePriceConfig and comes back
        // with only its key set.
        return VipConfig.parsePriceConfig(key, (String) prefs.getValue(key, ""));
    }

    public static VipConfig.ProductInfo getDefaultPriceConfig() {
        String json = (String) prefs.getValue("KEY_CMS_VPN_PRICE_TEST_D_CONFIG", "");
        // null means the D tier was never stored. loadDefaults uses this to seed the price
        // defaults.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return VipConfig.parsePriceConfig("KEY_CMS_VPN_PRICE_TEST_D_CONFIG", json);
    }

    public static String getTestGroup() {
        String group = (String) prefs.getValue("KEY_CMS_VPN_TEST", "");
        if (TextUtils.isEmpty(group)) {
            // No group from CMS yet: derive one from the third character of the token
            String charC = String.valueOf(TokenProvider.getToken(ESApplication.getInstance().getApplicationContext()).charAt(2));
            // The CMS value comes from VpnAbtestManager and is already upper-case. The derived
            // group is not stored, so it is computed again on each call. A third token character
            // 'c' gives B.
            if ("ABCDEFGHIJKLMNOPQRSTU".contains(charC)) {
                group = "A";
            } else if ("abcdefghijklmnopqrstu".contains(charC)) {
                group = "B";
            } else {
                group = "C";
            }
        }
        return group;
    }

    public static String getMagicStickerUrl() {
        return (String) prefs.getValue("KEY_CMS_MAGIC_STICKER_URL", "");
    }

    /**
     * A missing key gives an empty list. On a JSON error the list keeps whatever was added before
     * the error.
     */
    public static List<String> getPrivateBoxRecList(){
        List<String> data  = new ArrayList<>();
        String json = (String) prefs.getValue("KEY_CMS_PRIVATE_BOX_RECLIST", "");
        if (!TextUtils.isEmpty(json)){
            try {
                JSONArray root = new JSONArray(json);
                for (int i = 0; i < root.length(); i++){
                    data.add(root.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Works the same way as getPrivateBoxRecList, but reads the choose-list key.
     */
    public static List<String> getPrivateBoxChooseList(){
        List<String> data  = new ArrayList<>();
        String json = (String) prefs.getValue("KEY_CMS_PRIVATE_BOX_CHOOSELIST", "");
        if (!TextUtils.isEmpty(json)){
            try {
                JSONArray root = new JSONArray(json);
                for (int i = 0; i < root.length(); i++){
                    data.add(root.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static int getBindFreeFlow(){
        // 0 means unset here, and loadDefaults relies on that.
        return (Integer) prefs.getValue("KEY_CMS_VPN_CONTROL_BIND_FREE_FLOW", 0);
    }

    public static int getTimeout(){
        return (Integer) prefs.getValue("KEY_CMS_VPN_CONTROL_TIMEOUT", 0);
    }

    public static int getInviteOneFlow(){
        return (Integer) prefs.getValue("KEY_CMS_VPN_CONTROL_INVITE_ONE_FLOW", 0);
    }


    public static int getBeInvitedFlow(){
        return (Integer) prefs.getValue("KEY_CMS_VPN_CONTROL_BE_INVITED_FLOW", 0);
    }

    public static String getFlowUrl(){
        return (String) prefs.getValue("KEY_CMS_VPN_CONTROL_GET_FLOW_URL", "");
    }

    /**
     * Each section is checked on its own, and each fallback overwrites its whole section. For
     * example, a stored D tier with free_day 0 rewrites tiers A to C as well.
     */
    public static void loadDefaults() {
        Context context = ESApplication.getInstance().getApplicationContext();
        VipConfig.ProductInfo defaultPrice = getDefaultPriceConfig();
        // The null check comes first, so freeDay is only read from a real result.
        if (defaultPrice == null || defaultPrice.freeDay == 0) {
            VipConfig vipConfig = new VipConfig(context);
            vipConfig.applyDefault();
        }
        if (TextUtils.isEmpty(getMagicStickerUrl())) {
            CmsMagicStickerManager stickerManager = new CmsMagicStickerManager(context);
            stickerManager.loadDefault();
        }

        // Only the recommendation list is checked. A stored recommendation list with an empty
        // choose list does not trigger defaults.
        if (getPrivateBoxRecList().isEmpty()) {
            CmsPrivateBoxManager privateBoxManager = new CmsPrivateBoxManager(context);
            privateBoxManager.parseDefault();
        }

        // A CMS value of 0 for bind_free_flow looks unset, so the defaults replace it on the next
        // call.
        if (getBindFreeFlow()==0){
            VpnFlowControlManager vpnFlowControlManager = new VpnFlowControlManager(context);
            vpnFlowControlManager.applyDefault();
        }
    }

    public static void setDeveloper(boolean isDebug) {
        prefs.putValue("KEY_CURRENT_DEVELOPER", isDebug);
    }

    public static boolean isDeveloper() {
        return (Boolean) prefs.getValue("KEY_CURRENT_DEVELOPER", false);
    }

    /**
     * The subscription state that the billing screens store.
     */
    public static boolean isVip() {
        // Unlike the other getters, this reads PreferenceHelper rather than prefs, and
        // loadDefaults never touches it.
        return PreferenceHelper.getInstance().getBoolean("VPNSUBSUCCESS", false);
    }
}
