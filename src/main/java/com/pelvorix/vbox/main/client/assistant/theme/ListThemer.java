/*
 * Tints the first ListView in the window and keeps it tinted. applyTheme runs the inherited
 * ViewThemer work, finds and caches the list, and registers this object as a global layout
 * listener on the list's ViewTreeObserver. Every global layout then calls tintGroup. tintGroup
 * applies the background to the list, the theme text color to TextViews in each row, and a gray
 * tint to ImageViews. onDestroy unregisters the listener.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

public class ListThemer extends ViewThemer implements ViewTreeObserver.OnGlobalLayoutListener {

    public ListThemer(ThemeHost activityHost, Activity activity) {
        super(activityHost, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // Once found, the list is not searched for again; a null result leads to a retry on the
        // next applyTheme.
        if (listView == null) {
            listView = (ViewGroup) findListView(activity);
            EsLog.e("WAGroupCallParticipantPicker", " list : "  + listView);
        }
        if (listView != null) {
            // A global layout callback fires for any layout pass in the view tree, not only the
            // list's, so tintGroup runs often.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private View findListView(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (decorView != null) {
            List<View> views = ThemeUtils.getAllChildViews((View) decorView);
            for (View view : views) {
                if (view instanceof ListView) {
                    return view;
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            // Without removal, the view tree keeps calling onGlobalLayout on this themer after the
            // activity is destroyed.
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    private ViewGroup listView;

    @Override
    public void onGlobalLayout() {
        // listView is non-null here, because the listener is registered only after a successful
        // lookup.
        tintGroup(listView);
    }

    /**
     * Only rows currently attached to the list are reached. Unlike the other themers, this one
     * does not make any views transparent; views that are neither text nor image stay as they are.
     */
    private void tintGroup(ViewGroup list) {
        applyBackground(list);
        int count = list.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = list.getChildAt(i);
            for (View inner : ThemeUtils.getAllChildViews(child)) {
                if (inner instanceof TextView) {
                    applyTextColor((TextView) inner);
                } else if (inner instanceof ImageView) {
                    ColorHelper.tint((ImageView) inner, ThemeUtils.GRAY_TEXT);
                }
            }
        }
    }
}
