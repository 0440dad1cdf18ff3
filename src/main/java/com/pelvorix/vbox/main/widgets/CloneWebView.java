/*
 * A WebView that reports each scroll offset change to at most one listener, so other code can
 * follow the page position. The base class handles the change first, then the listener, if one has
 * been set, gets the same new and old offsets.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CloneWebView extends WebView {

    /**
     * Stays null until setScrollChangedListener is called; passing null later stops the callbacks
     * again.
     */
    private OnScrollChangedListener scrollChangedListener;

    public CloneWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloneWebView(Context context) {
        super(context);
    }

    public CloneWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
