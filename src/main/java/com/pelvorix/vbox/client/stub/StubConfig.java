package com.pelvorix.vbox.client.stub;

/**
 * The host app's package, under the name the statistics code uses.
 */
public class StubConfig {
    public static final String HOST_PACKAGE = StubPackages.MAIN_PACKAGE;
}
