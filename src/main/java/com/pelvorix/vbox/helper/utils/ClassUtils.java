/*
 * Small class helpers: checking whether a class loads by name, filling null primitive arguments
 * with zero values, and listing the classes directly inside one package of a dex or APK file.
 */
package com.pelvorix.vbox.helper.utils;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 类的相关操作封装
 */
public class ClassUtils {
    
    public static boolean classExists(String className) {
        try {
            // Class.forName uses the caller's class loader and initializes the class, so static
            // initializers run on success.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Only int and boolean slots are filled, with 0 and false, and other primitive types stay
     * null. args must be at least as long as parameterTypes.
     */
    public static void fillPrimitiveDefaults(Class<?>[] parameterTypes, Object[] args) {
        for (int i = 0; i < parameterTypes.length; i++) {
            if (parameterTypes[i] == int.class) {
                if (args[i] == null) {
                    args[i] = Integer.valueOf(0);
                }
            } else if (parameterTypes[i] == boolean.class) {
                if (args[i] == null) {
                    args[i] = Boolean.valueOf(false);
                }
            }
        }
    }

    public static List<String> listPackageClasses(ClassLoader cl, String apkPath, String targetPackage) {
        List<String> f = new ArrayList<>();

        try {
            DexFile df = new DexFile(apkPath);
            df.loadClass(targetPackage, cl);
            Enumeration<String> e = df.entries();
            while (e.hasMoreElements()) {
                String className = e.nextElement();
                // replaceFirst treats targetPackage + "." as a regex, so each dot matches any
                // character. A class is kept only when no dot follows the prefix: for package a.b,
                // a.b.C is kept and a.b.c.D is skipped.
                if (className.contains(targetPackage)) {
                    String srcString = className.replaceFirst(targetPackage + ".", "");
                    int c = srcString.split("\\.").length;
                    if (c == 1) {
                        f.add(className);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return f;
    }
}
