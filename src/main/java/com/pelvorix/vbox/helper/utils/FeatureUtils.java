/*
 * Reads static Build fields and this process's bitness on every call; nothing is cached.
 */
package com.pelvorix.vbox.helper.utils;

import android.os.Build;
import android.os.Process;

/**
 * What the device's platform and CPU support.
 */
public class FeatureUtils {

    /**
     * ContentProvider.refresh exists from Android 8.0.
     */
    public static boolean supportsRefresh() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The 32-bit helper engine runs only on a 64-bit host that can also run 32-bit code.
     */
    public static boolean isEngineSupported() {
        // Example: a 64-bit process on a device that also lists armeabi-v7a as a 32-bit ABI gives
        // true; a 32-bit process always gives false.
        return is64Bit() && Build.SUPPORTED_32_BIT_ABIS.length > 0;
    }

    /**
     * 32-bit ARM.
     */
    public static boolean isArm() {
        String abi = getAbi();
        return abi != null && abi.startsWith("armeabi");
    }

    public static boolean is64Bit() {
        return Process.is64Bit();
    }

    /**
     * The ABI this process runs with.
     */
    public static String getAbi() {
        String[] abis = is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        // The first entry is the preferred ABI; CPU_ABI is the fallback when the list is empty.
        return abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }
}
