/*
 * When enabled, reads the gp_login_list package names and the datas version and stores them
 * together via PackageTables. It returns null in every case.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.packagecache.PackageTables;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmsGpLoginManager extends CmsManagerBase {

    private Context context;

    public CmsGpLoginManager(Context context) {
        super(CmsConfig.gpLoginKey);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String content, boolean isDiskInfo) {
        try {
            EsLog.d("cms","needGplogin data is ==" + content);
            JSONObject root = new JSONObject(content);
            // Absent or false enable skips the save entirely.
            boolean enable = root.optBoolean("enable", false);
            if (enable) {
                // A missing datas object or version throws JSONException, which the catch logs, so
                // nothing is saved.
                JSONObject datas = root.getJSONObject("datas");
                if (datas != null) {
                    int version = datas.getInt("version");
                    List<String> needGPLoginList = new ArrayList<>();
                    // If the array is absent no save happens, but an empty array stores an empty
                    // list with its version.
                    if (datas.has("gp_login_list")) {
                        JSONArray gp_login_list = datas.getJSONArray("gp_login_list");
                        for (int i = 0; i < gp_login_list.length(); i++) {
                            needGPLoginList.add(gp_login_list.getString(i));
                        }
                        PackageTables.saveGpLoginPackages(context, needGPLoginList, version);
                        EsLog.d("cms","needGPLogin size is " + needGPLoginList.size());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
