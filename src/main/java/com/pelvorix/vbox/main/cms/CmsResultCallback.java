/*
 * Receives the outcome of register, which may be null.
 */
package com.pelvorix.vbox.main.cms;

public interface CmsResultCallback {
    void onResult(CmsResult result);
}
