/*
 * Base type for filters that judge a PackageInfo: the constructor stores the package names it is
 * given in a set, and each subclass decides acceptance in accept.
 */
package com.pelvorix.vbox.main.home.filter;

import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PackageFilter {

    private final Set<String> packageNames = new HashSet<>();


    public PackageFilter(String... packageNames) {
        Collections.addAll(this.packageNames, packageNames);
    }

    public abstract boolean accept(PackageInfo apkPackageInfo);
}
