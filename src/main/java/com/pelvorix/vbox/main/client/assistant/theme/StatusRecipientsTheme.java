/*
 * Themes the status recipients screen in three parts. applyTheme first darkens the status bar and
 * hooks a layout listener onto the search holder. It then finds the first ListView and the first
 * ScrollView in the decor tree, once each, and caches them. The list gets this object as a global
 * layout listener, so every pass repaints its background and row texts. The scroll view is
 * repainted immediately on each applyTheme call. onDestroy removes the global layout listener.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

public class StatusRecipientsTheme extends BaseThemer implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Cached after the first successful search; null means the screen had no ListView, and then no
     * listener is added.
     */
    private ViewGroup participantList;
    private String logTag = "WAStatusRecipientsActivity";
    /**
     * Typed as ViewGroup because ScrollView is one; it is also cached after the first find.
     */
    private ViewGroup scrollView;

    public StatusRecipientsTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applySearchHolderTheme(activity);

        if (participantList == null) {
            participantList = (ViewGroup) findParticipantList(activity);
            EsLog.e("WAGroupCallParticipantPicker", " list : " + participantList);
        }

        if (participantList != null) {
            // The listener fires for layouts anywhere in the window's tree, not just the list, and
            // each time it repaints every attached row.
            participantList.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        if (scrollView == null) {
            scrollView = (ViewGroup) findScrollView(activity);
        }

        if (scrollView != null) {
            // Children are collected before the background is applied. Only the TextViews among
            // them are recoloured; other children keep their look.
            List<View> childViews = ThemeUtils.getAllChildViews(scrollView);
            applyBackground(scrollView);

            for (View child : childViews) {
                if (child instanceof TextView) {
                    applyTextColor(((TextView) child));
                }
            }
        }
    }

    /**
     * Walks the decor tree in the order getAllChildViews returns it. The first ListView wins, and
     * null comes back if there is none.
     */
    private View findParticipantList(Activity activity) {

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        if (decorView != null) {
            for (View childView : ThemeUtils.getAllChildViews(decorView)) {
                if (childView instanceof ListView) {
                    return childView;
                }
            }
        }

        return null;
    }

    /**
     * Same walk as findParticipantList, but it returns the first ScrollView.
     */
    private View findScrollView(Activity activity) {

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        if (decorView != null) {
            for (View childView : ThemeUtils.getAllChildViews(decorView)) {
                if (childView instanceof ScrollView) {
                    return childView;
                }
            }
        }

        return null;
    }

    /**
     * Besides the search holder, this also sets the status bar colour, both right away and again
     * whenever a holder layout finds the search field.
     */
    private void applySearchHolderTheme(Activity activity) {

        final Resources resources = activity.getResources();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }

        final ViewGroup searchHolder = activity.findViewById(ThemeUtils.getWhatsAppId(resources, "search_holder"));
        EsLog.d(logTag, "searchHolder is == " + searchHolder);
        if (searchHolder != null) {

            searchHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // Set on each layout of the holder, so a background changed in between is
                    // overwritten at the next pass.
                    searchHolder.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
                    View editText = searchHolder.findViewById(ThemeUtils.getWhatsAppId(resources, "search_src_text"));

                    // A null or non-EditText result skips text colouring, and the holder still
                    // gets the dark background.
                    if (editText instanceof EditText) {
                        ((EditText) editText).setTextColor(Color.parseColor("#FFFFFF"));
                        ((EditText) editText).setHintTextColor(Color.parseColor("#A9A9A9"));

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
                        }
                    }
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(participantList != null){
            // Removing the listener stops later layout passes from touching participantList.
            participantList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }


    @Override
    public void onGlobalLayout() {

        // participantList is non-null here because the listener is only registered after the null
        // check.
        applyRowTheme(participantList);
    }

    private void applyRowTheme(ViewGroup parent) {

        // The background goes first, then the texts of every attached row.
        applyBackground(parent);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View rowView = parent.getChildAt(i);
            List<View> allChildViews = ThemeUtils.getAllChildViews(rowView);
            for (View childView : allChildViews) {
                if (childView instanceof TextView) {
                    applyTextColor((TextView) childView);
                } else if (childView instanceof ImageView) {
                    // images keep their own colours
                }
            }
        }
    }
}
