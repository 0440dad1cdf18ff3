/*
 * A bean for one remote update entry, with a getter and a setter for each field so that a reader
 * can fill it one field at a time and the prompt can read it back.
 */
package com.fenrolia.space.updateapp;

/**
 * One remote update entry: the prompt's title and text, whether it is live (status 1), the link,
 * the offered version code and whether the update is forced.
 */
public class UpdatedModel {
    private String title;
    private String des;
    /**
     * Only 1 marks the entry as live, and every other value does, including the default 0 of an
     * entry that never set it.
     */
    private int status;
    private String url;
    private int versionCode;
    /**
     * Defaults to false, so an entry that never sets it is not a forced update.
     */
    private boolean force;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
