/*
 * Callback interface with two no-argument actions, a primary and a secondary one.
 */
package com.pelvorix.vbox.main.home;

public interface HomeActionListener {
    void onPrimary();

    void onSecondary();
}
