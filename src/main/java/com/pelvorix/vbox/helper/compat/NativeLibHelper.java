/*
 * Picks the ABI folder by walking Build.SUPPORTED_ABIS in the device's preference order, then
 * streams each .so file lying directly in that folder into the target. All entry points funnel
 * into extract, which opens and closes the zip itself. A second folder, when given, gets its own
 * separate pass.
 */
package com.pelvorix.vbox.helper.compat;

import android.os.Build;

import com.pelvorix.vbox.helper.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies an APK's native libraries (lib/&lt;abi&gt;/*.so, for the first of the device's ABIs that
 * the APK carries) into a lib folder.
 */
public class NativeLibHelper {

    /**
     * Returns 1 when libraries were copied, 0 when the APK has none for this device, -1 on error.
     */
    public static int copyNativeLibs(File apk, File libDir, File libDir2) {
        int count = extract(apk, libDir);
        if (libDir2 != null) {
            extract(apk, libDir2);
        }
        // Collapses any positive count to 1 and keeps 0 and -1 as they are; example: 7 files
        // copied gives 1, an IOException gives -1.
        return count > 0 ? 1 : count;
    }

    public static void extractNativeLibs(String apkPath, File libDir) {
        extract(new File(apkPath), libDir);
    }

    public static void extractNativeLibs(File apk, File libDir, File libDir2) {
        extract(apk, libDir);
        if (libDir2 != null) {
            extract(apk, libDir2);
        }
    }

    private static int extract(File apk, File libDir) {
        if (apk == null || libDir == null) {
            return 0;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(apk);
            String prefix = null;
            // First match wins: on a device listing arm64-v8a before armeabi-v7a, an APK carrying
            // both gets only the arm64-v8a files.
            for (String abi : Build.SUPPORTED_ABIS) {
                if (hasEntries(zip, "lib/" + abi + "/")) {
                    prefix = "lib/" + abi + "/";
                    break;
                }
            }
            if (prefix == null) {
                return 0;
            }
            // The mkdirs result is not checked here; a missing folder surfaces as an IOException
            // from the FileOutputStream below, so the result becomes -1.
            if (!libDir.exists()) {
                libDir.mkdirs();
            }
            int count = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Takes only files directly under the chosen ABI folder: lib/arm64-v8a/libx.so
                // qualifies, but lib/arm64-v8a/sub/liby.so does not, because another slash follows
                // the prefix.
                if (!entry.isDirectory() && name.startsWith(prefix) && name.endsWith(".so")
                        && name.indexOf('/', prefix.length()) < 0) {
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(new File(libDir, name.substring(prefix.length())));
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        FileUtils.closeQuietly(in);
                        FileUtils.closeQuietly(out);
                    }
                    count++;
                }
            }
            return count;
        } catch (IOException e) {
            return -1;
        } finally {
            FileUtils.closeQuietly(zip);
        }
    }

    /**
     * Scans every entry on each call, so choosing the ABI can cost one full pass per supported ABI
     * before the copy pass.
     */
    private static boolean hasEntries(ZipFile zip, String prefix) {
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            if (entries.nextElement().getName().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
