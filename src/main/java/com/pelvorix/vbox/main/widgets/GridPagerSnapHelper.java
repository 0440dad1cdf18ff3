/*
 * Snaps a paged grid RecyclerView so that a fling lands on the first item of a page of
 * rows*columns items, and a settle aligns the nearest child with the start edge.
 * findTargetSnapPosition picks the page from the first visible child and the fling direction. The
 * scroller from createSnapScroller then asks calculateDistanceToFinalSnap for the remaining offset
 * when the target appears. attachToRecyclerView must run before any of these callbacks, because
 * the scroller and the helper caches read the stored recyclerView.
 */
package com.pelvorix.vbox.main.widgets;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.view.View;

public class GridPagerSnapHelper extends SnapHelper {

  @Nullable
  private OrientationHelper verticalHelper;

  @Nullable
  private OrientationHelper horizontalHelper;

  /**
   * A cap in milliseconds on scroll time, also used as the numerator of the speed per pixel.
   */
  private static final int MAX_SCROLL_TIME = 100;
  private RecyclerView recyclerView;

  /**
   * Together these give the items per page: 2 rows by 4 columns is 8.
   */
  private int columns = 1;
  private int rows = 1;

  public GridPagerSnapHelper(int rows, int columns) {
    super();
    this.rows = rows;
    this.columns = columns;
  }

