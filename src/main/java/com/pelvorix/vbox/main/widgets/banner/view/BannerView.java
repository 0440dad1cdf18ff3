/*
 * Wraps a ViewPager whose adapter builds one page per BannerEntry in the entries list, and
 * forwards pager events to an optional dot indicator and listener. setEntries, setIndicatorView
 * and setSinglePageMode share the list, the pager's current item and the indicator, and each ends
 * by refreshing the indicator. start posts a repeating runnable on this view that advances the
 * pager every three seconds. destroy removes that runnable, drops the listener and empties the
 * pager.
 */
package com.pelvorix.vbox.main.widgets.banner.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvorix.vbox.main.widgets.banner.BannerEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of banner pages, each built by its BannerEntry, with an optional dot indicator.
 */
public class BannerView extends FrameLayout {
    private final ViewPager pager;
    private final List<BannerEntry> entries = new ArrayList<>();
    private PointIndicatorView indicatorView;
    private OnPageChangedListener pageChangedListener;
    /**
     * Zero means a one-page banner still shows its indicator; any other value hides the indicator
     * while there is at most one page.
     */
    private int singlePageMode;
    private static final long TURN_INTERVAL = 3000;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With one page or none, the runnable neither turns nor reposts itself, so the cycle
            // ends until start is called again. With three pages, page 2 goes to (2+1)%3 = 0.
            if (entries.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % entries.size(), true);
                postDelayed(this, TURN_INTERVAL);
            }
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new EntryAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangedListener != null) {
                    pageChangedListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorView != null) {
                    // Keeps the dots in step with swipes as well as with the automatic turns.
                    indicatorView.setSelection(position);
                }
                if (pageChangedListener != null) {
                    pageChangedListener.onPageSelected(entries.get(position), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangedListener != null) {
                    pageChangedListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setEntries(List<? extends BannerEntry> list) {
        entries.clear();
        entries.addAll(list);
        // The adapter returns POSITION_NONE, so this rebuilds every page from the new entries.
        pager.getAdapter().notifyDataSetChanged();
        updateIndicator();
    }

    public void setIndicatorView(PointIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
        updateIndicator();
    }

    /**
     * Mode of a banner with a single page; such a banner shows no indicator.
     */
    public void setSinglePageMode(int mode) {
        this.singlePageMode = mode;
        updateIndicator();
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    /**
     * Turns to the next page every few seconds, from the last back to the first, while there is
     * more than one page; destroy stops it.
     */
    public void start() {
        // Clears any pending turn first, so calling start twice does not run two cycles at once.
        removeCallbacks(turn);
        postDelayed(turn, TURN_INTERVAL);
    }

    public void destroy() {
        removeCallbacks(turn);
        pageChangedListener = null;
        entries.clear();
        pager.getAdapter().notifyDataSetChanged();
    }

    private void updateIndicator() {
        if (indicatorView == null) {
            return;
        }
        // With mode 0, a one-page banner still shows a single dot; with any other mode, zero or
        // one page hides the indicator.
        boolean single = singlePageMode != 0 && entries.size() <= 1;
        indicatorView.setVisibility(single ? View.GONE : View.VISIBLE);
        indicatorView.setCount(entries.size());
        indicatorView.setSelection(pager.getCurrentItem());
    }

    private class EntryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The entry's view is detached from any parent it still has, because addView throws
            // for a child that already has a parent.
            View view = entries.get(position).createView(container);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as gone makes notifyDataSetChanged destroy and recreate all
            // pages, so replaced or cleared entries never leave stale views behind.
            return POSITION_NONE;
        }
    }

    public interface OnPageChangedListener {
        void onPageSelected(BannerEntry entry, int position);

        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }
}
