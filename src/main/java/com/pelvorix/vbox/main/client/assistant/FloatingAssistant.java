/*
 * Keeps the float menu's remote config and usage counters in PreferenceHelper. parseConfig stores
 * the text only after it parses, and every read parses the stored text again, so the latest stored
 * value always applies. The guide decision combines the config limits with two stored values, a
 * show count and the last show time. Callers update these through increaseGuideCount and
 * markGuideShown. The other counters only grow by one per call, and nothing here reads them.
 */
package com.pelvorix.vbox.main.client.assistant;

import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote settings and counters of the super-show float menu, kept in the shared preferences so
 * the main process (remote config) and the cloned app's process see the same values.
 * Config keys: "shake" (1 = the tomato effect shakes the screen), "guide_max" (how often the
 * guide menu may show), "guide_interval" (hours between two guides).
 */
public class FloatingAssistant {
    private static final String KEY_CONFIG = "float_assistant_config";
    private static final String KEY_GUIDE_COUNT = "float_assistant_guide_count";
    private static final String KEY_GUIDE_TIME = "float_assistant_guide_time";
    private static final String KEY_EFFECTS = "float_assistant_effects_received";
    private static final String KEY_TOMATOES = "float_assistant_tomatoes_finished";
    private static final String KEY_DELETES = "float_assistant_float_deleted";
    private static final String KEY_STARTS = "float_assistant_starts";

    private static final int DEFAULT_GUIDE_MAX = 3;
    private static final int DEFAULT_GUIDE_INTERVAL = 24;

    /**
     * Stores the remote config text when it is a JSON object; anything else is ignored.
     */
    public void parseConfig(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // The parsed object is thrown away because parsing only validates; the text is stored
            // as is, and an invalid update leaves the previous config in place.
            new JSONObject(content);
            PreferenceHelper.getInstance().putString(KEY_CONFIG, content);
        } catch (JSONException e) {
            EsLog.e("FloatingAssistant", "bad config: " + e.getMessage());
        }
    }

    private JSONObject config() {
        String content = PreferenceHelper.getInstance().getString(KEY_CONFIG, "");
        try {
            // An empty or unparsable stored value yields an empty object, so every opt lookup
            // falls back to its default.
            return TextUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public boolean isShakeMode() {
        // A missing key or any value other than 1 means no shake.
        return config().optInt("shake", 0) == 1;
    }

    /**
     * The guide shows at most guide_max times, and not again within guide_interval hours.
     */
    public boolean shouldShowGuide() {
        JSONObject config = config();
        int max = config.optInt("guide_max", DEFAULT_GUIDE_MAX);
        // Hours become milliseconds, and the long literal makes the product a long; for example,
        // the default 24 gives 86,400,000 ms.
        long interval = config.optInt("guide_interval", DEFAULT_GUIDE_INTERVAL) * 3600_000L;
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // With guide_max 3 and a stored count of 3, the guide is refused whatever the time;
        // guide_max 0 turns it off.
        if (prefs.getInt(KEY_GUIDE_COUNT, 0) >= max) {
            return false;
        }
        // With no stored time the default 0 makes the elapsed value the whole clock reading, so
        // the first guide always passes the interval check.
        return System.currentTimeMillis() - prefs.getLong(KEY_GUIDE_TIME, 0L) >= interval;
    }

    /**
     * Time and count are stored by separate calls, so both limits hold only when callers make both
     * calls after showing a guide.
     */
    public void markGuideShown() {
        PreferenceHelper.getInstance().putLong(KEY_GUIDE_TIME, System.currentTimeMillis());
    }

    public void increaseGuideCount() {
        count(KEY_GUIDE_COUNT);
    }

    public void onEffectReceived() {
        count(KEY_EFFECTS);
    }

    public void onTomatoFinished() {
        count(KEY_TOMATOES);
    }

    public void onFloatDeleted() {
        count(KEY_DELETES);
    }

    public void start() {
        count(KEY_STARTS);
    }

    private void count(String key) {
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // A missing key starts from 0, so the first call stores 1.
        prefs.putInt(key, prefs.getInt(key, 0) + 1);
    }
}
