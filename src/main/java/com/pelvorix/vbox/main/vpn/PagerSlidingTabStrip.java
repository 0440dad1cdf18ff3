/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout, with a scrolling
 * container around it. Tab taps set the pager's page, and page changes update currentPosition,
 * restyle the tabs and redraw. onDraw paints a full-width underline, an indicator under the
 * current tab and red dots for the tabs in the dot set. setViewPager must come before
 * notifyDataSetChanged, because both use the pager.
 */
package com.pelvorix.vbox.main.vpn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * One tab per page of a ViewPager, the selected one underlined; a tab can carry a red dot
 * ({@link #setMsgToast}) that visiting its page clears when {@link #setMsgToastPager} is on.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Positions of tabs that show a red dot. As a set, showing a dot twice has no extra effect.
     */
    private final Set<Integer> dots = new HashSet<>();
    private ViewPager pager;
    /**
     * The selected page; used for text colors and for where the indicator is drawn.
     */
    private int currentPosition;
    /**
     * In pixels. It also scales the red dot, which sits 4× this far from the tab's top-right and
     * has a radius of 1.5× this value.
     */
    private float indicatorHeight = 6;
    private float underlineHeight = 2;
    private int indicatorColor = Color.WHITE;
    private int underlineColor = 0x1A000000;
    private int textColor = Color.WHITE;
    private int selectedTextColor = Color.WHITE;
    /**
     * In pixels, applied with COMPLEX_UNIT_PX.
     */
    private int textSize = 32;
    /**
     * 0 means no background resource; existing tab backgrounds are then left unchanged.
     */
    private int tabBackground;
    /**
     * Read only when the tabs are rebuilt; true gives each tab equal weight across the width.
     */
    private boolean shouldExpand;
    private boolean indicatorFollowsText;
    /**
     * When set, selecting a page removes that tab's dot.
     */
    private boolean clearDotOnSelect;
    /**
     * When false, the strip never takes touch events for scrolling.
     */
    private boolean tabsScroll = true;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The container is stretched to at least the viewport width, which gives weighted tabs
        // room to spread.
        setFillViewport(true);
        // A ScrollView-type view with no background skips onDraw; without this line the underline,
        // indicator and dots would never be drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Each call adds one more listener to the pager.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The dot is removed before restyling, so the redraw already shows the tab without
                // it.
                currentPosition = position;
                if (clearDotOnSelect) {
                    dots.remove(position);
                }
                updateTabStyles();
                invalidate();
            }
        });
        // Builds the tabs at once so the strip matches the adapter as soon as the pager is set.
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so titles, count and layout params always match the
        // adapter. Dots at positions past the new count stay in the set but are not drawn.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            // position is a final copy of i, so each tab keeps its own index.
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Expanded tabs get width 0 and weight 1, so they share the width equally; otherwise
            // each tab is as wide as its text.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        // Taken from the pager, so a pager that already moved shows the right tab after a rebuild.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // A zero resource is skipped, so clearing tabBackground does not reset backgrounds
            // already set.
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            // The size is set on every call, so setTextSize reaches every existing tab.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        // With tabsScroll false the strip never intercepts touches, so a drag does not scroll it,
        // while taps still reach the tabs.
        return tabsScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before there are tabs, because the indicator needs a tab to measure.
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the container's full width, which can be wider than the visible
        // strip, and sits at the bottom.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        // Clamped to the last tab in case currentPosition is beyond the tab count.
        View tab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        // Narrows the indicator to the text, centred in the tab. For tab edges 100 and 300 and
        // text width 80, left is (400 − 80) / 2 = 160 and right is 240.
        if (indicatorFollowsText && tab instanceof TextView) {
            float textWidth = ((TextView) tab).getPaint().measureText(((TextView) tab).getText().toString());
            left = (tab.getLeft() + tab.getRight() - textWidth) / 2;
            right = left + textWidth;
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(Color.RED);
        // Dots are drawn after the indicator, so they appear on top of it.
        for (int position : dots) {
            // Positions with no tab are skipped but stay in the set, so their dots appear if the
            // tab count grows.
            if (position < tabsContainer.getChildCount()) {
                View dotted = tabsContainer.getChildAt(position);
                // With indicatorHeight 6, the dot is centred 24 px left of the tab's right edge
                // and 24 px down, with radius 9.
                canvas.drawCircle(dotted.getRight() - indicatorHeight * 4, indicatorHeight * 4, indicatorHeight * 1.5f, paint);
            }
        }
    }

    /** Shows or hides the red dot on a tab. */
    public void setMsgToast(int position, boolean show) {
        if (show) {
            dots.add(position);
        } else {
            dots.remove(position);
        }
        invalidate();
    }

    public void setMsgToastPager(boolean clearOnSelect) {
        // Affects only later page selections; dots already set stay until their page is selected
        // or setMsgToast removes them.
        this.clearDotOnSelect = clearOnSelect;
    }

    public void setIndicatorHeight(float height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setUnderlineHeight(float height) {
        underlineHeight = height;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = ContextCompat.getColor(getContext(), resId);
        invalidate();
    }

    public void setIndicatorinFollowerTv(boolean followsText) {
        indicatorFollowsText = followsText;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        selectedTextColor = ContextCompat.getColor(getContext(), resId);
        updateTabStyles();
    }

    public void setTextSize(int sizePx) {
        textSize = sizePx;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        tabBackground = resId;
        updateTabStyles();
    }

    public void setShouldExpand(boolean expand) {
        shouldExpand = expand;
        // Without a pager, the new value is stored and applied when setViewPager builds the tabs.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setTabsScroll(boolean scroll) {
        tabsScroll = scroll;
    }
}
