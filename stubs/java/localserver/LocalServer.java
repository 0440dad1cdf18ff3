// Replacement for the servers that can't be had (users/invite API, VPN API, update file host, time header): one HTTP server on 127.0.0.1.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Started by a run or a test with {@link #start(File)}; it sets the system properties that the app
 * reads where it builds each base URL. The folder may hold {@code vpn_servers.json}
 * ({"countries":[{country,countryCode,lat,lng}], "servers":[{country,city,countryCode,ip,lat,lng,level}],
 * "free","invite_reward","invited_reward","bind_reward": bytes of traffic, "geo":{countryCode,isp,region,city,query}})
 * and {@code files/NAME}, served at /files/NAME.
 */
public class LocalServer {
    /** The secret the SDK signs its requests with (RequestBuilder.sign). */
    static final String SECRET = "SIGN_KEY_PLACEHOLDER";

    static class User {
        String token, code;
        int invitations;
        boolean invited;
        long traffic;
    }

    private final HttpServer server;
    private final File dir;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String[]> connections = new HashMap<>();
    private final Random random = new Random();
    private JSONObject data = new JSONObject();

    private LocalServer(File dir) throws IOException {
        this.dir = dir;
        File file = new File(dir, "vpn_servers.json");
        if (file.exists()) {
            try {
                data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static LocalServer start(File dir) throws IOException {
        LocalServer s = new LocalServer(dir);
        System.setProperty("vbox.users.url", s.url("/api/v1"));
        System.setProperty("vbox.vpn.url", s.url(""));
        System.setProperty("vbox.time.url", s.url("/time"));
        System.setProperty("vbox.geo.url", s.url("/geo"));
        return s;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Another user's invite code (the user is made on first use). */
    public synchronized String inviteCodeOf(String gg) {
        return user(gg, null).code;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery(), false);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if ("POST".equals(ex.getRequestMethod()) && !body.startsWith("{")) {
                q.putAll(parse(body, true));
            }
            if (path.equals("/time")) {
                SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                ex.getResponseHeaders().set("Date", f.format(new Date()));
                send(ex, 200, "");
            } else if (path.equals("/geo")) {
                JSONObject geo = data.optJSONObject("geo");
                send(ex, geo == null ? 404 : 200, geo == null ? "" : geo.toString());
            } else if (path.startsWith("/files/")) {
                File f = new File(new File(dir, "files"), path.substring(7));
                if (!f.isFile() || path.contains("..")) {
                    send(ex, 404, "");
                } else {
                    byte[] bytes = Files.readAllBytes(f.toPath());
                    ex.sendResponseHeaders(200, bytes.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(bytes);
                    }
                }
            } else if (path.startsWith("/api/v1/users/")) {
                send(ex, 200, users(path.substring(14), q));
            } else if (path.startsWith("/open/api/v1/")) {
                send(ex, 200, vpn(path.substring(13), q, ex.getRequestURI().getRawQuery(), body));
            } else if (path.equals("/api/s")) {
                send(ex, 200, "");
            } else {
                send(ex, 404, "");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"message\":\"{\\\"code\\\":3000}\"}");
        }
    }

    // ---------------------------------------------------------------- users API

    private User user(String gg, String tk) {
        String key = gg != null && !gg.isEmpty() ? gg : tk;
        if (key == null || key.isEmpty()) {
            return null;
        }
        User u = users.get(key);
        if (u == null) {
            u = new User();
            u.token = "t" + Long.toHexString(random.nextLong());
            do {
                u.code = Long.toString(100000000L + (random.nextLong() & Long.MAX_VALUE) % 2000000000L, 36)
                        .toUpperCase(Locale.US).substring(0, 6);
            } while (byCode(u.code) != null);
            u.traffic = data.optLong("free", 0);
            users.put(key, u);
            users.put(u.token, u);
        }
        return u;
    }

    private User byCode(String code) {
        for (User u : users.values()) {
            if (u.code.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    private String users(String call, Map<String, String> q) throws JSONException {
        String gg = q.get("gg");
        if (call.equals("bind") && gg != null && !gg.isEmpty()) {
            if (users.containsKey(gg)) {
                return message(2200);
            }
            User u = user(null, q.get("tk"));
            if (u == null) {
                u = user(gg, null);
            }
            u.traffic += data.optLong("bind_reward", 0);
            users.put(gg, u);
            return message(200);
        }
        User u = user(gg, q.get("tk"));
        if (u == null) {
            return message(3000);
        }
        switch (call) {
            case "subscribe":
                return message(200);
            case "status":
                return new JSONObject().put("result", new JSONObject()
                        .put("invitations", u.invitations).put("token", u.token).toString()).toString();
            case "vcode":
                return new JSONObject().put("result", new JSONObject().put("vcode", u.code).toString()).toString();
            case "invite":
                User inviter = byCode(String.valueOf(q.get("vcode")));
                if (inviter == null) {
                    return message(2101);
                } else if (inviter == u) {
                    return message(2100);
                } else if (u.invited) {
                    return message(2102);
                }
                u.invited = true;
                u.traffic += data.optLong("invited_reward", 0);
                inviter.invitations++;
                inviter.traffic += data.optLong("invite_reward", 0);
                return message(200);
            default:
                return message(3000);
        }
    }

    private static String message(int code) throws JSONException {
        return new JSONObject().put("message", new JSONObject().put("code", code).toString()).toString();
    }

    // ---------------------------------------------------------------- VPN API

    private String vpn(String call, Map<String, String> q, String rawQuery, String body) throws Exception {
        boolean form = call.endsWith("cancel");
        if (!signed(form ? body : rawQuery, form)) {
            return fail("102", "sign error");
        }
        String uid = q.get("args.uid");
        User u = users.get(uid);
        for (User each : users.values()) {
            if (u == null && each.token.replaceAll("[+/=]", "_").equals(uid)) {
                u = each;
            }
        }
        if (u == null && uid != null && !uid.isEmpty()) {
            u = user(null, uid);
            u.token = uid;
        }
        JSONArray servers = data.optJSONArray("servers");
        if (servers == null) {
            servers = new JSONArray();
        }
        JSONObject reply = new JSONObject().put("msg", "OK").put("code", "0").put("time", System.currentTimeMillis());
        switch (call) {
            case "country/list": {
                JSONArray countries = data.optJSONArray("countries");
                JSONArray out = new JSONArray();
                for (int i = 0; countries != null && i < countries.length(); i++) {
                    JSONObject c = new JSONObject(countries.getJSONObject(i).toString());
                    int free = 0, vip = 0;
                    for (int k = 0; k < servers.length(); k++) {
                        JSONObject s = servers.getJSONObject(k);
                        if (s.optString("countryCode").equalsIgnoreCase(c.optString("countryCode"))) {
                            if (s.optInt("level") == 0) free++; else vip++;
                        }
                    }
                    out.put(c.put("LV0", free).put("LV1", vip));
                }
                return reply.put("data", out).toString();
            }
            case "server/list": {
                JSONArray out = new JSONArray();
                for (int k = 0; k < servers.length(); k++) {
                    JSONObject s = servers.getJSONObject(k);
                    String cc = q.get("args.cc");
                    if (cc == null || cc.equalsIgnoreCase(s.optString("countryCode"))) {
                        out.put(s);
                    }
                }
                return reply.put("data", out).toString();
            }
            case "server/connect/intend": {
                if (!known(servers, q.get("args.ip"))) {
                    return fail("103", "no such server");
                }
                String password = Long.toHexString(random.nextLong());
                int port = 20000 + random.nextInt(10000);
                connections.put(uid, new String[]{q.get("args.ip"), String.valueOf(port), password});
                reply.put("data", new JSONObject().put("port", port).put("password", password).put("encrypt", "aes-256-cfb"));
                return reply.put("info", new JSONObject().put("suber", new JSONObject().put("packets", packets(u)))).toString();
            }
            case "server/connect/cancel": {
                String[] c = connections.get(uid);
                if (c == null || !c[0].equals(q.get("args.ip")) || !c[2].equals(q.get("args.password"))) {
                    return fail("104", "no such connection");
                }
                connections.remove(uid);
                return reply.toString();
            }
            case "suber/packet/list":
                return reply.put("data", packets(u)).toString();
            default:
                return fail("100", "unknown call");
        }
    }

    public synchronized boolean connected(String ip) {
        for (String[] c : connections.values()) {
            if (c[0].equals(ip)) {
                return true;
            }
        }
        return false;
    }

    private static boolean known(JSONArray servers, String ip) throws JSONException {
        for (int k = 0; k < servers.length(); k++) {
            if (servers.getJSONObject(k).optString("ip").equalsIgnoreCase(ip)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray packets(User u) throws JSONException {
        JSONArray out = new JSONArray();
        if (u != null && u.traffic > 0) {
            out.put(new JSONObject().put("pid", 1).put("product", "free").put("state", 1).put("type", 1)
                    .put("amount", u.traffic).put("_amount", u.traffic));
        }
        return out;
    }

    private static String fail(String code, String msg) throws JSONException {
        return new JSONObject().put("msg", msg).put("code", code).toString();
    }

    /** _sign = sha1("_secret=SECRET&k=v..." over the other non-empty pairs, keys sorted). */
    private static boolean signed(String raw, boolean form) throws Exception {
        Map<String, String> params = new TreeMap<>(parse(raw, form));
        String sign = params.remove("_sign");
        StringBuilder sb = new StringBuilder("_secret=").append(SECRET);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getValue().isEmpty()) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equals(sign);
    }

    // ---------------------------------------------------------------- plumbing

    /** A query keeps '+' as it stands; a form body means a space by it. */
    private static Map<String, String> parse(String raw, boolean plusIsSpace) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            pair = plusIsSpace ? pair : pair.replace("+", "%2B");
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
