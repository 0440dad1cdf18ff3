/*
 * Pager adapter over views that already exist, so pages are moved in and out of the container
 * rather than inflated. setPages copies the list. getItemPosition reports POSITION_NONE for a view
 * that is no longer in it, and the ViewPager then drops that page on notifyDataSetChanged.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The home pager's pages, each a ready view.
 */
public class HomePagerAdapter extends PagerAdapter {
    private List<View> pages = new ArrayList<>();

    public void setPages(List<View> pages) {
        this.pages = new ArrayList<>(pages);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent, so it is taken out of any earlier container before
        // being added here.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = pages.indexOf(object);
        // Example: after setPages leaves out a view, indexOf gives -1, and POSITION_NONE makes the
        // pager remove it; views that stay report their new index.
        return index < 0 ? POSITION_NONE : index;
    }
}
