/*
 * Fragment base that stores whatever object setPresenter receives and returns it from
 * getPluginView.
 */
package com.pelvorix.vbox.main.abs.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. The presenter handed in through setPresenter is kept as pluginView.
 */
public class BaseFragment<T> extends Fragment {
    protected T pluginView;

    public void setPresenter(T presenter) {
        this.pluginView = presenter;
    }

    public T getPluginView() {
        return pluginView;
    }

    /**
     * Returns getActivity(), which is null while the fragment is not attached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }
}
