/*
 * Callback interface that receives a new width and height as two ints.
 */
package com.pelvorix.vbox.main.home;

public interface HomeSizeListener {
    void onSizeChanged(int w, int h);
}
