/*
 * A decoration whose draw hooks only call the base ItemDecoration versions, which draw nothing,
 * with item offsets left at the base default.
 */
package com.pelvorix.vbox.main.widgets;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

public class PassThroughItemDecoration extends RecyclerView.ItemDecoration {
  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDraw(c, parent, state);
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(c, parent, state);
  }
}
