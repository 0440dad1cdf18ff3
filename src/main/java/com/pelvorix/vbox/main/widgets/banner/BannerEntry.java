/*
 * Each banner page supplies its title, subtitle, a tag, a way to compare itself with another page,
 * and its view.
 */
package com.pelvorix.vbox.main.widgets.banner;

import android.view.View;
import android.view.ViewGroup;

/**
 * One page of a BannerView.
 */
public interface BannerEntry {
    CharSequence getTitle();

    CharSequence getSubtitle();

    /**
     * The page's view once created, or null.
     */
    Object getTag();

    boolean isSameAs(BannerEntry other);

    View createView(ViewGroup parent);
}
