/*
 * Setters that write ProxyConfig's static flags directly: setEnableIoRedirect sets VERIFY_ENABLED,
 * and setEnableInnerShortcut sets SKIP_CHECK.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.stub.ProxyConfig;

public class LibProxyConfigs {
    public static void setEnableIoRedirect(boolean enable) {
        ProxyConfig.VERIFY_ENABLED = enable;
    }

    public static void setEnableInnerShortcut(boolean enable) {
        ProxyConfig.SKIP_CHECK = enable;
    }

}
