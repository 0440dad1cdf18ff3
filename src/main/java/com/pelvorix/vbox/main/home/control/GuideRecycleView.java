/*
 * RecyclerView subclass that only forwards the three standard view constructors and adds no
 * behavior of its own, so layouts can name it directly.
 */
package com.pelvorix.vbox.main.home.control;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class GuideRecycleView extends RecyclerView {

    public GuideRecycleView(Context context) {
        super(context);
    }

    public GuideRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
