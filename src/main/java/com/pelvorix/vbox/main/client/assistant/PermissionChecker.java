/*
 * Reports whether the context from ProcessManager holds both the read and the write external
 * storage permission; if either one is missing, the result is false.
 */
package com.pelvorix.vbox.main.client.assistant;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pelvorix.vbox.client.core.ProcessManager;

/**
 * Storage permission of the process the assistant runs in.
 */
public class PermissionChecker {
    public static boolean hasStoragePermission() {
        Context context = ProcessManager.get().getContext();
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
