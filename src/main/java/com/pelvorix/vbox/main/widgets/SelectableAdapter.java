/*
 * Adds position-based multi-selection to a RecyclerView adapter. Selected positions live in one
 * list, and every mutator redraws the changed rows. The listener is told the count only when it
 * differs from the last count reported. Subclasses restrict choices by overriding isSelectable,
 * and the list can be saved to and restored from a Bundle under a key.
 */
package com.pelvorix.vbox.main.widgets;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  /**
   * Starts at -1, so the first notifySelectionChanged always reports. Later calls with an equal
   * count are skipped even if the positions changed.
   */
  private int lastCount = -1;
  /**
   * -1 means no limit. Otherwise adds are refused once the list holds this many positions.
   */
  private int maxSelection = -1;
  private SelectionChangeListener selectionListener;
  private ArrayList<Integer> selectedIndices = new ArrayList<>();

  public interface SelectionChangeListener {
    void onSelectionCountChanged(int count);
  }

  protected SelectableAdapter() { }

  private void notifySelectionChanged() {
    if (lastCount == selectedIndices.size()) {
      return;
    }

    lastCount = selectedIndices.size();
    if (selectionListener != null) {
      selectionListener.onSelectionCountChanged(lastCount);
    }
  }

  public void setMaxSelection(int selections) {
    this.maxSelection = selections;
  }

  public void setSelectionListener(SelectionChangeListener listener) {
    this.selectionListener = listener;
  }

  public void saveState(Bundle outState) {
    saveSelection("selected_indices", outState);
  }

  public void saveSelection(String key, Bundle outState) {
    outState.putSerializable(key, selectedIndices);
  }

  public void restoreState(Bundle savedInstanceState) {
    restoreSelection("selected_indices", savedInstanceState);
  }

  public void restoreSelection(String key, Bundle savedInstanceState) {
    if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
      //noinspection unchecked
      this.selectedIndices = (ArrayList<Integer>) savedInstanceState.getSerializable(key);
      // A stored null becomes an empty list with no listener call.
      if (selectedIndices == null) {
        selectedIndices = new ArrayList<>();
      } else {
        notifySelectionChanged();
      }
    }
  }

  public final void setSelected(int position, boolean isSelected) {
    // A true request for an unselectable position falls through to the removal branch, so that
    // position ends up unselected.
    if (isSelectable(position) && isSelected) {
      if (!selectedIndices.contains(position) && (maxSelection == -1 || selectedIndices.size() < maxSelection)) {
        selectedIndices.add(position);
        notifyItemChanged(position);
      }
    } else if (selectedIndices.contains(position)) {
      // Integer.valueOf makes remove delete by value, whereas remove(int) would delete by index.
      selectedIndices.remove(Integer.valueOf(position));
      notifyItemChanged(position);
    }
    notifySelectionChanged();
  }

  public final boolean toggleSelected(int position) {
    boolean isSelecting = false;
    if (isSelectable(position)) {
      if (selectedIndices.contains(position)) {
        selectedIndices.remove(Integer.valueOf(position));
      } else if (maxSelection == -1 || selectedIndices.size() < maxSelection) {
        selectedIndices.add(position);
        isSelecting = true;
      }
      notifyItemChanged(position);
    }
    notifySelectionChanged();
    return isSelecting;
  }

  /**
   * Drag-select: start is the anchor, end is the current position, and min..max is the span
   * touched so far. The range from start to end is selected and the rest of the span is cleared.
   * For example, start 3, end 6, min 2, max 8 selects 3 to 6 and clears 7, 8 and 2.
   */
  public final void selectRange(int start, int end, int min, int max) {
    if (start == end) {
      // Back on the anchor, every other position in the span is cleared, and start itself keeps
      // its state.
      for (int i = min; i <= max; i++) {
        if (i != start) {
          setSelected(i, false);
        }
      }
      notifySelectionChanged();
    } else {
      if (end < start) {
        for (int i = end; i <= start; i++) {
          setSelected(i, true);
        }
        if (min > -1 && min < end) {
          for (int i = min; i < end; i++) {
            if (i != start) {
              setSelected(i, false);
            }
          }
        }
        if (max > -1) {
          for (int i = start + 1; i <= max; i++) {
            setSelected(i, false);
          }
        }
      } else {
        for (int i = start; i <= end; i++) {
          setSelected(i, true);
        }
        if (max > -1 && max > end) {
          for (int i = end + 1; i <= max; i++) {
            if (i != start) {
              setSelected(i, false);
            }
          }
        }
        if (min > -1) {
          for (int i = min; i < start; i++) {
            setSelected(i, false);
          }
        }
      }
    }
    notifySelectionChanged();
  }

  @Override
  @CallSuper
  public void onBindViewHolder(VH holder, int position) {
    //attaching the holder to its item view
    holder.itemView.setTag(holder);
  }

  public final void selectAll() {
    // Fills every selectable position regardless of maxSelection.
    int itemCount = getItemCount();
    selectedIndices.clear();
    for (int i = 0; i < itemCount; i++) {
      if (isSelectable(i)) {
        selectedIndices.add(i);
      }
    }
    notifyDataSetChanged();
    notifySelectionChanged();
  }

  public final void clearSelection() {
    selectedIndices.clear();
    notifyDataSetChanged();
    notifySelectionChanged();
  }

  public final int getSelectedCount() {
    return selectedIndices.size();
  }

  public final Integer[] getSelectedItems() {
    // Returns a separate array, so later selection changes do not alter it.
    return selectedIndices.toArray(new Integer[selectedIndices.size()]);
  }

  public final boolean isSelected(int position) {
    return selectedIndices.contains(position);
  }

  protected boolean isSelectable(int position) {
    return true;
  }

}
