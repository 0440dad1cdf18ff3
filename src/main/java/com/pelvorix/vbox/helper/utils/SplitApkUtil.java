/*
 * Derives split APK information from the folder that holds a base.apk. One method returns the
 * absolute paths of the other APK files beside it, and the other returns split names taken from
 * split_*.apk file names. Both return an empty array when the path does not end in base.apk.
 */
package com.pelvorix.vbox.helper.utils;

import android.annotation.TargetApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplitApkUtil {
    @TargetApi(21)
    public static String[] getSplitSourceDirs(String sourceName) {
        String path = sourceName;
        EsLog.d("ApkSourceUtil", "fix.......SplitSourceDirs");
        // Only a path ending in base.apk has sibling splits to look for; any other path yields an
        // empty array.
        if (!path.endsWith("base.apk")) {
            return new String[0];
        }

        File base = new File(path);
        File parent = new File(base.getParent());
        List<String> result = new ArrayList<String>();
        File[] files = parent.listFiles();
        // listFiles() returns null when the folder cannot be listed, which gives an empty result.
        if (files == null) {
            return new String[0];
        }
        for (File one : files) {
            if (one.isDirectory()) {
                continue;
            }
            if (!one.getName().endsWith(".apk")) {
                continue;
            }
            if (one.getName().endsWith("base.apk")) {
                continue;
            }
            result.add(one.getAbsolutePath());
        }
        String[] array = new String[result.size()];
        result.toArray(array);
        return array;
    }

    public static String[] getSplitNames(String sourceName) {
        String path = sourceName;
        EsLog.d("ApkSourceUtil", "fix.......getSplitNames");
        if (!path.endsWith("base.apk")) {
            return new String[0];
        }
        File base = new File(path);
        File parent = new File(base.getParent());
        List<String> result = new ArrayList<String>();
        try {
            // If listFiles() returns null, the loop throws and the exception is swallowed, so any
            // names collected so far are returned.
            for (File one : parent.listFiles()) {
                if (one.isDirectory()) {
                    continue;
                }
                // A name comes from the file name: split_config.en.apk becomes config.en, and
                // replace removes every ".apk" occurrence, not just the suffix.
                if (!one.getName().startsWith("split_")) {
                    continue;
                }
                if (!one.getName().endsWith(".apk")) {
                    continue;
                }
                result.add(one.getName().replaceFirst("split_", "").replace(".apk", ""));
            }
        } catch (Exception partial) {
        }
        String[] array = new String[result.size()];
        result.toArray(array);
        return array;
    }
}
