/*
 * Puts a fixed gap below every RecyclerView item and above the first one only.
 */
package com.pelvorix.vbox.main.home.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //bottom space
        outRect.bottom = spacing;
        //top space
        if (parent.getChildPosition(view) == 0) {
            // Only the item at adapter position 0 gets top space, so neighbouring items share one
            // gap instead of two.
            outRect.top = spacing;
        }
    }
}
