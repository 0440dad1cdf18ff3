/*
 * Lays out a vertical stack of card views and spreads them down the screen. The user can pull the
 * cards downward, and a tap animates the tapped card to the top while the others collapse into a
 * strip near the bottom. bindLayout must run first to read settings from the CardStackLayout and
 * size the card array; placeCard then creates and positions each card. Touches, clicks and
 * animations share the animating flag, which here means the cards accept input: it is cleared
 * while a selection animation runs and set again when an animation ends. selectedPosition holds
 * the chosen card until a spread animation clears it.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;
import java.util.List;

public abstract class CardStackController implements View.OnClickListener, View.OnTouchListener {

    public static final int ANIM_DURATION = 600;

    public static final int LAYER_TYPE_HARDWARE = 2;


    public static final int NO_POSITION = -1;

    private View[] cards;
    private CardStackLayout cardStackLayout;

    private float cardGapBottom;
    private float cardGap;

    private boolean parallaxEnabled;
    private int parallaxScale;

    private boolean showInitAnimation;

    private boolean animating = false;

    /**
     * -1 means no gesture is being tracked; onTouch uses it to refuse a second ACTION_DOWN while
     * one is active.
     */
    private float downY = -1;
    private float lastY = -1;

    /**
     * Total path length of the current gesture, summed from each move's absolute step, so a drag
     * that returns to its start still does not count as a click.
     */
    private float dragDistance = 0;

    private int selectedPosition = NO_POSITION;

    private int cardHeight;

    private int paddingTop = 0;
    private int cardPaddingTop = 0;

    private final int screenHeight;
    private final int bottomOffset;
    private float dragUnit;
    private float clickSlop;

    public CardStackController(Context context) {
        Resources res = context.getResources();
        // Uses the whole display height from system resources, not the view's own size.
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        // getDimension returns pixels; the casts drop any fraction.
        bottomOffset = (int) res.getDimension(R.dimen.dp30);
        dragUnit = (int) res.getDimension(R.dimen.dp8);
        clickSlop = (int) res.getDimension(R.dimen.dp8);
    }

    public abstract View createCardView(int position, ViewGroup container);

    public abstract int getCardCount();

    protected float getCardGapBottom() {
        return cardGapBottom;
    }

    public boolean isAnimating() {
        return animating;
    }

    private void setAnimating(boolean animating) {
        this.animating = animating;
    }

    void placeCard(int position) {
        View cardView = createCardView(position, cardStackLayout);
        cardView.setOnTouchListener(this);
        cardView.setTag(R.id.cardstack_internal_position_tag, position);
        cardView.setLayerType(LAYER_TYPE_HARDWARE, null);
        // Kept for getStackY, which subtracts it so the card's content, not its top padding, lines
        // up in the collapsed strip.
        cardPaddingTop = cardView.getPaddingTop();
        cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cardHeight));
        // With the init animation the card starts collapsed and input stays off. Otherwise it
        // starts at its spread position less the top padding and accepts touches at once.
        if (showInitAnimation) {
            cardView.setY(getStackY(position));
            setAnimating(false);
        } else {
            cardView.setY(getSpreadY(position) - paddingTop);
            setAnimating(true);
        }
        cards[position] = cardView;
        cardStackLayout.addView(cardView);
    }

    protected float getStackY(int position) {
        // Later positions sit lower, each cardGapBottom apart. Example: screen 2000, offset 90, 3
        // cards, gap 30 and no padding give 1820, 1850 and 1880 for positions 0, 1 and 2.
        return screenHeight - bottomOffset - (getCardCount() - position) * cardGapBottom - cardPaddingTop;
    }

    protected float getSpreadY(int position) {
        return paddingTop + cardGap * position;
    }

    public void spreadCards(Runnable runnable) {
        List<Animator> createdAnimators = new ArrayList<>(getCardCount());
        for (int i = 0; i < getCardCount(); i++) {
            View card = cards[i];
            // Starts from the current position, truncated to whole pixels, so the animation runs
            // from wherever a drag or collapse left the card.
            float beginY = (int)card.getY();
            float targetY = getSpreadY(i);
            createdAnimators.add(ObjectAnimator.ofFloat(card, View.Y, beginY, targetY));
        }
        playAnimations(createdAnimators, runnable, true);
    }

    private void playAnimations(List<Animator> animatorList, final Runnable runnable, final boolean resetSelection) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.setInterpolator(new DecelerateInterpolator(2));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (runnable != null) {
                    runnable.run();
                }
                setAnimating(true);
                if (resetSelection) {
                    selectedPosition = NO_POSITION;
                }
            }
        });
        animatorSet.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!isAnimating()) {
            return false;
        }
        float y = event.getRawY();
        final int position = (int) v.getTag(R.id.cardstack_internal_position_tag);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second down while a gesture is tracked, such as on another card, is refused so
                // that only one gesture drives the stack.
                if (downY != -1) {
                    return false;
                }
                downY = y;
                lastY = y;
                dragDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap needs less than clickSlop of both total and net travel, and no current
                // selection. Any other release, including a tap while a card is selected, spreads
                // the cards back and clears the selection.
                if ((dragDistance < clickSlop) && (Math.abs(y - downY)) < clickSlop && selectedPosition == NO_POSITION) {
                    onClick(v);
                } else {
                    restoreCards();
                }
                downY = -1;
                lastY = -1;
                dragDistance = 0;
                // Returning false on release lets the view's own touch handling see the up event
                // as well.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (selectedPosition == NO_POSITION) {
                    // The offset is measured from the down point, not the last move, so the cards
                    // follow the finger's net pull.
                    dragCards(position, y - downY);
                }
                dragDistance += Math.abs(y - lastY);
                lastY = y;
                break;
        }
        return true;
    }


    @Override
    public void onClick(final View v) {
        if (!isAnimating()) {
            return;
        }
        // Clearing the flag here blocks further touches and clicks until the selection animation
        // finishes.
        setAnimating(false);

        if (selectedPosition == NO_POSITION) {
            selectedPosition = (int) v.getTag(R.id.cardstack_internal_position_tag);
            List<Animator> list = new ArrayList<>(getCardCount());
            for (int i = 0; i < getCardCount(); i++) {
                list.add(createCardAnimator(cards[i], i, selectedPosition));
            }
            playAnimations(list, () -> notifySelected(v),false);
        }
    }

    private void notifySelected(View v) {
        setAnimating(true);
        if (cardStackLayout.getOnCardSelectedListener() != null) {
            cardStackLayout.getOnCardSelectedListener().onCardSelected(v, selectedPosition);
        }
    }

    protected Animator createCardAnimator(View cardView, int position, int selectedPosition) {
        if (position != selectedPosition) {
            return ObjectAnimator.ofFloat(cardView, View.Y, (int)cardView.getY(), getStackY(position));
        } else {
            // The selected card goes to the first spread slot plus one bottom gap per position;
            // position 2 with gap 30 lands 60 px below that slot.
            return ObjectAnimator.ofFloat(cardView, View.Y, (int)cardView.getY(), getSpreadY(0) + position * cardGapBottom);
        }
    }

    private void dragCards(int from, float dragHeight) {
        // Only downward pulls move cards; upward pulls and out-of-range positions leave the cards
        // where they are.
        if (dragHeight < 0 || from < 0 || from >= getCardCount()) {
            return;
        }
        // Only the touched card and the cards after it move.
        for (int i = from; i < getCardCount(); i++) {
            View cardView = cards[i];
            float offset = (dragHeight) / dragUnit;
            if (parallaxEnabled) {
                if (parallaxScale > 0) {
                    // parallaxScale / 3 is integer division, so scales 1 and 2 give a factor of 0.
                    // With scale 6 and 3 cards, card 0 moves 2×4 = 8 times the base offset and
                    // each later card one step less.
                    offset = offset * (parallaxScale / 3) * (getCardCount() + 1 - i);
                } else {
                    // A negative scale makes later cards move more; scale -3 gives factors 1, 2
                    // and 3 for positions 0, 1 and 2.
                    offset = offset * ((parallaxScale * (-1) / 3) * i + 1);
                }
            } else {
                // Without parallax every moved card shifts by the same amount. With dragUnit 24
                // px, a 48 px pull and 3 cards, the shift is 2×7 = 14 px.
                offset = offset * (getCardCount() * 2 + 1);
            }
            // Each move sets an absolute position from the spread slot, so repeated move events do
            // not accumulate.
            cardView.setY(getSpreadY(i) + offset);
        }
    }

    void bindLayout(CardStackLayout layout) {
        this.cardStackLayout = layout;
        this.cards = new View[getCardCount()];
        this.cardGapBottom = layout.getCardGapBottom();
        this.cardGap = layout.getCardGap();
        this.parallaxScale = layout.getParallaxScale();
        this.parallaxEnabled = layout.isParallaxEnabled();

        // A zero scale is treated as parallax off, so drags use the uniform 2n+1 factor.
        if (parallaxEnabled) {
            if (parallaxScale == 0) {
                parallaxEnabled = false;
            }
        }

        this.showInitAnimation = layout.isShowInitAnimation();
        this.paddingTop = layout.getPaddingTop();
        // Card height leaves room for the bottom offset, an 8 dp margin taken from clickSlop, and
        // one bottom gap per card.
        this.cardHeight = (int) (screenHeight - bottomOffset - this.clickSlop - getCardCount() * cardGapBottom);
    }

    public void restoreCards() {
        spreadCards(null);
    }

    public boolean hasSelection() {
        return selectedPosition != NO_POSITION;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public View getCard(int position) {
        // Returns null before bindLayout; after it, a slot stays null until placeCard fills it.
        if (cards == null) {
            return null;
        }
        return cards[position];
    }
}
