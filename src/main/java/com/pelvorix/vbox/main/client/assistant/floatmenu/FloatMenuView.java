/*
 * Builds the menu's children in code, in a fixed order: the item panel, then the ball at the right
 * edge, then the hidden delete target at the bottom, and optionally the guide. The panel's
 * visibility is the only expanded state. Taps on the ball toggle it, and item clicks close it. A
 * BallTouch listener sorts ball gestures into taps, which toggle the panel, and drags, which move
 * the ball by translation and may end in FloatMenu2.onDelete. Item clicks reach the
 * OnItemClickListener with their index in the list.
 */
package com.pelvorix.vbox.main.client.assistant.floatmenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

import java.util.List;

/**
 * The float menu's views: a ball that opens and closes the item panel and can be dragged, a
 * delete target that shows while dragging, and the optional guide. The overlay itself takes no
 * touches, so the screen below stays usable.
 */
public class FloatMenuView extends FrameLayout {
    private final FloatMenu2 menu;
    private final OnItemClickListener listener;
    private final ImageView ball;
    private final LinearLayout panel;
    private final DeleteMenu deleteMenu;
    private FloatMenu guide;
    private boolean expanded;

    FloatMenuView(Context context, FloatMenu2 menu, FloatMenu2.Builder builder, OnItemClickListener listener) {
        super(context);
        this.menu = menu;
        this.listener = listener;
        // This is 56 dp in pixels, used both for the ball's size and for the panel's right margin,
        // so the panel sits just left of the ball; at density 2.0 both are 112 px.
        int size = dp(56);

        panel = new LinearLayout(context);
        panel.setOrientation(builder.layoutStyle);
        if (builder.background != null) {
            panel.setBackground(builder.background);
        } else {
            panel.setBackgroundColor(builder.backgroundColor);
        }
        List<FloatItem> items = builder.items;
        // A null item list gives an empty panel, and each item keeps its list position as its
        // click index.
        for (int i = 0; items != null && i < items.size(); i++) {
            panel.addView(createItem(items.get(i), i));
        }
        LayoutParams panelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL);
        panelParams.rightMargin = size;
        addView(panel, panelParams);

        ball = new ImageView(context);
        ball.setImageBitmap(builder.icon);
        // The ball always uses backgroundColor, even when a background drawable styles the panel.
        ball.setBackgroundColor(builder.backgroundColor);
        ball.setContentDescription(context.getString(R.string.float_menu_ball));
        addView(ball, new LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
        ball.setOnTouchListener(new BallTouch(builder.draggable));

        deleteMenu = new DeleteMenu(context);
        // The target stays hidden until a drag begins.
        deleteMenu.setVisibility(GONE);
        addView(deleteMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        if (builder.showGuide) {
            guide = new FloatMenu(context);
            guide.setOnClick(new FloatMenu.MenuClickListener() {
                @Override
                public void onMenuClick() {
                    // Clicking the guide removes it for good, and the field is cleared so that
                    // nothing else refers to it.
                    removeView(guide);
                    guide = null;
                }
            });
            addView(guide, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            guide.startAnimation();
        }
        // Setting the start state this way notifies neither the listener nor the menu callback.
        setExpanded(builder.expanded || builder.showGuide);
    }

    private View createItem(final FloatItem item, final int index) {
        TextView view = new TextView(getContext());
        view.setText(item.getTitle());
        view.setContentDescription(item.getTitle());
        view.setTextColor(item.getTitleColor());
        view.setBackgroundColor(item.getBgColor());
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(8), dp(4), dp(8), dp(4));
        if (item.getIcon() != null) {
            Drawable icon = new BitmapDrawable(getResources(), item.getIcon());
            // Icons are drawn at 40 dp square above the title, whatever the bitmap's own size.
            icon.setBounds(0, 0, dp(40), dp(40));
            view.setCompoundDrawables(null, icon, null, null);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This close calls neither onClose nor onToggle, unlike a close made by tapping
                // the ball.
                setExpanded(false);
                listener.onItemClick(index, item.getTitle());
            }
        });
        return view;
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        panel.setVisibility(expanded ? VISIBLE : GONE);
    }

    private void toggle() {
        setExpanded(!expanded);
        // onClose fires only when a tap closes the panel, while the menu callback hears both
        // directions after the state has changed.
        if (!expanded) {
            listener.onClose();
        }
        menu.onToggle(expanded);
    }

    private int dp(int value) {
        // The result is truncated toward zero; for example, 56 dp at density 2.625 gives 147 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * A tap toggles the panel; a drag moves the ball, and a drop on the delete target deletes.
     */
    private class BallTouch implements OnTouchListener {
        private final boolean draggable;
        /**
         * This is the system touch slop in pixels; movement within it still counts as a tap.
         */
        private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float downX;
        private float downY;
        private boolean dragging;

        BallTouch(boolean draggable) {
            this.draggable = draggable;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the finger position minus the current translation, so dx and dy below
                    // come out as the ball's new absolute translation, and a later drag continues
                    // from where the last one ended.
                    downX = event.getRawX() - v.getTranslationX();
                    downY = event.getRawY() - v.getTranslationY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Before dragging starts, dx minus the translation is the movement since the
                    // down event; once past slop, every move applies. With draggable false, the
                    // ball never moves and every release counts as a tap.
                    if (draggable && (dragging || Math.hypot(dx - v.getTranslationX(), dy - v.getTranslationY()) > slop)) {
                        dragging = true;
                        v.setTranslationX(dx);
                        v.setTranslationY(dy);
                        deleteMenu.setVisibility(VISIBLE);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        // performClick keeps click handling and accessibility consistent, since
                        // this listener consumes the whole gesture.
                        v.performClick();
                        toggle();
                    } else {
                        // Overlap is tested before the target is hidden; getHitRect includes
                        // translation, so the moved ball's current place is compared.
                        boolean delete = overlaps(v, deleteMenu);
                        deleteMenu.setVisibility(GONE);
                        if (delete) {
                            // A ball dropped anywhere else stays where it was released.
                            menu.onDelete();
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Both rects are in this frame's coordinates, since the ball and the target are its direct
     * children.
     */
    private static boolean overlaps(View a, View b) {
        Rect ra = new Rect();
        Rect rb = new Rect();
        a.getHitRect(ra);
        b.getHitRect(rb);
        return Rect.intersects(ra, rb);
    }

    public interface OnItemClickListener {
        void onItemClick(int index, String title);

        void onClose();
    }
}
