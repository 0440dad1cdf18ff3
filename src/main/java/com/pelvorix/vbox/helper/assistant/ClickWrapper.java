/*
 * Wraps an existing click listener so that a subclass's onPostClick runs after the original
 * handler. The wrapped listener may be null, and then only onPostClick runs.
 */
package com.pelvorix.vbox.helper.assistant;

import android.view.View;

public abstract class ClickWrapper implements View.OnClickListener {
    private View.OnClickListener delegate;


    public abstract void onPostClick(View view);

    public ClickWrapper(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    /**
     * The delegate runs first, so onPostClick sees any state it changed. If the delegate throws,
     * onPostClick is skipped.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (this.delegate != null) {
            this.delegate.onClick(v);
        }
        onPostClick(v);
    }

    public View.OnClickListener getDelegate() {
        return this.delegate;
    }
}
