/*
 * Applies the CMS VIP mode switch (appKeyK), kept as "single_multiple" in the "vip_member" store
 * with the value 0 or 1. When a mode is already stored and the payload changes it,
 * VipMemberManager is reset before the new mode is saved. A change from 1 to 0 resets expire
 * times, and a change from 0 to 1 resets all unlocks.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.control.VipMemberManager;
import com.pelvorix.vbox.main.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsVipControlManager extends CmsManagerBase{

    private Context context;


    public CmsVipControlManager(Context context) {
        super(CmsConfig.appKeyK);
        this.context = context;
    }

    private String controlKey = "single_multiple";
    /**
     * The store is opened on the application context while the object is constructed, so
     * ESApplication must already exist by then.
     */
    private PreferenceStore vipPrefs=new PreferenceStore(ESApplication.getInstance().getApplicationContext(), "vip_member");
    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {
        try {
            JSONObject object = new JSONObject(dataJson);
            boolean byInvite = object.optBoolean("enable", false);
            if (byInvite) {
                JSONObject datas = object.getJSONObject("datas");

                if(datas != null) {
                    int vipControl = datas.getInt("vip_control");
                    // -1 means no mode has been stored yet, so the first payload stores its mode
                    // without any reset.
                    int localValue = (int) vipPrefs.getValue(controlKey,-1);
                    if(localValue != -1) {
                        if(localValue == 1 && vipControl == 0) {
                            VipMemberManager.getInstance().resetExpireTimes();
                        }else if (localValue == 0 && vipControl == 1) {
                            VipMemberManager.getInstance().resetAllUnlocks();
                        }
                    }
                    // Values other than 0 and 1 are neither stored nor trigger a reset.
                    if (vipControl == 1) {
                        vipPrefs.putValue(controlKey, 1);
                    } else if (vipControl == 0) {
                        vipPrefs.putValue(controlKey, 0);
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return null;
    }
}
