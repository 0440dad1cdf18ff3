// Stand-in for the engine core's clone registry: the cloned packages and their users, kept in the engine's "packages" file.
package com.pelvorix.vbox.server.esservice.pm;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.client.iohook.VboxPaths;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackageSettingsManager {
    private static final String TAG = "PackageSettings";
    private static final Map<String, PackageSetting> settings = new LinkedHashMap<>();

    /** The record of a cloned package, or null when it is not cloned. */
    public static PackageSetting getPackageSetting(String packageName) {
        synchronized (settings) {
            return settings.get(packageName);
        }
    }

    public static List<PackageSetting> getAll() {
        synchronized (settings) {
            return new ArrayList<>(settings.values());
        }
    }

    public static EsInstalledApkInfo getInfo(String packageName) {
        PackageSetting ps = getPackageSetting(packageName);
        return ps == null ? null : ps.toInfo();
    }

    /** The clones installed in the user, oldest install first. */
    public static List<EsInstalledApkInfo> getInfos(int userId) {
        List<EsInstalledApkInfo> list = new ArrayList<>();
        for (PackageSetting ps : getAll()) {
            if (ps.isInstalled(userId)) {
                list.add(ps.toInfo());
            }
        }
        return list;
    }

    public static void put(PackageSetting ps) {
        synchronized (settings) {
            settings.put(ps.packageName, ps);
        }
        save();
    }

    public static PackageSetting remove(String packageName) {
        PackageSetting ps;
        synchronized (settings) {
            ps = settings.remove(packageName);
        }
        save();
        return ps;
    }

    private static File getFile() {
        return VboxPaths.getVboxFile("packages");
    }

    public static void load() {
        synchronized (settings) {
            settings.clear();
            File file = getFile();
            if (!file.exists()) {
                return;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int n = in.read(data);
                JSONArray array = new JSONArray(new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    PackageSetting ps = PackageSetting.fromJson(array.getJSONObject(i));
                    settings.put(ps.packageName, ps);
                }
            } catch (IOException | JSONException e) {
                EsLog.e(TAG, "failed to read packages: " + e);
            }
        }
    }

    static void save() {
        synchronized (settings) {
            try (FileOutputStream out = new FileOutputStream(getFile())) {
                JSONArray array = new JSONArray();
                for (PackageSetting ps : settings.values()) {
                    array.put(ps.toJson());
                }
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                EsLog.e(TAG, "failed to save packages: " + e);
            }
        }
    }
}
