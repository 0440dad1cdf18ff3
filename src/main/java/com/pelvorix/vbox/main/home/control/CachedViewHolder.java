/*
 * Holds one View process-wide so it can be handed to a new parent later: setCachedView stores it,
 * getCachedView returns it as is, and takeView first detaches it from any ViewGroup parent, since
 * a View that has a parent cannot be added to another.
 */
package com.pelvorix.vbox.main.home.control;

import android.view.View;
import android.view.ViewGroup;

public class CachedViewHolder {
    private View cachedView;
    private static CachedViewHolder instance;

    public static synchronized CachedViewHolder getInstance() {
        if (instance == null) {
            instance = new CachedViewHolder();
        }
        return instance;
    }

    private CachedViewHolder() {

    }

    public View getCachedView() {
        return cachedView;
    }

    public void setCachedView(View cachedView) {
        this.cachedView = cachedView;
    }

    public View takeView() {
        if(cachedView==null) {
            return null;
        }
        if(cachedView.getParent()!=null) {
            ((ViewGroup) cachedView.getParent()).removeView(cachedView);
        }
        return cachedView;
    }
}
