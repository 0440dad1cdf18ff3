/*
 * Holds one service binding: the ServiceRecord, the client's IServiceConnection callback, its bind
 * flags and a mutable connected flag.
 */
package com.pelvorix.vbox.server.esservice.am;

import android.app.IServiceConnection;

final class ConnectionRecord {
	final IServiceConnection connection;
	final int flags;
	final ServiceRecord service;
	boolean connected;

	ConnectionRecord(ServiceRecord service, IServiceConnection connection, int flags) {
		this.service = service;
		this.connection = connection;
		this.flags = flags;
	}

}
