/*
 * Supplies a per-install token and a first-launch timestamp. getToken keeps a random UUID in the
 * private "global_config" preferences and returns the stored value on later calls.
 * getFirstLaunchTime uses the modification time of a hidden marker file on external storage and
 * creates the file on first use.
 */
package com.bellevo.ui.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.PrefsUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * @describe  获取token
 */

public class SignatureChecker {

    private static final String TAG = "SignatureChecker";

    /**
     * Resolved once at class load from the external storage root.
     */
    private static String ESVBOX_LAUNCHTIME_HIDDEN_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.esvbox_launch"; //隐藏文件

    public static String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String uuidToken = sp.getString(PREFS_KEY_UUID_TOKEN, "");
        // An empty stored value counts as missing, so a blank entry is replaced with a fresh UUID.
        if (!TextUtils.isEmpty(uuidToken)) {
            //已经保存了
            EsLog.e("getToken---", uuidToken);
            return uuidToken;
        }
        String uuid = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREFS_KEY_UUID_TOKEN, uuid);
        // Written through PrefsUtils.apply; the new UUID is returned at once without rereading
        // preferences.
        PrefsUtils.apply(editor);
        EsLog.e("getToken", uuid);
        return uuid;
    }

    public static final String SIGNATURE_CHECKSUM_OPDAR = "757t9296uoa8tvegwr8ztj0rh";
    public static final String SIGNATURE_CHECKSUM_OPDAD = "6w304eg7po98989y85j1xv24e";
    public static final String SIGNATURE_CHECKSUM_DXD = "6q2f72pbvsundumlbh8qo54ta";
    public static final String SIGNATURE_CHECKSUM_DXR = "3ya3kmvchr0sy572vwothpb3c";
    public static final String SIGNATURE_TAG_OPDAR = "r1";
    public static final String SIGNATURE_TAG_OPDAD = "d1";
    public static final String SIGNATURE_TAG_DXD = "d2";
    public static final String SIGNATURE_TAG_DXR = "r2";

    private static final String PREFS_KEY_SIGNATURE_TAG = "stag";
    private static final String PREFS_FILE = "global_config";
    private static final String PREFS_KEY_UUID_TOKEN = "uuid_token";


    public static long getFirstLaunchTime() {
        File file = new File(ESVBOX_LAUNCHTIME_HIDDEN_FILE);
        // An existing marker was created on an earlier call, so its modification time is returned
        // as is.
        if (file.exists()) {
            return file.lastModified();
        }
        try {
            file.createNewFile();
            return file.lastModified();
        } catch (IOException e) {
            e.printStackTrace();
            // If the marker cannot be created, 1 is returned instead of a timestamp.
            return 1;
        }
    }
}
