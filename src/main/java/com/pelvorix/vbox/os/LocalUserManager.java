/*
 * Keeps one process-wide list of EsVbUserInfo, filled from a JSON array file on the first get()
 * and written back whole after each createUser. Lookups and changes are synchronized on the
 * instance, and reset drops the instance so the following get() loads afresh. load always ends
 * with an owner entry, id 0, even when the file is missing or unreadable.
 */
package com.pelvorix.vbox.os;

import com.pelvorix.vbox.client.iohook.VboxPaths;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.parcel.EsVbUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's spaces (virtual users). User 0 always exists; the others are created on request
 * and kept in the engine's "users" file.
 */
public class LocalUserManager {
    private static final String TAG = "LocalUserManager";
    private static LocalUserManager instance;

    private final List<EsVbUserInfo> users = new ArrayList<>();

    public static synchronized LocalUserManager get() {
        if (instance == null) {
            instance = new LocalUserManager();
            instance.load();
        }
        return instance;
    }

    /** Forgets the loaded users, so that the next get() reads the file again. */
    public static synchronized void reset() {
        instance = null;
    }

    public String getUserName() {
        EsVbUserInfo info = getUserInfo(LocalUserHandle.myUserId());
        // Reads the name of the user that myUserId answers, which is always the owner entry that
        // load adds.
        return info == null ? null : info.name;
    }

    public synchronized EsVbUserInfo getUserInfo(int userId) {
        for (EsVbUserInfo u : users) {
            if (u.id == userId) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<EsVbUserInfo> getUsers(boolean excludeDying) {
        // Returns a copy, so callers may iterate or change it without touching the manager's list.
        return new ArrayList<>(users);
    }

    /** Creates a user under the lowest free id. */
    public synchronized EsVbUserInfo createUser(String name, int flags) {
        int id = 0;
        // Scans upward from 0 for the first unused id; with users 0, 1 and 3, the new user gets 2.
        while (getUserInfo(id) != null) {
            id++;
        }
        EsVbUserInfo info = new EsVbUserInfo(id, name, flags);
        info.creationTime = System.currentTimeMillis();
        users.add(info);
        // Returns null when the file could not be written.
        return save() ? info : null;
    }

    private static File getFile() {
        return VboxPaths.getVboxFile("users");
    }

    private void load() {
        users.clear();
        File file = getFile();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int n = in.read(data);
                // Math.max guards the -1 that read returns at end of stream. An empty or malformed
                // file makes JSONArray throw; the error is logged and any entries already read
                // stay.
                JSONArray array = new JSONArray(new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Only id is required; a missing name reads as an empty string and missing
                    // flags as 0.
                    EsVbUserInfo info = new EsVbUserInfo(o.getInt("id"), o.optString("name"), o.optInt("flags"));
                    info.creationTime = o.optLong("creationTime");
                    users.add(info);
                }
            } catch (IOException | JSONException e) {
                EsLog.e(TAG, "failed to read users: " + e);
            }
        }
        if (getUserInfo(LocalUserHandle.USER_OWNER) == null) {
            // The owner is inserted at the front, so it comes first in the list and in any file
            // saved later.
            users.add(0, new EsVbUserInfo(LocalUserHandle.USER_OWNER, "Owner", 0));
        }
    }

    private boolean save() {
        try (FileOutputStream out = new FileOutputStream(getFile())) {
            JSONArray array = new JSONArray();
            for (EsVbUserInfo u : users) {
                array.put(new JSONObject().put("id", u.id).put("name", u.name)
                        .put("flags", u.flags).put("creationTime", u.creationTime));
            }
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            EsLog.e(TAG, "failed to save users: " + e);
            return false;
        }
    }
}
