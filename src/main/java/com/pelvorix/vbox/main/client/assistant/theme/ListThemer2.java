/*
 * Themes the first ListView in the content view and keeps its rows themed. applyTheme finds and
 * caches the list, then a global layout listener re-colours every attached row on each layout
 * pass, which also covers rows laid out after the first pass. onDestroy removes the listener.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

/**
 * This theme patch module make list activity to support dark mode
 */
public class ListThemer2 extends ViewThemer implements ViewTreeObserver.OnGlobalLayoutListener {

    private ViewGroup listView;

    public ListThemer2(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            applyStatusBarColor();

        if (listView == null) {
            // applyDarkModeFix changes no views; it only returns the first ListView in the content
            // tree, or null.
            listView = (ViewGroup) applyDarkModeFix(activity);
            EsLog.e("ListMembersSelector", " list : " + listView);
        }

        if (listView != null) {
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private View applyDarkModeFix(Activity activity) {
        View viewParent = activity.findViewById(android.R.id.content);
        List<View> children = ThemeUtils.getAllChildViews(viewParent);

        for (View view : children) {
            if (view instanceof ListView) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        applyListTheme(listView);
    }

    /**
     * Only rows currently attached as children are touched. Text gets the mode colour, a Button is
     * also tinted gray, images are tinted gray and any other view is made transparent so the
     * content background shows through. The content root is then repainted with
     * applyContentBackground.
     */
    private void applyListTheme(ViewGroup listView) {
        int childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View target = listView.getChildAt(i);
            List<View> children = ThemeUtils.getAllChildViews(target);
            for (View view : children) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                    if (view instanceof Button) ColorHelper.tint(view, ThemeUtils.GRAY_TEXT);
                } else if (view instanceof ImageView) {
                    ColorHelper.tint((ImageView) view, ThemeUtils.GRAY_TEXT);
                } else view.setBackgroundColor(Color.TRANSPARENT);
            }
            applyContentBackground(activity);
        }
    }


}
