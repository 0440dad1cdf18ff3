/*
 * Copies the free-day and invite-day counts from CMS (appKeyI) into the "vip_member" store when
 * "enable" is true. A zero count leaves the earlier value in place.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.util.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsVipFreeDayManager extends CmsManagerBase{

    private Context context;

    public CmsVipFreeDayManager(Context context) {
        super(CmsConfig.appKeyI);
        this.context = context;
    }
    /**
     * The store is opened on the application context during construction, so ESApplication must
     * exist before this manager is created.
     */
    private PreferenceStore prefs2 = new PreferenceStore(ESApplication.getInstance().getApplicationContext(), "vip_member");

    @Override
    protected CmsResult parseData(String dataJson, boolean isDefault) {
        try {
            JSONObject object = new JSONObject(dataJson);
            boolean byInvite = object.optBoolean("enable", false);
            if (byInvite) {
                JSONObject datas = object.getJSONObject("datas");
                if (datas != null) {
                    int freeDay = datas.getInt("freeday");
                    if (freeDay != 0) {
                        prefs2.putValue("freeday", freeDay);
                    }
                    // "take_invite_day" is read only after "freeday" may already be stored. A
                    // payload missing it still updates freeday, then throws before this value is
                    // written.
                    int takeInviteDay = datas.getInt("take_invite_day");
                    if (takeInviteDay != 0) {
                        prefs2.putValue("take_invite_day", takeInviteDay);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
