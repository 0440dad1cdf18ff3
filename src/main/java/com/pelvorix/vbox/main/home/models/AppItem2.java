/*
 * Base of list rows; getType tells section headers (TYPE_SECTION) from apps (TYPE_APP).
 */
package com.pelvorix.vbox.main.home.models;

public abstract class AppItem2 {
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_APP = 2;

    public abstract int getType();
}
