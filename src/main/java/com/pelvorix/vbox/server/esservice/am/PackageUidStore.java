/*
 * Hands out integer uids keyed by shared user id, or by package name when none is set, and keeps
 * the mapping and the next counter value in a serialized file. load fills the map from the main
 * file and turns to the backup file only when the main one is missing or unreadable. getUid
 * assigns a new uid the first time it sees a key and saves at once. Each save first copies the
 * current main file to the backup, so a damaged main file still leaves the previous state to load.
 */
package com.pelvorix.vbox.server.esservice.am;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.FileUtils;
import com.pelvorix.vbox.os.StorageFiles;
import com.pelvorix.vbox.server.esservice.pm.parser.ESPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class PackageUidStore {
    private static final String TAG = "US";

    /**
     * Key is the shared user id or the package name, so packages sharing one user id get the same
     * uid.
     */
    private final HashMap<String, Integer> uidMap = new HashMap<>();
    /**
     * Last uid handed out; getUid preincrements it, so a fresh store gives 10001 first, then
     * 10002.
     */
    private int nextUid = 10000;

    public void load() {
        uidMap.clear();
        if (!loadFile(StorageFiles.getUidListFile())) {
            loadFile(StorageFiles.getUidListBackupFile());
        }
    }

    /**
     * Returns false when the file is absent or any read or cast fails, which is what makes load
     * try the backup file.
     */
    private boolean loadFile(File storeFile) {
        if (!storeFile.exists()) {
            return false;
        }

        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(storeFile));
            nextUid = ois.readInt();
            @SuppressWarnings("unchecked")
            HashMap<String, Integer> uids = (HashMap<String, Integer>) ois.readObject();
            uidMap.putAll(uids);
            ois.close();
            return true;
        } catch (Throwable e) {
            // ignore
        }
        return false;
    }

    private void save() {
        File uidFile = StorageFiles.getUidListFile();
        File expiredFile = StorageFiles.getUidListBackupFile();
        //备份
        if (uidFile.exists()) {
            //删除老的备份
            if (expiredFile.exists() && !expiredFile.delete()) {
                EsLog.w(TAG, "Warning: Unable to delete the expired file --\n "
                        + expiredFile.getPath());
            }
            try {
                FileUtils.copyFile(uidFile, expiredFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            ObjectOutputStream ois = new ObjectOutputStream(new FileOutputStream(uidFile));
            ois.writeInt(nextUid);
            ois.writeObject(uidMap);
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getUid(ESPackage pkg) {
        String pkgName = pkg.sharedUserId;
        if (pkgName == null) {
            pkgName = pkg.packageName;
        }
        Integer uid = uidMap.get(pkgName);
        if (uid != null) {
            return uid;
        }
        int uid2 = ++nextUid;
        uidMap.put(pkgName, uid2);
        save();
        return uid2;
    }
}
