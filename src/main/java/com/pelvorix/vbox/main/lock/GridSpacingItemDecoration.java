/*
 * Reserves and paints the gaps between RecyclerView grid cells. getItemOffsets splits a horizontal
 * gap across the columns and adds a vertical gap under each row; onDrawOver then fills those gaps
 * with one ColorDrawable in the given color. Both methods get the column count from getSpanCount2
 * and ask isLastRow whether a cell sits in the bottom row, whose gap depends on includeEdge.
 */
package com.pelvorix.vbox.main.lock;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int verticalSpacing;
    private int horizontalSpacing;

    private boolean includeEdge;

    /**
     * A single drawable, reused for every strip by resetting its bounds before each draw.
     */
    private Drawable divider;

    public GridSpacingItemDecoration(int verticalSpacing, int horizontalSpacing, int color, boolean includeEdge) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
        this.includeEdge = includeEdge;
        divider = new ColorDrawable(color);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //为了防止重复绘制分割线，行末和列末都去掉分割线
        //绘制水平分割线
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childAt = parent.getChildAt(i);
            // A row strip is drawn below each attached child, skipped for the last row unless
            // includeEdge is set.
            if (!includeEdge && isLastRow(parent, i, getSpanCount2(parent), childCount)) {
                //不需要绘制最后一行的水平分割线
                continue;
            }
            //注意需要处理item中的margin边距，否则获取的top和bottom会有偏移
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            //左侧
            int startX = childAt.getLeft() - params.leftMargin;
            //右侧
            int endX = childAt.getRight() + params.rightMargin;
            //顶部
            int startY = childAt.getBottom() + params.bottomMargin;
            //底部
            int endY = startY + verticalSpacing;
            // The strip spans the child's width plus its side margins and is verticalSpacing tall,
            // starting just under the bottom margin.
            divider.setBounds(startX, startY, endX, endY);
            divider.draw(c);
        }

        //绘制列分割线
        final int columnDecorationCount = parent.getChildCount();
        for (int i = 0; i < columnDecorationCount; i++) {
            final View childAt = parent.getChildAt(i);
            // Children whose adapter position ends a row (position+1 a multiple of the span count)
            // get no strip on their right side.
            if ((parent.getChildViewHolder(childAt).getAdapterPosition() + 1) % getSpanCount2(parent) == 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childAt.getLayoutParams();

            int startX, startY, endX, endY;
            // Despite the names, startX holds the top edge and startY the bottom plus
            // verticalSpacing, so the column strip meets the row strip below it; endX is the right
            // edge and endY that edge plus horizontalSpacing.
            startX = childAt.getTop() - params.topMargin;
            startY = childAt.getBottom() + params.bottomMargin + verticalSpacing;
            endX = childAt.getRight() + params.rightMargin;
            endY = endX + horizontalSpacing;

            divider.setBounds(endX, startX, endY, startY);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        final int spanCount = getSpanCount2(parent);
        final int childCount = parent.getAdapter().getItemCount();
        final int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        // A negative layout position means the view has no valid position, so no offsets are set.
        if (itemPosition < 0) {
            return;
        }
        // A left offset of column*h/span and a right offset of h-(column+1)*h/span keep each inner
        // gap at h with no outer edge gap: for span 3 and h 30 the columns get (0,20), (10,10) and
        // (20,0), and 20+10 gives 30 between neighbours. The bottom offset is verticalSpacing,
        // except 0 for the last row when includeEdge is false.
        int column = itemPosition % spanCount;
        //左右由spacing百分比控制
        outRect.set(horizontalSpacing * column / spanCount, 0,
                horizontalSpacing - ((column + 1) * horizontalSpacing / spanCount), isLastRow(parent, itemPosition, spanCount, childCount) ?
                        (includeEdge ? verticalSpacing : 0) : verticalSpacing);


    }

    //获取列数
    private int getSpanCount2(RecyclerView parent) {
        // 列数
        int spanCount = -1;

        RecyclerView.LayoutManager mLayoutManager = parent.getLayoutManager();

        if (mLayoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) mLayoutManager).getSpanCount();
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount();
        }
        // Returns -1 for any layout manager other than GridLayoutManager or
        // StaggeredGridLayoutManager.
        return spanCount;
    }

    //是否是最后一行
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it has to be tested before the
        // LinearLayoutManager branch below.
        if (layoutManager instanceof GridLayoutManager) {
            // The last row holds the leftover items, or a full row when the count divides evenly:
            // with 7 items and span 3 only position 6 is last, and with 6 items positions 3 to 5
            // are.
            int remainder = childCount % spanCount;
            if (remainder == 0) {
                // 如果是最后一行，则不需要绘制底部
                return pos >= childCount - spanCount;
            }
            return pos >= childCount - remainder;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                int remainder = childCount % spanCount;
                if (remainder == 0) {
                    // 如果是最后一行，则不需要绘制底部
                    return pos >= childCount - spanCount;
                }
                return pos >= childCount - remainder;
            } else {
                // 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {

                    // In a horizontal staggered grid, a position counts as last when position+1 is
                    // a multiple of the span count; other positions fall through to false.
                    return true;
                }
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            int adapterPosition = pos;

            int count = parent.getAdapter().getItemCount();

            // In a linear list only the final adapter item counts as the last row.
            if (adapterPosition >= count - 1) {
                return true;
            }

            return false;

        }
        return false;
    }
}
