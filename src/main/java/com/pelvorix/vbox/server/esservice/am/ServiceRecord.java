package com.pelvorix.vbox.server.esservice.am;

import android.content.ComponentName;

/**
 * A clone's running service and the process it runs in.
 */
public class ServiceRecord {
    public ComponentName component;
    public ProcessRecord process;
}
