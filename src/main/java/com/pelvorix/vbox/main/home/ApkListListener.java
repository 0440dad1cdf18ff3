/*
 * Callback that receives loaded ApkDataLite batches, each with an int tag, a scanning flag and a
 * finish flag.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.ApkDataLite;

import java.util.List;

public interface ApkListListener {
    public void onApksLoaded(List<ApkDataLite> res, int which, boolean isScanningFiles, boolean isFinish);
}
