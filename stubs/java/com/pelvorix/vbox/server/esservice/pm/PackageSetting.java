// Stand-in for the engine core's record of one cloned package (the engine that ran apps inside this one is not rebuilt).
package com.pelvorix.vbox.server.esservice.pm;

import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PackageSetting {
    public String packageName;
    public String apkPath;
    public int installFlags;
    public long installTime;
    public long versionCode;
    public int receivers;
    public int appId;
    public boolean dependSystem = true;
    /** userId -> launched there. */
    final TreeMap<Integer, Boolean> userStates = new TreeMap<>();

    public void setUserState(int userId, boolean launched) {
        synchronized (this) {
            userStates.put(userId, launched);
        }
        PackageSettingsManager.save();
    }

    public synchronized boolean isLaunchedIn(int userId) {
        return Boolean.TRUE.equals(userStates.get(userId));
    }

    public synchronized boolean isInstalled(int userId) {
        return userStates.containsKey(userId);
    }

    /** Removes the user; returns true when no user is left. */
    public synchronized boolean removeUser(int userId) {
        userStates.remove(userId);
        return userStates.isEmpty();
    }

    public synchronized int[] getUsers() {
        int[] users = new int[userStates.size()];
        int i = 0;
        for (Integer u : userStates.keySet()) {
            users[i++] = u;
        }
        return users;
    }

    synchronized EsInstalledApkInfo toInfo() {
        EsInstalledApkInfo info = new EsInstalledApkInfo();
        info.packageName = packageName;
        info.apkPath = apkPath;
        info.installFlags = installFlags;
        info.installTime = installTime;
        info.dependSystem = dependSystem;
        info.users = new int[userStates.size()];
        info.launched = new boolean[userStates.size()];
        int i = 0;
        for (Map.Entry<Integer, Boolean> e : userStates.entrySet()) {
            info.users[i] = e.getKey();
            info.launched[i++] = e.getValue();
        }
        return info;
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject users = new JSONObject();
        for (Map.Entry<Integer, Boolean> e : userStates.entrySet()) {
            users.put(String.valueOf(e.getKey()), e.getValue());
        }
        return new JSONObject().put("packageName", packageName).put("apkPath", apkPath)
                .put("installFlags", installFlags).put("installTime", installTime)
                .put("versionCode", versionCode).put("receivers", receivers).put("appId", appId)
                .put("dependSystem", dependSystem).put("users", users);
    }

    static PackageSetting fromJson(JSONObject o) throws JSONException {
        PackageSetting ps = new PackageSetting();
        ps.packageName = o.getString("packageName");
        ps.apkPath = o.optString("apkPath", null);
        ps.installFlags = o.optInt("installFlags");
        ps.installTime = o.optLong("installTime");
        ps.versionCode = o.optLong("versionCode");
        ps.receivers = o.optInt("receivers");
        ps.appId = o.optInt("appId");
        ps.dependSystem = o.optBoolean("dependSystem", true);
        JSONObject users = o.getJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            String k = it.next();
            ps.userStates.put(Integer.parseInt(k), users.getBoolean(k));
        }
        return ps;
    }
}
