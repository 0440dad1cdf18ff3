package com.pelvorix.vbox.server.esservice.am;

/**
 * A clone's running service.
 */
public class ServiceRecord {
}
