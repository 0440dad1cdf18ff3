/*
 * Loads /system/build.prop into a Properties object once per process, on the first getInstance
 * call. After that, every lookup reads the table in memory.
 */
package com.pelvorix.vbox.main.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The system's build.prop, read once. A missing or unreadable file holds no properties.
 */
public class BuildProp {
    private static BuildProp instance;

    private final Properties properties = new Properties();

    private BuildProp() {
        File file = new File("/system/build.prop");
        // An unreadable file is never opened, so the table stays empty and every lookup returns
        // its default.
        if (file.canRead()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                // A failed read can leave some keys loaded; clearing them means the table is
                // either complete or empty.
                properties.clear();
            }
        }
    }

    /**
     * Synchronized so that two first callers cannot read the file twice or see a half-built
     * instance.
     */
    public static synchronized BuildProp getInstance() {
        if (instance == null) {
            instance = new BuildProp();
        }
        return instance;
    }

    public String getPropertyOrDefault(String key, String defaultValue) {
        // Returns defaultValue for any key the file lacks.
        return properties.getProperty(key, defaultValue);
    }
}
