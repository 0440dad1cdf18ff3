/*
 * A plain holder for one clone in the running list and the white list; its public fields are read
 * and written directly.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * A cloned app in the running-clones cleaner and its white list: its name, icon, package, the
 * memory its processes use (KB) and whether it is white-listed.
 */
public class TaskItem {
    public String label;
    /**
     * In KB; it stays 0, and whiteListed stays false, when the three-argument constructor is used.
     */
    public long memUsed;
    public Drawable icon;
    public String packageName;
    public boolean whiteListed;

    /**
     * memUsed is a Long that is unboxed on assignment, so passing null throws
     * NullPointerException.
     */
    public TaskItem(String label, Long memUsed, Drawable icon, String packageName, boolean whiteListed) {
        this.label = label;
        this.memUsed = memUsed;
        this.icon = icon;
        this.packageName = packageName;
        this.whiteListed = whiteListed;
    }

    public TaskItem(String label, Drawable icon, String packageName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }
}
