package com.pelvorix.vbox.server.esservice.am;

/**
 * A process the engine runs a clone in.
 */
public class ProcessRecord {
}
