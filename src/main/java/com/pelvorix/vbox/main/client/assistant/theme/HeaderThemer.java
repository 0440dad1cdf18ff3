/*
 * Themes a screen's "header" view group and the list beside it. The header gets the mode
 * background, its text gets the mode text colour and its images get a gray tint. The first
 * ListView among the header parent's descendants is cached, and a global layout listener repaints
 * that list's parent on layout passes until onDestroy removes it.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

/**
 *  This theme patch module is for dark mode in some activity's header and its children
 */
public class HeaderThemer extends BaseThemer implements ViewTreeObserver.OnGlobalLayoutListener {

    private String tag = HeaderThemer.class.getSimpleName();
    /**
     * Found once, below the header's parent. It stays null when the screen has no header or no
     * list, and then no listener is added.
     */
    private ViewGroup listView;

    public HeaderThemer(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyHeaderTheme(activity);
    }

    private void applyHeaderTheme(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarColor();
        }

        int headerId = findIdByName(activity, "header");
        ViewGroup controlBar = activity.findViewById(headerId);

        EsLog.e(tag, "header:" + controlBar);

        if (controlBar != null) {

            // Searching from the parent rather than from the header reaches a list that is a
            // sibling of the header.
            ViewParent parent = controlBar.getParent();
            if (parent != null) {

                if (listView == null) {
                    listView = (ViewGroup) findListView((ViewGroup) parent);
                }
            }
            List<View> list = ThemeUtils.getAllChildViews(controlBar);

            applyBackground(controlBar);

            for (View view : list) {
                if (view instanceof TextView) {
                    applyTextColor((TextView) view);
                } else if (view instanceof ImageView) {
                    ColorHelper.tint((ImageView) view, ThemeUtils.GRAY_TEXT);
                }
            }
        }

        if (listView != null) {
            // Global layout fires on layouts anywhere in the window's view tree, not only the
            // list's, so the parent background is reapplied often.
            listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private View findListView(ViewGroup parentList) {

        List<View> children = ThemeUtils.getAllChildViews(parentList);

        for (View view : children) {

            if (view instanceof ListView) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void onGlobalLayout() {
        refreshParentLayout(listView);
    }


    /**
     * Reapplies the mode background to the list's parent, which is cast to ViewGroup.
     */
    private void refreshParentLayout(ViewGroup target) {
        int size = target.getChildCount();

        ViewParent parent = target.getParent();

        if (parent != null) {
            ViewGroup parentGroup = (ViewGroup) parent;

            applyBackground(parentGroup);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

}