  @Override
  public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
    super.attachToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
  }

  @Override
  @Nullable
  public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
    int[] out = new int[2];
    if (layoutManager.canScrollHorizontally()) {
      out[0] = distanceToStart(layoutManager, targetView, getHorizontalHelper(layoutManager));
    } else {
      out[0] = 0;
    }

    if (layoutManager.canScrollVertically()) {
      out[1] = distanceToStart(layoutManager, targetView, getVerticalHelper(layoutManager));
    } else {
      out[1] = 0;
    }
    return out;
  }

  @Override
  @Nullable
  public View findSnapView(RecyclerView.LayoutManager layoutManager) {
    // Vertical is checked first, so a layout manager that scrolls both ways snaps along vertical
    // start edges.
    if (layoutManager.canScrollVertically()) {
      return findStartClosestView(layoutManager, getVerticalHelper(layoutManager));
    } else if (layoutManager.canScrollHorizontally()) {
      return findStartClosestView(layoutManager, getHorizontalHelper(layoutManager));
    }
    return null;
  }

  @Override
  public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
    final int itemCount = layoutManager.getItemCount();
    if (itemCount == 0) {
      return RecyclerView.NO_POSITION;
    }

    View currentView = null;
    if (layoutManager.canScrollVertically()) {
      currentView = findFirstVisibleView(layoutManager, getVerticalHelper(layoutManager));
    } else if (layoutManager.canScrollHorizontally()) {
      currentView = findFirstVisibleView(layoutManager, getHorizontalHelper(layoutManager));
    }

    if (currentView == null) {
      return RecyclerView.NO_POSITION;
    }

    int currentPosition = layoutManager.getPosition(currentView);
    if (currentPosition == RecyclerView.NO_POSITION) {
      return RecyclerView.NO_POSITION;
    }

    // Example with 8 items per page: first visible position 13 is page 1. A forward fling returns
    // 16, and any other fling returns 8.
    int visibleItemSize = columns * rows;

    int currentIndex = currentPosition / visibleItemSize;
    boolean forwardDirection;
    if (layoutManager.canScrollHorizontally()) {
      // A velocity of zero counts as backward, which keeps the current page start.
      forwardDirection = velocityX > 0;
    } else {
      forwardDirection = velocityY > 0;
    }

    boolean reverseLayout = false;
    if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
      RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
              (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
      PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(
              itemCount - 1);
      if (vectorForEnd != null) {
        // In a reversed layout the vector toward the last item is negative, and a forward fling
        // then steps to the previous page instead: page 1 returns 0.
        reverseLayout = vectorForEnd.x < 0 || vectorForEnd.y < 0;
      }
    }

    if (reverseLayout) {
      if (forwardDirection) {
        currentIndex = currentIndex - 1;
      }
      return currentIndex * visibleItemSize;
    } else {
      if (forwardDirection) {
        currentIndex = currentIndex + 1;
      }
      return currentIndex * visibleItemSize;
    }
  }

  @Override
  protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager layoutManager) {
    // Returning null leaves the fling without a snap scroller.
    if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
      return null;
    }
    return new LinearSmoothScroller(recyclerView.getContext()) {
      @Override
      protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        int[] snapDistances = GridPagerSnapHelper.this.calculateDistanceToFinalSnap(
                recyclerView.getLayoutManager(), targetView);

        final int dx = snapDistances[0];
        final int dy = snapDistances[1];

        // The time is based on the larger axis distance. A zero time, meaning no distance, leaves
        // the action unchanged.
        final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
        if (time > 0) {
          action.update(dx, dy, time, mDecelerateInterpolator);
        }
      }

      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // This is milliseconds per pixel: at 480 dpi it is 100/480, about 0.21 ms per pixel.
        return MAX_SCROLL_TIME / (float) displayMetrics.densityDpi;
      }

      @Override
      protected int calculateTimeForScrolling(int dx) {
        // Caps the time for any distance at 100 ms, so long snaps stay quick.
        return Math.min(MAX_SCROLL_TIME, super.calculateTimeForScrolling(dx));
      }
    };

  }

  private int distanceToStart(@NonNull RecyclerView.LayoutManager layoutManager,
                              @NonNull View targetView, OrientationHelper helper) {
    final int childStart = helper.getDecoratedStart(targetView);

    final int containerStart;
    if (layoutManager.getClipToPadding()) {
      containerStart = helper.getStartAfterPadding();
    } else {
      containerStart = 0;
    }

    // The result is positive when the child starts after the container edge and negative when the
    // child is partly scrolled off. The snap scroll moves by this amount.
    return childStart - containerStart;
  }

  @Nullable
  private View findStartClosestView(RecyclerView.LayoutManager layoutManager,
                                    OrientationHelper helper) {
    final int childCount = layoutManager.getChildCount();
    if (childCount == 0) {
      return null;
    }

    View closestChild = null;
    final int containerStart;
    if (layoutManager.getClipToPadding()) {
      containerStart = helper.getStartAfterPadding();
    } else {
      containerStart = 0;
    }

    // Starting at MAX_VALUE means the first child always wins. On a tie, the earlier child in
    // layout order is kept.
    int absClosest = Integer.MAX_VALUE;

    for (int i = 0; i < childCount; i++) {
      final View child = layoutManager.getChildAt(i);
      int childStart = helper.getDecoratedStart(child);
      int absDistance = Math.abs(childStart - containerStart);

      if (absDistance < absClosest) {
        absClosest = absDistance;
        closestChild = child;
      }
    }
    return closestChild;
  }

  @Nullable
  private View findFirstVisibleView(RecyclerView.LayoutManager layoutManager,
                                        OrientationHelper helper) {
    final int childCount = layoutManager.getChildCount();
    if (childCount == 0) {
      return null;
    }

    View closestVisible = null;
    // Picks the smallest decorated start, which may be negative for a child partly scrolled off,
    // rather than the child closest to the padding edge.
    int startest = Integer.MAX_VALUE;

    for (int i = 0; i < childCount; i++) {
      final View child = layoutManager.getChildAt(i);
      int childStart = helper.getDecoratedStart(child);

      if (childStart < startest) {
        startest = childStart;
        closestVisible = child;
      }
    }
    return closestVisible;
  }

  @NonNull
  private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
    // Rebuilt when the RecyclerView has swapped layout managers, so measurements never use a stale
    // manager.
    if (verticalHelper == null || recyclerView.getLayoutManager() != layoutManager) {
      verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
    }
    return verticalHelper;
  }

  @NonNull
  private OrientationHelper getHorizontalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
    if (horizontalHelper == null || recyclerView.getLayoutManager() != layoutManager) {
      horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
    }
    return horizontalHelper;
  }

}
