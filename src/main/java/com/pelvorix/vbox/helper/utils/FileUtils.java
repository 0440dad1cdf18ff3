/*
 * Blocking java.io helpers for copying, recursive deletion, recursive listing and reading streams,
 * each using an 8 KB buffer. Deletion and listing report failure only through false or a shorter
 * list. Copying and reading pass IOException to the caller while still closing the streams they
 * opened.
 */
package com.pelvorix.vbox.helper.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public static void copyFile(File source, File target) throws IOException {
        // Missing parent folders are created first; an existing target is truncated and
        // overwritten.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            // Opened inside the outer try, so the input stream is closed even when the target
            // cannot be opened.
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                closeQuietly(out);
            }
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Deletes the folder with everything in it (or the single file).
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // A symbolic link to a folder is deleted as a link without being entered, so files outside
        // the tree are kept.
        File[] children = dir.isDirectory() && !isSymlink(dir) ? dir.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; a failure shows only as the parent's delete returning
                // false because the folder is not empty.
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Paths of all files under dir, added to result (a new list when null); files named
     * exclude are left out.
     */
    public static List<String> listFilePaths(File dir, List<String> result, String exclude) {
        if (result == null) {
            result = new ArrayList<String>();
        }
        // A missing or unreadable folder lists as null and adds nothing.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    listFilePaths(child, result, exclude);
                } else if (exclude == null || !exclude.equals(child.getName())) {
                    result.add(child.getAbsolutePath());
                }
            }
        }
        return result;
    }

    /**
     * Reads to end of stream but leaves the stream open for the caller to close.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Close errors are swallowed, so a failing close in a finally block cannot hide the exception
     * that got there first.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    public static boolean isSymlink(File file) {
        return Files.isSymbolicLink(file.toPath());
    }
}
