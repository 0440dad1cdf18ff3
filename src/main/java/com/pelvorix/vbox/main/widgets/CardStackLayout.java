/*
 * Holds fixed layout settings that a card stack reads: two gaps converted from dp to px once, at
 * construction, and constant answers for every other option.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame of a CardStackController's cards: it gives the gaps between spread and stacked cards;
 * nothing here sets a drag parallax, an intro animation or a selection listener.
 */
public class CardStackLayout extends FrameLayout {
    private final float cardGap;
    private final float cardGapBottom;

    public CardStackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50dp and 8dp become device pixels here; at density 2 that is 100 px and 16 px.
        cardGap = DensityUtil.dpToPx(50);
        cardGapBottom = DensityUtil.dpToPx(8);
    }

    public float getCardGap() {
        return cardGap;
    }

    public float getCardGapBottom() {
        return cardGapBottom;
    }

    public int getParallaxScale() {
        return 0;
    }

    public boolean isParallaxEnabled() {
        return false;
    }

    public boolean isShowInitAnimation() {
        return false;
    }

    public OnCardSelectedListener getOnCardSelectedListener() {
        // This is always null, so callers must check it before notifying.
        return null;
    }

    public interface OnCardSelectedListener {
        void onCardSelected(View v, int position);
    }
}
