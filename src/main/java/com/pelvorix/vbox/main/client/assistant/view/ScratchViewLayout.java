/*
 * Hosts an inflated scratch-off menu whose ScratchView counts as scratched at 80 percent and shows
 * a watermark image; once it is erased, the whole menu is removed from this layout.
 */
package com.pelvorix.vbox.main.client.assistant.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvorix.vbox.main.R;

public class ScratchViewLayout extends LinearLayout {

    private Context context;

    private ScratchView mScratchView;

    public ScratchViewLayout(Context context) {
        super(context);
        this.context = context;
        // Inflated with no parent, so the root's layout attributes are dropped and addView below
        // gives it default LinearLayout params.
        View view = inflate(context, R.layout.scratchview_menu, null);
        mScratchView = (ScratchView) view.findViewById(R.id.scratch_view);
        mScratchView.setMaxPercent(80);// the scratched percent
        // 水印
        mScratchView.setWatermark(R.mipmap.tomato12);
        // 监听刮除进度
        mScratchView.setEraseStatusListener(new ScratchView.EraseStatusListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onErased(View view) {
                // Removes every child, including the inflated menu, leaving this layout empty.
                removeAllViews();
            }
        });

        addView(view);
    }
}
