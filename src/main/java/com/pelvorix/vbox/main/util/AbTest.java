/*
 * Reads A/B experiment values for the app: the test mode string from its own private preference
 * file, and the rate-dialog group from the shared PreferenceHelper. When no group is cached, it
 * falls back to classifying the channel token from AdEventTracker.getChannelName. Both lookups go
 * through ESApplication.getInstance(), so the application object must exist before any call.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.PrefsUtils;
import com.pelvorix.vbox.main.ESApplication;

public class AbTest {
    public static String getTestMode() {

        String abtest_name_key = "APK_TEST_MMODE";
        String key_test_current = "KEY_TEST_CURRENT";
        String defValue = "";

        SharedPreferences sharedPreferences = ESApplication.getInstance().getBaseContext()
                .getSharedPreferences(abtest_name_key,
                        Context.MODE_PRIVATE);
        String name = sharedPreferences.getString(key_test_current,
                defValue);
        // A missing or empty value is written back as an empty string, so the key exists in the
        // preference file afterwards; the empty string is still what gets returned.
        if (TextUtils.isEmpty(name)) {
            name = "";

            SharedPreferences.Editor edit = sharedPreferences
                    .edit();
            edit.putString(key_test_current, name);
            PrefsUtils.apply(edit);
        }

        return name;
    }

    public static String getTestPlaceholder() {
        ESApplication.getInstance();
        return "";
    }

    public static String getRateDialogAbTest() {
        Context context = ESApplication.getInstance();
        String result = PreferenceHelper.getInstance().getString("rate_dialog_abtest","");
        if(TextUtils.isEmpty(result)){
            //Cache database does not have experimental groups.
            String channel = AdEventTracker.getChannelName(context);
            // Only the third character of the channel token decides the group, so the token needs
            // at least three characters or charAt throws StringIndexOutOfBoundsException. The
            // chosen result is not stored under rate_dialog_abtest, so this branch runs again on
            // every call until something else saves a value.
            String SEGMENT_GROUP = channel.charAt(2)+"";

            String group_a = "ABCDEFGHIJKLMNOPQRSTUVWXYZ01234+";
            String group_b = "abcdefghijklmnopqrstuvwxyz56789/";

            // contains on a one-character string is a plain membership test against each character
            // set; a character in neither set, such as '=', falls through to the last branch.
            if(group_a.contains(SEGMENT_GROUP)){
                result = "";//A
            }else if (group_b.contains(SEGMENT_GROUP)){
                result = "";//B
            }else{
                //C, default,Not applicable to AB experiment, including "="
                result = "";
            }
        }
        return result;
    }

}
