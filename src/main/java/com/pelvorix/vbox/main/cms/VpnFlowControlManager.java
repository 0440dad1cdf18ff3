/*
 * Parses VPN flow-control settings from the payload's "datas" object. It writes five values into
 * "vpn_magic_private", which VipManager's flow getters read back. applyDefault runs the built-in
 * defaultConfig through the same parseData, and VipManager.loadDefaults calls it while the stored
 * bind flow is 0. parseData returns null on every path.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vpn流量分配管理cmd配置
 */
public class VpnFlowControlManager extends CmsManagerBase {


    /**
     * All five fields are present, so parseData's per-field fallbacks never apply to it.
     * bind_free_flow is non-zero, so loadDefaults does not reapply it once stored.
     */
    private String defaultConfig = "{\"name\": \"vpn_flow_control\",\"enable\": true,\"datas\": {\"bind_free_flow\": 200,\"time_out\": 30,\"invite_one_flow\": 200,\"be_invited_flow\": 100,\"get_flow_url\":\"http://picture.vendor.example/pic/vpn/index.html\"}}";

    private Context context;


    public VpnFlowControlManager(Context context) {
        super(CmsConfig.appKeyS);
        this.context = context;
    }


    @Override
    protected CmsResult parseData(String data, boolean hit) {


        try {
            EsLog.d("cms", "CmsVpnFlowControlManager data is " + data);
            JSONObject root = new JSONObject(data);

            JSONObject datas = root.optJSONObject("datas");


            // Without "datas", nothing is written and the previous values stay.
            if (datas != null) {
                // The fallbacks apply per missing field and differ from defaultConfig. For
                // example, {"datas":{"time_out":60}} stores 1024, 60, 1024, 520 and "".
                int bindFreeFlow = datas.optInt("bind_free_flow", 1024);
                int timeout = datas.optInt("time_out", 30);
                int inviteOneFlow = datas.optInt("invite_one_flow", 1024);
                int beInvitedFlow = datas.optInt("be_invited_flow", 520);
                String getFlowUrl = datas.optString("get_flow_url", "");



                // All five values go through one editor, so they are applied together.
                SharedPreferences.Editor editor = context.getSharedPreferences("vpn_magic_private", Context.MODE_PRIVATE).edit();
                editor.putInt("KEY_CMS_VPN_CONTROL_BIND_FREE_FLOW", bindFreeFlow);
                editor.putInt("KEY_CMS_VPN_CONTROL_TIMEOUT", timeout);
                editor.putInt("KEY_CMS_VPN_CONTROL_INVITE_ONE_FLOW", inviteOneFlow);
                editor.putInt("KEY_CMS_VPN_CONTROL_BE_INVITED_FLOW", beInvitedFlow);
                editor.putString("KEY_CMS_VPN_CONTROL_GET_FLOW_URL", getFlowUrl);
                PrefsUtils.apply(editor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Overwrites all five stored values, including any that CMS supplied.
     */
    public void applyDefault() {
        parseData(defaultConfig, false);
    }
}
