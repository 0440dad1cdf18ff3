/*
 * Pads every RecyclerView item by the same amount on all four sides and paints a line along the
 * bottom and right edge of each visible child, so the gaps read as grid lines. getItemOffsets
 * makes the gaps and onDraw fills them, both from the dimension resolved once in the constructor.
 */
package com.pelvorix.vbox.main.home.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvorix.vbox.main.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerSize;
    private final Paint paint;
    private int columnCount;

    public DividerDecoration(@NonNull Context context, @DimenRes int dividerSizeResId, int columnCount) {
        dividerSize = context.getResources().getDimensionPixelSize(dividerSizeResId);
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.color_black_alpha_3));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The stroke is centred on the line, so a width of three divider sizes spreads 1.5 sizes
        // to each side: with dividerSize 2 px the stroke is 6 px, covering 3 px either side of the
        // edge.
        paint.setStrokeWidth(3 * dividerSize);
        this.columnCount = columnCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item is inset by dividerSize on every side, so two neighbouring items end up 2 ×
        // dividerSize apart.
        outRect.set(dividerSize, dividerSize, dividerSize, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        for (int i = 0; i < parent.getChildCount() ; i ++) {
            View child = parent.getChildAt(i);
            // The vertical line starts one divider size above the child so it reaches into the gap
            // above; ItemDecoration.onDraw runs before the children draw, so any part of a stroke
            // over a child lies beneath it.
            float y = child.getTop() - dividerSize;
            float y2 = child.getBottom();
            c.drawLine(child.getLeft() - dividerSize, y2, child.getRight(), y2, paint);
            c.drawLine(child.getRight(), y, child.getRight(), y2, paint);
        }

    }

}
