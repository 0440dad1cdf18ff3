/*
 * Changes a class loader's internal pathList by reflection: it appends dex elements for legacy
 * HTTP jars and rewrites native library zip directories to the primary ABI. addLegacyHttpJars goes
 * through addDexPaths, which drops paths the loader already lists and keeps files that exist. It
 * then builds new elements with the platform's own factory method and appends them after the
 * existing dexElements. Errors while building and appending elements are logged, and errors in the
 * native path fix are printed, instead of thrown.
 */
package com.pelvorix.vbox.helper.utils;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import cynotra.android.content.pm.ApplicationInfoL;

public class ClassLoaderPatcher {

    /**
     * Both framework locations are listed; addDexPaths later keeps only those present on the
     * device and not yet loaded.
     */
    private static List<String> legacyBootJarPaths() {
        List<String> paths = new ArrayList<>();
        paths.add("/system/framework/org.apache.http.legacy.boot.jar");
        paths.add("/system/framework/org.apache.http.legacy.jar");
        return paths;
    }

    /**
     * 自动为插件加载 legacy jar 到 ClassLoader
     */
    public static void addLegacyHttpJars(ClassLoader cl) {
        if (cl == null) {
            return;
        }
        List<String> ljars = legacyBootJarPaths();
        addDexPaths(cl, ljars);
    }

    private static void addDexPaths(ClassLoader cl, List<String> paths) {
        if (paths == null || paths.size() == 0) {
            return;
        }

        ReflectUtils BaseDexClassLoader = ReflectUtils.on(cl);
        Object ob = BaseDexClassLoader.get("pathList");
        // Paths already present in dexElements are removed, so repeated calls do not add the same
        // jar twice.
        paths = filterLoadedPaths(paths, ob);
        if (paths.size() == 0) {
            return;
        }
        ArrayList<File> dex = new ArrayList<>();
        for (String path : paths) {
            // Missing files are dropped here, so dex can be empty even when paths was not.
            if (new File(path).exists()) {
                dex.add(new File(path));
            }
        }

        ArrayList<IOException> suppressedExceptions = new ArrayList<>();
        try {
            Object[] ol = makePathElements(ob, dex, suppressedExceptions);
            // New elements go after the existing ones, so classes already on the loader's path
            // keep precedence over the legacy jars.
            appendToField(ob, "dexElements", ol);
        } catch (Exception e) {
            EsLog.e("addPathList", " error:" + e);
        }
    }


    /**
     * 修正非解压 so 应用的 native 库路径，使 zipDir 指向 primaryCpuAbi
     *
     * @param loader
     * @param applicationInfo
     */
    public static void fixNativeLibraryPaths(final ClassLoader loader, final ApplicationInfo applicationInfo) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (loader == null || applicationInfo == null) {
            return;
        }

        try {
            Object pathList = ReflectUtils.on(loader).get("pathList");
            Object[] nativeLibraryPathElements = (Object[]) ReflectUtils.on(pathList).get("nativeLibraryPathElements");
            // Only apps whose native libraries are not extracted from the APK are rewritten;
            // extracted libraries are left alone.
            final boolean extractNativeLibs = (applicationInfo.flags & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0;

            String primaryCpuAbi = ApplicationInfoL.primaryCpuAbi.get(applicationInfo);
            if (!extractNativeLibs) {
                for (Object currentNativeLibraryPathElement : nativeLibraryPathElements) {
                    String zipDir = (String) ReflectUtils.on(currentNativeLibraryPathElement).get("zipDir");
                    // The last path segment of zipDir is replaced with the ABI. Example: a zipDir
                    // of a/lib/x with ABI y becomes a/lib/y, while a zipDir already ending in y is
                    // skipped.
                    if (!TextUtils.isEmpty(zipDir) && !zipDir.endsWith(primaryCpuAbi)) {
                        ReflectUtils.on(currentNativeLibraryPathElement).set("zipDir",
                                zipDir.substring(0, zipDir.lastIndexOf('/') + 1) + primaryCpuAbi);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static List<String> filterLoadedPaths(List<String> paths, Object pathList) {
        Object[] dexElements = (Object[]) ReflectUtils.on(pathList).get("dexElements");
        if (dexElements == null) {
            return paths;
        }
        List<String> newPaths = new ArrayList<>();
        for (String path : paths) {
            boolean found = false;
            for (Object element : dexElements) {
                // Matching is by substring of each element's toString(), so a path counts as
                // loaded if any element's text contains it.
                if (element.toString().contains(path)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                newPaths.add(path);
            }
        }
        return newPaths;
    }

    private static void appendToField(Object ob, String fn, Object[] ol) throws IllegalArgumentException {
        Object field = ReflectUtils.on(ob).get(fn);
        Object[] old = (Object[]) field;
        // The combined array takes the old array's component type, so the reflective set gets an
        // array of the same runtime type as the field's current value rather than a plain
        // Object[].
        Object[] combined = (Object[]) Array.newInstance(old.getClass().getComponentType(), old.length + ol.length);
        System.arraycopy(old, 0, combined, 0, old.length);
        System.arraycopy(ol, 0, combined, old.length, ol.length);
        ReflectUtils.on(ob).set(fn, combined);
    }

    private static Object[] makePathElements(Object ob, ArrayList<File> dex, ArrayList<IOException> sde) {
        // Below API 23 the element factory is makeDexElements, and from 23 on it is
        // makePathElements. Both get the file list, a null second argument and the list that
        // collects suppressed IOExceptions.
        if (Build.VERSION.SDK_INT < 23) {
            return (Object[]) ReflectUtils.on(ob).method("makeDexElements", dex, null, sde).invoke();
        } else {
            return (Object[]) ReflectUtils.on(ob).method("makePathElements", dex, null, sde).invoke();
        }
    }
}
