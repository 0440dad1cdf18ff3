/*
 * Wraps a list scroll listener so that a subclass sees scroll-state changes before the original
 * listener does. Plain scroll-position events go only to the original.
 */
package com.pelvorix.vbox.helper.assistant;

import android.widget.AbsListView;

public abstract class ScrollListenerWrapper implements AbsListView.OnScrollListener {
    private AbsListView.OnScrollListener delegate;


    public abstract void onPreScrollStateChanged(AbsListView absListView, int scrollState);

    public ScrollListenerWrapper(AbsListView.OnScrollListener delegate) {
        this.delegate = delegate;
    }

    /**
     * The order is the reverse of the click wrappers: onPreScrollStateChanged runs first, so an
     * exception there keeps the delegate from hearing the change.
     */
    @Override // android.widget.AbsListView.OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onPreScrollStateChanged(view, scrollState);
        if (this.delegate != null) {
            this.delegate.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * There is no subclass hook here, and with a null delegate scroll positions are simply
     * dropped.
     */
    @Override // android.widget.AbsListView.OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.delegate != null) {
            this.delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
