package com.pelvorix.vbox.client.stub;

/**
 * The engine's two packages: the host app and its 32-bit helper.
 */
public class StubPackages {
    public static final String MAIN_PACKAGE = ProxyConfig.CLONE_PACKAGE;
    public static final String HELPER_PACKAGE = ProxyConfig.CLONE_ARM32_PACKAGE;
}
