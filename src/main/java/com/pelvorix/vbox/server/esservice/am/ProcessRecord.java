package com.pelvorix.vbox.server.esservice.am;

/**
 * A process the engine runs a clone in.
 */
public class ProcessRecord {
    public final int pid;
    public final int uid;
    public final int userId;
    public final String packageName;
    public final String processName;

    public ProcessRecord(int pid, int uid, int userId, String packageName, String processName) {
        this.pid = pid;
        this.uid = uid;
        this.userId = userId;
        this.packageName = packageName;
        this.processName = processName;
    }
}
