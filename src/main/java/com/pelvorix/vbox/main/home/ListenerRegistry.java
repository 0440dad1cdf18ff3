/*
 * Pages register with MainActivity.addListener and then receive the picked apps for install, the
 * extras of a reused main screen, and the other events below.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;

import com.pelvorix.vbox.main.home.models.ApkDataLite;

import java.util.List;

/**
 * What MainActivity hands on to the pages that registered with it.
 */
public interface ListenerRegistry {
    void installApks(List<ApkDataLite> apks, int installMode, boolean autoLaunch, boolean fromRecommend);

    void onNewIntent(Bundle extras);

    void onPackageRemoved(String packageName);

    void onEmpty();

    void onReset();
}
