/*
 * Takes the package name and the shared user id out of a PackageInfo so records can be keyed by
 * them.
 */
package com.pelvorix.vbox.server.esservice.pm.parser;

import android.content.pm.PackageInfo;

/**
 * The parts of a cloned package the engine keys its records by.
 */
public class ESPackage {
    public String packageName;
    public String sharedUserId;

    public ESPackage(PackageInfo info) {
        this.packageName = info.packageName;
        // Null when the package declares no shared user id.
        this.sharedUserId = info.sharedUserId;
    }
}
