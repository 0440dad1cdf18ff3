/*
 * A LinearLayout that inflates the float_menu layout and slides its inner layout up from below
 * with a half-second animation. Clicks on know_text are forwarded to a MenuClickListener set
 * through setOnClick. startAnimation restarts the animation attached in the constructor.
 */
package com.pelvorix.vbox.main.client.assistant.floatmenu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.pelvorix.vbox.main.R;

public class FloatMenu extends LinearLayout {

    private TranslateAnimation animation;
    private MenuClickListener onClick;
    private Context context;

    public void setOnClick(MenuClickListener onClick) {
        this.onClick = onClick;
    }

    public FloatMenu(Context context) {
        super(context);
        this.context = context;
        View view = inflate(context, R.layout.float_menu, null);


        LinearLayout layout = view.findViewById(R.id.layout);
        View textView = view.findViewById(R.id.know_text);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be set after construction or never; a click with no listener
                // does nothing.
                if (onClick != null) {
                    onClick.onMenuClick();
                }
            }
        });


        // Moves from a Y offset of one full own height down to zero, so the layout rises into
        // place; X stays fixed.
        animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        layout.setAnimation(animation);

        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the view's normal touch handling run.
                return false;
            }
        });


        addView(view);
    }


    public void startAnimation() {
        animation.start();
    }

    public interface MenuClickListener {
        void onMenuClick();
    }
}
