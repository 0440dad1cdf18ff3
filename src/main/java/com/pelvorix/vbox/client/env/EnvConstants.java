package com.pelvorix.vbox.client.env;

/**
 * Names the engine gives its processes.
 */
public class EnvConstants {
    /** Ending of the engine's main process name; the main process is the host's own. */
    public static final String PROCESS_SUFFIX = "";
}
