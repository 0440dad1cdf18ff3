/*
 * Loading the dex with an output path makes the runtime write the optimized code to that path.
 * Closing the DexFile right away frees the handle and keeps the written file.
 */
package com.pelvorix.vbox.client.env;

import java.io.IOException;

import dalvik.system.DexFile;

/**
 * The engine's dex optimizer: writes the optimized form of an apk's code to the given file.
 */
public class ThemeSettings {

    public static void optimizeDex(String dexFilePath, String odexFilePath) throws IOException {
        DexFile.loadDex(dexFilePath, odexFilePath, 0).close();
    }
}
