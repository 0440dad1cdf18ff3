/*
 * Records which A/B test rule is active by writing the payload's rule-name (upper-cased) and
 * version to the APK_TEST_MMODE preferences, but only on first sight or when the version rises. It
 * always returns null, so listeners notified for this key receive no parsed result.
 */
package com.pelvorix.vbox.main.cms;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsAbTestManager extends CmsManagerBase {

    private Context context;

    public CmsAbTestManager(Context context) {
        super(CmsConfig.abTestKey);
        this.context = context;
    }

    @Override
    protected CmsResult parseData(String content, boolean isDiskInfo) {
        try {
            EsLog.d("cms", "CmsAbTestManager data is " + content);
            JSONObject object = new JSONObject(content);

            // Both fields are required; a missing one throws JSONException, which is logged, and
            // the stored values stay as they were.
            String ruleName = object.getString("rule-name");
            String version = object.getString("version");

            SharedPreferences prefs = context.getSharedPreferences("APK_TEST_MMODE",Context.MODE_PRIVATE);
            String lastVersion = prefs.getString("KEY_TEST_VERSION","");
            // Nothing stored yet, so whatever version arrives is accepted.
            if(TextUtils.isEmpty(lastVersion) ){
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("KEY_TEST_CURRENT",ruleName.toUpperCase());
                editor.putString("KEY_TEST_VERSION",version);
                PrefsUtils.apply(editor);
            }else{
                // Versions compare as integers: a stored "9" is replaced by "10" but kept against
                // "9" or "8". A non-numeric version throws NumberFormatException, which the
                // JSONException catch does not handle.
                if(Integer.parseInt(version)>Integer.parseInt(lastVersion)){
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("KEY_TEST_CURRENT",ruleName.toUpperCase());
                    editor.putString("KEY_TEST_VERSION",version);
                    PrefsUtils.apply(editor);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
