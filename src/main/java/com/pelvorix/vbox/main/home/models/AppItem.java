package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * Shared contract for entries in the home app list. The four capability flags below decide what
 * the user may do with an entry.
 */
public interface AppItem {
    Drawable getIcon();

    String getLabel();

    String getPackageName();

    boolean isPinned();

    boolean isNew();

    /**
     * Position of the entry. Some implementations ignore setIndex.
     */
    int getIndex();

    void setIndex(int index);

    String getApkPath();

    int getInstallFlags();

    /**
     * whether this data can be removed
     */
    boolean isRemovable();

    /**
     * whether this data can change its position
     */
    boolean isMovable();

    /**
     * allow edit
     */
    boolean isEditable();

    /**
     * can do drag
     */
    boolean isDraggable();
}
