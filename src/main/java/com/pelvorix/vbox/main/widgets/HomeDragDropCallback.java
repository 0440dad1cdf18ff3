/*
 * Reorders home grid items by dragging. onMove swaps the adapter's list and mirrors the swap in
 * items. onSelectedChanged tints the held cell, and on return to idle it persists items through
 * AppRecommendManager. clearView removes the tint. Swipe and long-press drag are both off, so a
 * drag starts only through ItemTouchHelper.startDrag.
 */
package com.pelvorix.vbox.main.widgets;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.home.adapter.HomeNewAppAdapter;
import com.pelvorix.vbox.main.home.manager.AppRecommendManager;
import com.pelvorix.vbox.main.home.models.AddAppItem;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.PlugAppItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drag-to-reorder for the home grid. The adapter list is swapped live during a drag; the separate
 * items list follows each swap and is saved once the drag ends.
 */
public class HomeDragDropCallback extends ItemTouchHelper.Callback {

  private String logTag = "HomeDragDropHelper";

  private HomeNewAppAdapter adapter;

  /**
   * These hold the latest move's positions only. They are reset to -1 at idle and act as the flag
   * that a drag changed anything.
   */
  private int fromPosition = -1;
  private int toPosition = -1;

  /**
   * Entries are matched to adapter items with indexOf, that is, by equals, so the order here may
   * differ from the adapter's.
   */
  List<AppItem> items = new ArrayList<>();

  public HomeDragDropCallback(HomeNewAppAdapter adapter) {
    this.adapter = adapter;
  }

  public void setItems(List<AppItem> items) {
    this.items = items;
  }

  @Override
  public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
    // Grids allow moves in four directions and lists only up and down. The swipe flags are 0 in
    // both cases.
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    } else {
      return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }
  }

  @Override
  public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
    int fromPosition = from.getAdapterPosition();
    int toPosition = to.getAdapterPosition();

    EsLog.e(logTag, "onMove()" + " fromPosition is ==" + fromPosition + " toPosition == " + toPosition);

    AppItem item = adapter.getItems().get(toPosition);

    // Dropping onto an add tile or a plugin tile is refused, so those tiles keep their slots.
    if (item instanceof AddAppItem || item instanceof PlugAppItem) {
      return false;
    }
    Collections.swap(adapter.getItems(), fromPosition, toPosition);
    adapter.notifyItemMoved(fromPosition, toPosition);

    // After the swap the dragged item sits at toPosition. fromIndex finds it in items and toIndex
    // finds the item it displaced. If either is absent, only the adapter order changes.
    int fromIndex = items.indexOf(adapter.getItems().get(toPosition));
    int toIndex = items.indexOf(item);
    if (fromIndex != -1 && toIndex != -1) {
      Collections.swap(items, fromIndex, toIndex);
    }

    this.fromPosition = fromPosition;
    this.toPosition = toPosition;
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    EsLog.e(logTag, "onSwiped" + i);
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
    super.onSelectedChanged(viewHolder, i);
    EsLog.e(logTag, "onSelectedChanged()" + i);
    if (i != ItemTouchHelper.ACTION_STATE_IDLE) {
      if (viewHolder != null && viewHolder.itemView != null) {
        viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
      }
    } else {
      if (adapter == null) {
        return;
      }
      // Back to idle: onMove has already applied each move to items; persist the order.
      boolean moved = fromPosition != -1 && toPosition != -1;
      int from = fromPosition;
      int to = toPosition;
      fromPosition = -1;
      toPosition = -1;
      // A drag that never crossed another cell, or an empty items list, saves nothing.
      if (!moved || items.isEmpty()) {
        return;
      }
      EsLog.e(logTag, "onSelectedChanged() from == " + from + " to == " + to);
      AppRecommendManager.getInstance().saveIndexes(items);
    }
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    EsLog.e(logTag, "clearView()");
    viewHolder.itemView.setBackgroundColor(0);
  }

  @Override
  public boolean isLongPressDragEnabled() {
    EsLog.e(logTag, "isLongPressDragEnabled()");
    return false;
  }
}
