/*
 * Declares the same signatures that BaseFragment defines, so a subclass of it can implement this
 * directly.
 */
package com.pelvorix.vbox.main.abs;

import android.app.Activity;

/**
 * View side of the screens' MVP pairs: the presenter hands itself in and reaches the host through it.
 */
public interface BasePresenter2<T> {
    void setPresenter(T presenter);

    Activity getHostActivity();
}
