/*
 * Copies one asset into a file in 8 KB chunks, creating missing parent folders first, and returns
 * whether the copy finished; on any read or write failure it logs the error, deletes the
 * destination file and returns false.
 */
package com.pelvorix.vbox.main.client.assistant;

import android.content.Context;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file from the app's assets to a path, making its folder.
 */
public class AssetCopier {
    public static boolean copyAsset(Context context, String assetPath, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        // A folder that cannot be made shows up below as an IOException from FileOutputStream,
        // which the catch handles.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            EsLog.e("AssetCopier", "copy " + assetPath + " failed: " + e);
            // Removes the partly written file, so a false result leaves no partial copy at the
            // destination path.
            dest.delete();
            return false;
        }
    }
}
