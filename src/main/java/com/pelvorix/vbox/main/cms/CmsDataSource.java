/*
 * Contract for a keyed config source: synchronous read, callback read and remote refresh.
 */
package com.pelvorix.vbox.main.cms;

public interface CmsDataSource {
    CmsResult getCurrent();

    void register(CmsResultCallback callback);

    void refresh();
}
