/*
 * Fetches remote settings through Flurry Config and, on the first activation after each
 * funcQueryFlurry call, turns them into in-memory update and app-list data and into ad unit IDs
 * saved in SharedPreferences. funcQueryFlurry registers a listener and starts the fetch. A
 * successful fetch activates the config, and activation runs initData. initData decodes and parses
 * the "update" and "ma" values into the two static lists, then asks AdCenter for native, banner
 * and native-banner IDs and saves them under fixed keys. The public getters read those keys back
 * from the same package-named preferences file, so they return saved IDs only after initData has
 * run at least once.
 */
package com.fenrolia.space.init;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.apps.dual.AdCenter;
import com.fenrolia.space.config.SecurityUtils;
import com.fenrolia.space.more.MoreAppObject;
import com.fenrolia.space.updateapp.UpdatedModel;
import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFlurry {

    public static String TAG = ConfigFlurry.class.getName();
    /**
     * initData appends to this list and nothing here clears it, so each activation that follows a
     * new funcQueryFlurry call adds a further copy of every app entry.
     */
    public static ArrayList<MoreAppObject> listMoreAppObject = new ArrayList<>();
    /**
     * Gains one UpdatedModel per successful initData run and, like the app list, is appended to
     * rather than replaced.
     */
    public static ArrayList<UpdatedModel> mListUpdateVersion = new ArrayList<>();

    /**
     * Preference keys for the saved ad IDs; the native AdMob ID is stored under the key
     * "ID_NATIVE_ADS", not under this constant's name.
     */
    private static final String ID_BANNER_ADMOB = "ID_BANNER_ADMOB";
    private static final String ID_NATIVE_ADMOB = "ID_NATIVE_ADS";
    private static final String ID_BANNER_FB = "ID_BANNER_FB";
    private static final String ID_NATIVE_FB = "ID_NATIVE_FB";
    private static final String ID_NATIVE_BANNER_FB = "ID_NATIVE_BANNER_FB";
    private static final String ID_NATIVE_BANNER_ADMOB = "ID_NATIVE_BANNER_ADMOB";
    private static final String CHECK_FB = "CHECK_FB";

    /**
     * Keys for the two back counters, whose getters default to 1 when nothing has been stored.
     */
    private static final String NUMBER_BACK_APP = "NUMBER_BACK_APP";
    private static final String NUMBER_BACK_FILE = "NUMBER_BACK_FILE";

    /**
     * Makes initData run at most once per funcQueryFlurry call, even if onActivateComplete fires
     * more than once.
     */
    private static boolean isCheckQuery = false;
    /**
     * Set only in onFetchError and cleared at the start of each query.
     */
    private static boolean isCheckChangeScreen = false;

    /**
     * Registers the listener before calling fetchConfig, so the fetch callbacks have a receiver.
     * Any exception during setup is logged and swallowed, and the caller gets no signal.
     */
    static void funcQueryFlurry(Activity activity) {
        try {
            // Resetting both flags lets a later call parse the config again after an earlier call
            // has already done so.
            isCheckQuery = false;
            isCheckChangeScreen = false;
            FlurryConfig mFlurryConfig = FlurryConfig.getInstance();
            mFlurryConfig.registerListener(new FlurryConfigListener() {
            @Override
            public void onFetchSuccess() {
                // Activation is what triggers onActivateComplete, so without it the fetched values
                // would never reach initData.
                mFlurryConfig.activateConfig();
                Log.e("TAGGGGG","onFetchSuccess");
            }

            @Override
            public void onFetchNoChange() {

            }

            @Override
            public void onFetchError(boolean isRetrying) {
                Log.e("TAGGGGG","onFetchError");
                if (!isCheckChangeScreen) {
                    isCheckChangeScreen = true;
                }
            }

            @Override
            public void onActivateComplete(boolean isCache) {
                Log.e("TAGGGGG","onActivateComplete");
                // The flag is set only after initData returns. initData catches its own
                // exceptions, so a failed parse still marks this query as handled and no retry
                // happens until funcQueryFlurry is called again.
                if (!isCheckQuery) {
                    initData(mFlurryConfig, activity);
                    isCheckQuery = true;
                }
            }
        });
            // Fetch configuration from server
            mFlurryConfig.fetchConfig();
        } catch (Exception ex) {
            Log.e("TAGGGGG","Exception__total: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Every step shares one try block, so the first failure stops all later steps. For example, if
     * the decoded "update" JSON lacks "force", getBoolean throws, and neither the app list nor any
     * ad ID is stored on that run.
     */
    private static void initData(FlurryConfig mFlurryConfig, Activity activity) {
        try {
            // Update
            String strQueryUpdateFlurry = mFlurryConfig.getString("update", "");
            String strDecodeUpdateFlurry = SecurityUtils.decode(strQueryUpdateFlurry);
            JSONObject jsonObject = new JSONObject(strDecodeUpdateFlurry);

            UpdatedModel updateAppObject = new UpdatedModel();
            updateAppObject.setTitle(jsonObject.getString("title"));
            updateAppObject.setDes(jsonObject.getString("des"));
            updateAppObject.setStatus(jsonObject.getInt("status"));
            updateAppObject.setUrl(jsonObject.getString("url"));
            updateAppObject.setForce(jsonObject.getBoolean("force"));
            updateAppObject.setVersionCode(jsonObject.getInt("version_code"));
            // The model is added only after all six fields have been read, so a missing field adds
            // nothing to the list.
            mListUpdateVersion.add(updateAppObject);

            // When "ma" is absent, the "-1" default is decoded and parsed like any fetched value,
            // and the parse result decides whether the loop runs at all.
            String strQueryFlurry = mFlurryConfig.getString("ma", "-1");
            String strDecodeFlurry = SecurityUtils.decode(strQueryFlurry);
            final JSONObject obj = new JSONObject(strDecodeFlurry);
            final JSONArray jsArray = obj.getJSONArray("apps");
            final int size = jsArray.length();
            // Entries are added one at a time, so a failure at index i leaves entries 0 to i-1 in
            // the list.
            for (int i = 0; i < size; i++) {
                final JSONObject mObject = jsArray.getJSONObject(i);
                // "priority" is read as a string and passed to Integer.parseInt. A non-numeric
                // value throws NumberFormatException, which ends the loop and skips all ad-ID
                // steps below.
                MoreAppObject moreAppObject = new MoreAppObject(mObject.getString("pkm"),
                        mObject.getString("icon"), mObject.getString("des"),
                        mObject.getString("cover"), mObject.getString("title"),
                        Integer.parseInt(mObject.getString("priority")), mObject.getString("numberRate"),
                        mObject.getString("totalDownload"));
                listMoreAppObject.add(moreAppObject);
            }

            //get ads ======================================================================

            String nativeId = AdCenter.getID("Native", "run_app", activity);

            JSONArray jsonNative = new JSONObject(nativeId).getJSONArray("ads");
            for (int j=0; j<jsonNative.length(); j++) {
                JSONObject jsonGetIDNative = jsonNative.getJSONObject(j);
                if (jsonGetIDNative.getString("type").equals("fb")) {
                    setIdNativeFacebook(activity, jsonGetIDNative.getString("id"));
                } else if (jsonGetIDNative.getString("type").equals("admob")) {
                    setIdNativeAdMob(activity, jsonGetIDNative.getString("id"));
                }
            }

            // Same format and overwrite rule as the native list, but keyed for banners.
            String bannerId = AdCenter.getID("Banner", "run_app", activity);

            JSONArray jsonBanner = new JSONObject(bannerId).getJSONArray("ads");

            for (int j=0; j<jsonBanner.length(); j++) {
                JSONObject jsonGetIDBanner = jsonBanner.getJSONObject(j);
                if (jsonGetIDBanner.getString("type").equals("fb")) {
                    setIdBannerFacebook(activity, jsonGetIDBanner.getString("id"));
                } else if (jsonGetIDBanner.getString("type").equals("admob")) {
                    setIdBannerAdMob(activity, jsonGetIDBanner.getString("id"));
                }
            }

            // Last of the three lookups, so it is skipped whenever the native or banner parsing
            // above throws.
            String nativeBannerId = AdCenter.getID("NativeBanner", "run_app", activity);

            JSONArray jsonNativeBanner = new JSONObject(nativeBannerId).getJSONArray("ads");

            for (int j=0; j<jsonNativeBanner.length(); j++) {
                JSONObject jsonGetIDNativeBanner = jsonNativeBanner.getJSONObject(j);
                if (jsonGetIDNativeBanner.getString("type").equals("fb")) {
                    setIdNativeBannerFacebook(activity, jsonGetIDNativeBanner.getString("id"));
                } else if (jsonGetIDNativeBanner.getString("type").equals("admob")) {
                    setIdNativeBannerAdMob(activity, jsonGetIDNativeBanner.getString("id"));
                }
            }


        } catch (Exception e) {
            Log.e("TAGGGGG","Exception_onActivateComplete: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //save id ads facebook
    private static void setIdBannerFacebook(Activity activity, String idAds) {
        // Each setter opens the preferences file named after the app's package in private mode.
        // apply() writes to disk in the background, but later reads through SharedPreferences in
        // the same process already see the new value.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ID_BANNER_FB, idAds);
        editor.apply();
    }

    private static void setIdNativeFacebook(Activity activity, String idAds) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ID_NATIVE_FB, idAds);
        editor.apply();
    }

    private static void setIdNativeBannerFacebook(Activity activity, String idAds) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ID_NATIVE_BANNER_FB, idAds);
        editor.apply();
    }

    private static void setIdNativeBannerAdMob(Activity activity, String idAds) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ID_NATIVE_BANNER_ADMOB, idAds);
        editor.apply();
    }

    /**
     * Stores a string under CHECK_FB, which getEnableFB reads back.
     */
    private static void setEnableFB(Activity activity, String idAds) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CHECK_FB, idAds);
        editor.apply();
    }

    //save id ads admob
    private static void setIdNativeAdMob(Activity activity, String idAds) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ID_NATIVE_ADMOB, idAds);
        editor.apply();
    }

    private static void setIdBannerAdMob(Activity activity, String idAds) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ID_BANNER_ADMOB, idAds);
        editor.apply();
    }

    //get id ads facebook
    public static String getIdBannerFB(Activity activity) {
        // Each getter returns an empty string when the matching setter has never run, for example
        // before the first successful activation.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(ID_BANNER_FB, "");
    }

    public static String getIdNativeFB(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(ID_NATIVE_FB, "");
    }

    public static String getIdNativeBannerFB(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(ID_NATIVE_BANNER_FB, "");
    }

    public static String getIdNativeBannerAdMob(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(ID_NATIVE_BANNER_ADMOB, "");
    }

    public static String getEnableFB(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Returns the string saved under CHECK_FB, or an empty string when nothing has been
        // stored.
        return sharedPreferences.getString(CHECK_FB, "");
    }

    //get id ads admob
    public static String getIdBannerAdMob(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(ID_BANNER_ADMOB, "");
    }

    public static String getIdNativeAdMob(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getString(ID_NATIVE_ADMOB, "");
    }

    //number back
    public static void setNumberBackApp(Activity activity, int numberBack) {
        // Stored as an int in the same package-named preferences file as the ad IDs.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(NUMBER_BACK_APP, numberBack);
        editor.apply();
    }

    public static int getNumberBackApp(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Returns 1 when no value has been saved, so a fresh install behaves as if 1 had been
        // stored.
        return sharedPreferences.getInt(NUMBER_BACK_APP, 1);
    }

    public static void setNumberBackFile(Activity activity, int numberBack) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(NUMBER_BACK_FILE, numberBack);
        editor.apply();
    }

    public static int getNumberBackFile(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        // Same default of 1 as getNumberBackApp, but kept under its own key, so the two counters
        // change independently.
        return sharedPreferences.getInt(NUMBER_BACK_FILE, 1);
    }
}
