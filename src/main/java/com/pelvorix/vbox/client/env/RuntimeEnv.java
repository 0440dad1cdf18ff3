/*
 * Tells the engine whether to use its own dex optimizer, and the answer is fixed at false.
 */
package com.pelvorix.vbox.client.env;

/**
 * How this runtime prepares a clone's code.
 */
public class RuntimeEnv {

    /** No custom dex optimizer ships with the engine, so the system's DexFile is used. */
    public static boolean useCustomOptimizer() {
        return false;
    }
}
