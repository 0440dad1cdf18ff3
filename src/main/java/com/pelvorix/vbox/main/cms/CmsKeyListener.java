/*
 * Receives change and removal notifications per key from CmsDataCallbackManager.
 */
package com.pelvorix.vbox.main.cms;

public interface CmsKeyListener {

    void onDataChanged(String key, CmsResult data);
    void onKeyRemoved(String key);
}
