/*
 * Produces a SHA-1 hex signature over a set of request parameters and a secret. put and putAll
 * flatten nested maps into one map of strings, and the caller then calls sign. sign builds a query
 * string that starts with the secret, appends the non-empty parameters sorted by key, and hashes
 * it.
 */
package unnamed;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestSigner {
    public Map<String, String> params;
    public String secret;

    public static final class Digests {
        public static final char[] aDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        public static String sha1(String token) {
            if (token == null) {
                return null;
            }
            try {
                // "SHA" is the JCA alias for SHA-1; getBytes uses the platform default charset,
                // which is UTF-8 on Android.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(token.getBytes());
                return toHex(md.digest());
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        public static String digest(String token) {
            return sha1(token);
        }

        public static String toHex(byte[] b) {
            StringBuilder sb = new StringBuilder(b.length * 2);
            for (byte value : b) {
                // Each byte becomes two lowercase hex digits, high nibble first; e.g. byte -1
                // (0xFF) gives "ff".
                sb.append(aDigits[(value & 240) >> 4]);
                sb.append(aDigits[value & 15]);
            }
            return sb.toString();
        }
    }

    public RequestSigner(String secret) {
        this.secret = secret;
        this.params = new HashMap();
    }

    public RequestSigner put(String key, Object val) {
        // Null values are dropped and leave any earlier value for that key in place.
        if (val == null) {
            return this;
        }
        // A Map value is merged in and its own key is ignored, so nested entries can overwrite
        // keys of the same name.
        if (val instanceof Map) {
            putAll((Map) val);
        } else {
            this.params.put(key, val.toString());
        }
        return this;
    }

    public RequestSigner putAll(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public StringBuilder buildQueryString() {
        List<String> keys = new ArrayList(this.params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        sb.append("_secret=").append(this.secret);
        for (String key : keys) {
            String v = this.params.get(key);
            // Empty values are left out, so {a="", b="2"} with secret s gives "_secret=s&b=2".
            if (!TextUtils.isEmpty(v)) {
                sb.append("&").append(key).append("=").append(v);
            }
        }
        return sb;
    }

    public String sign() {
        return Digests.digest(buildQueryString().toString());
    }
}
