// Stand-in for the engine core's native bridge: only the table of clones whose code is loaded from an overridden path.
package com.pelvorix.vbox.client;

import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeEngine {
    public static final Map<String, EsInstalledApkInfo> sDexOverrideMap = new ConcurrentHashMap<>();
}
