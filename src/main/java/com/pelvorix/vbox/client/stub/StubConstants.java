package com.pelvorix.vbox.client.stub;

/**
 * The engine's 32-bit helper package, under the name the store links use.
 */
public class StubConstants {
    public static final String ENGINE_PACKAGE = StubPackages.HELPER_PACKAGE;
}
