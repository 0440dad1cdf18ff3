/*
 * Configures ItemTouchHelper for the home list so items can be dragged but never swiped.
 * Long-press is disabled, so a drag has to be started through ItemTouchHelper.startDrag. Each
 * accepted move is passed to HomeSizeListener.onSizeChanged with the from and to adapter
 * positions. View holders that implement HomeActionListener get onPrimary when picked up and
 * onSecondary when released.
 */
package com.pelvorix.vbox.main.home;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class HomeItemTouchCallback extends ItemTouchHelper.Callback{

    HomeSizeListener listener;
    public HomeItemTouchCallback(HomeSizeListener listener) {
        this.listener = listener;
    }
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int type = viewHolder.getItemViewType();
        // View type 0 returns no flags, so those holders can never be dragged.
        if (type == 0) {
            return 0;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags = 0;
        // Grid layouts allow all four directions; any other layout manager, such as a linear one,
        // allows only vertical drags.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN | ItemTouchHelper.UP;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int vType = viewHolder.getItemViewType();
        int tType = target.getItemViewType();
        // Moves across view types are refused, so an item never lands among rows of another kind;
        // returning false leaves both positions unchanged.
        if (vType != tType) {
            return false;
        }
        listener.onSizeChanged(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states reach onPrimary; the matching onSecondary call happens in clearView
        // when the drag ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof HomeActionListener) {
                ((HomeActionListener) viewHolder).onPrimary();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof HomeActionListener) {
            ((HomeActionListener) viewHolder).onSecondary();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
