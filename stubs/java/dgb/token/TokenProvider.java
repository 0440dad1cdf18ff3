// Stand-in for the statistics and remote-config SDK (dgb): records the events it is given and answers requestData from a local folder of JSON texts.
package dgb.token;

import android.content.Context;
import android.util.Log;

import com.bellevo.ui.statistics.SignatureChecker;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TokenProvider {
    /** Java system property naming the folder that holds one "<key>.json" text per remote-config key. */
    public static final String STORE_DIR_PROPERTY = "dgb.config.dir";

    private static final String TAG = "TokenProvider";
    private static Options options;
    private static final List<String[]> events = new ArrayList<>();

    public static class Options {
        public Context context;
        public boolean debug;
        public String env;
        public String reportUrl;
        public String cmsUrl;
        public boolean enabled;
    }

    public interface RemoteConfigListener {
        void onDataArrive(String key, String value);
    }

    public static void initialize(Options o) {
        options = o;
    }

    public static String getToken(Context context) {
        return SignatureChecker.getToken(context);
    }

    public static void reportStart(Context context) {
        record("start", null, null);
    }

    public static void reportAlive(Context context) {
        record("alive", null, null);
    }

    public static void reportEvent(Context context, String key, String value) {
        record("event", key, value);
    }

    public static void reportEvent(Context context, String key, JSONObject value) {
        record("event", key, value == null ? null : value.toString());
    }

    public static void sendFeedback(Context context, String content) {
        record("feedback", null, content);
    }

    /** Events recorded so far, each {type, key, value}, oldest first. */
    public static List<String[]> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(String type, String key, String value) {
        if (options == null || !options.enabled) {
            Log.w(TAG, "not initialized, dropped " + type + " " + key);
            return;
        }
        synchronized (events) {
            events.add(new String[]{type, key, value});
        }
    }

    /** Answers with the stored text for key; a key the store lacks fails and the listener is not called. */
    public static void requestData(String key, RemoteConfigListener listener) {
        String dir = System.getProperty(STORE_DIR_PROPERTY);
        File file = dir == null ? null : new File(dir, key + ".json");
        if (file == null || !file.isFile()) {
            Log.w(TAG, "requestData failed: no data for " + key);
            return;
        }
        String value;
        try {
            value = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "requestData failed: " + key, e);
            return;
        }
        listener.onDataArrive(key, value);
    }
}
