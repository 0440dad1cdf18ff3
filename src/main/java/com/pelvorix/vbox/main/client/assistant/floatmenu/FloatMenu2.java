/*
 * Owns one FloatMenuView and attaches it as a full-size child of the activity's decor view. show
 * and the private remove both check the view's parent, so repeating either call does nothing. The
 * view reports toggles and deletes back through the package-private onToggle and onDelete, which
 * pass them on to the optional Callback. The view reads the Builder fields once, when build
 * creates it, so later builder changes do not reach a built menu.
 */
package com.pelvorix.vbox.main.client.assistant.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A draggable float menu inside an activity's window (no overlay permission needed). Dragging the
 * ball onto the delete target removes the menu and reports onDelete.
 */
public class FloatMenu2 {
    private final Activity activity;
    private final FloatMenuView view;
    private Callback callback;

    private FloatMenu2(Builder builder, FloatMenuView.OnItemClickListener listener) {
        this.activity = builder.activity;
        // The builder's activity must be set, because the view is created with it and show uses
        // its window; the view gets this menu so it can report back.
        this.view = new FloatMenuView(activity, this, builder, listener);
    }

    public void show() {
        // Calling show while attached adds nothing; after dismiss or delete, it attaches the same
        // view again.
        if (view.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Takes the menu away; the callback hears onDismiss.
     */
    public void dismiss() {
        if (remove() && callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * Returns whether the view was attached, so dismiss reports onDismiss only for a real removal.
     */
    private boolean remove() {
        if (view.getParent() == null) {
            return false;
        }
        ((ViewGroup) view.getParent()).removeView(view);
        return true;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    void onToggle(boolean show) {
        if (callback != null) {
            callback.onToggle(show);
        }
    }

    void onDelete() {
        // A delete removes the view without onDismiss, and onDelete is heard even if the view was
        // already detached.
        remove();
        if (callback != null) {
            callback.onDelete();
        }
    }

    public interface Callback {
        void onToggle(boolean show);

        void onDelete();

        void onDismiss();
    }

    public static class Builder {
        Activity activity;
        Bitmap icon;
        boolean draggable;
        int backgroundColor;
        Drawable background;
        List<FloatItem> items;
        /**
         * By default the items form a horizontal row.
         */
        int layoutStyle = LinearLayout.HORIZONTAL;
        /**
         * Either expanded or showGuide makes the panel start open.
         */
        boolean expanded;
        boolean showGuide;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public Builder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setItems(List<FloatItem> items) {
            this.items = items;
            return this;
        }

        /**
         * The item panel's orientation: LinearLayout.HORIZONTAL (0) or VERTICAL (1).
         */
        public Builder setLayoutStyle(int layoutStyle) {
            this.layoutStyle = layoutStyle;
            return this;
        }

        public Builder setExpanded(boolean expanded) {
            this.expanded = expanded;
            return this;
        }

        public Builder setShowGuide(boolean showGuide) {
            this.showGuide = showGuide;
            return this;
        }

        /**
         * Each build makes a new menu and view from the current settings; the listener receives
         * item clicks and panel closes.
         */
        public FloatMenu2 build(FloatMenuView.OnItemClickListener listener) {
            return new FloatMenu2(this, listener);
        }
    }
}
