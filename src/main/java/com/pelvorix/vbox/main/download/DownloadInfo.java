/*
 * Mutable holder for one download's id, status code and progress, whose toString renders the
 * status through the DownloadManager STATUS_ constants, for log output.
 */
package com.pelvorix.vbox.main.download;

import android.app.DownloadManager;

public class DownloadInfo {
    private long downloadId;
    private int status;
    private float progress;

    /**
     * Leaves id, status and progress at 0 until the setters fill them in.
     */
    public DownloadInfo() { }

    public DownloadInfo(long downloadId, int status, float progress) {
        this.downloadId = downloadId;
        this.status = status;
        this.progress = progress;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadID) {
        this.downloadId = downloadID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return " downloadId:" + downloadId
                + " status:" + statusName(status)
                + " progress:" + progress;
    }

    /**
     * Maps the five DownloadManager status constants to their names. Any other code falls through
     * to "unknown", including the 0 status of an instance built with the empty constructor.
     */
    private String  statusName(int s) {
        String name = "unknown";
        switch (s) {
            case DownloadManager.STATUS_PAUSED:
                name = "PAUSED";
                break;
            case DownloadManager.STATUS_PENDING:
                name = "PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                name = "RUNNING";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                name = "SUCCESSFUL";
                break;
            case DownloadManager.STATUS_FAILED:
                name = "FAILED";
                break;
            default:
                break;
        }
        return name;
    }
}
