/*
 * Callbacks a host receives as item views are swapped, moved to a position, shown, selected or
 * cleared.
 */
package com.pelvorix.vbox.main.home.control;

import android.view.View;

public interface ViewCallback {
    void onItemSwapped(View srcView,View targetView);
    void onItemMoved(View fromView, View toView, int posTo);
    void onItemShown(View view);
    void onItemSelected(View itemView);
    void onItemCleared(View itemView);
}
