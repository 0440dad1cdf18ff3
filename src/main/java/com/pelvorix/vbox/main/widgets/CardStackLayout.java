package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame that a CardStackController fills with its cards: the gaps between spread and stacked
 * cards, the parallax of a drag and the intro animation are set here.
 */
public class CardStackLayout extends FrameLayout {
    private float cardGap;
    private float cardGapBottom;
    private int parallaxScale;
    private boolean parallaxEnabled;
    private boolean showInitAnimation;
    private OnCardSelectedListener onCardSelectedListener;

    public CardStackLayout(Context context) {
        this(context, null);
    }

    public CardStackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardGap = DensityUtil.dpToPx(50);
        cardGapBottom = DensityUtil.dpToPx(8);
    }

    /**
     * Lays the controller's cards out in this frame.
     */
    public void setAdapter(CardStackController controller) {
        removeAllViews();
        controller.bindLayout(this);
        for (int i = 0; i < controller.getCardCount(); i++) {
            controller.placeCard(i);
        }
    }

    public float getCardGap() {
        return cardGap;
    }

    public void setCardGap(float cardGap) {
        this.cardGap = cardGap;
    }

    public float getCardGapBottom() {
        return cardGapBottom;
    }

    public void setCardGapBottom(float cardGapBottom) {
        this.cardGapBottom = cardGapBottom;
    }

    public int getParallaxScale() {
        return parallaxScale;
    }

    public void setParallaxScale(int parallaxScale) {
        this.parallaxScale = parallaxScale;
    }

    public boolean isParallaxEnabled() {
        return parallaxEnabled;
    }

    public void setParallaxEnabled(boolean parallaxEnabled) {
        this.parallaxEnabled = parallaxEnabled;
    }

    public boolean isShowInitAnimation() {
        return showInitAnimation;
    }

    public void setShowInitAnimation(boolean showInitAnimation) {
        this.showInitAnimation = showInitAnimation;
    }

    public OnCardSelectedListener getOnCardSelectedListener() {
        return onCardSelectedListener;
    }

    public void setOnCardSelectedListener(OnCardSelectedListener listener) {
        this.onCardSelectedListener = listener;
    }

    public interface OnCardSelectedListener {
        void onCardSelected(View v, int position);
    }
}
