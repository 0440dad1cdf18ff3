/*
 * Filter that accepts a package when any of its declared activities has a class name ending in a
 * fixed entry-activity suffix; the constructor passes one package name to the base.
 */
package com.pelvorix.vbox.main.home.filter;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

public class WeChatEntryFilter extends PackageFilter {

    public WeChatEntryFilter() {
        super("com.tencent.mm");
    }


    @Override
    public boolean accept(PackageInfo info) {
        // Activities are null when the PackageInfo was fetched without activity info, and that
        // case is rejected.
        if (info.activities == null) {
            return false;
        }
        for (ActivityInfo activity : info.activities) {
            if (activity.name.endsWith("WXEntryActivity")) {
                return true;
            }
        }
        return false;
    }
}
