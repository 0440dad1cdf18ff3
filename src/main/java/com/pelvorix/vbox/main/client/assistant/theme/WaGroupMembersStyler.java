/*
 * Darkens a host activity's screen when it resumes. The status bar turns
 * ThemeUtils.DARK_BACKGROUND, text turns white, and other views except images become transparent.
 * The full tree walk runs once per instance and records the last ListView it meets. A listener on
 * the search holder recolors its background and text field on each layout. This object also
 * listens to the recorded list, so visible rows get their text restyled through styleChildren.
 * onDestroy detaches that list listener.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

public class WaGroupMembersStyler extends BaseThemer implements View.OnLayoutChangeListener {


    private String tag = "WAGroupMembersSelector";
    /**
     * Set before the walk so that later resumes skip the full tree pass.
     */
    private boolean themed = false;
    /**
     * Stays null when the walk finds no ListView.
     */
    private ViewGroup listView;

    public WaGroupMembersStyler(ThemeHost host, Activity act) {
        super(host, act);
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Only the tree walk is limited to once; the lookups and listener
        // registrations below repeat.
        applyStyle(activity);

    }


    private void applyStyle(Activity act) {
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {            //修改状态栏
            act.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }
        Resources resources = act.getResources();

        if (act.getWindow().getDecorView() != null && !themed) {
            themed = true;
            for (View view : ThemeUtils.getAllChildViews(act.getWindow().getDecorView())) {


                // EditText and Button extend TextView, so they also turn white here. ImageViews
                // are left as they are.
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
                } else if (view instanceof ImageView) {
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }

                // This check sits outside the chain above, so a ListView is both made transparent
                // and recorded. A later ListView replaces an earlier one.
                if (view instanceof ListView) {
                    listView = (ViewGroup) view;
                }
            }

            applyContentBackground(act);
        }

        ViewGroup searchHolder = (ViewGroup) act.findViewById(ThemeUtils.getWhatsAppId(resources, "search_holder"));
        EsLog.d(tag, "searchHolder is == " + searchHolder);
        if (searchHolder != null) {
            searchHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Runs on every layout of the holder, so the colors are put back each time it
                    // is laid out again.
                    searchHolder.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);

                    View cur = searchHolder.findViewById(ThemeUtils.getWhatsAppId(resources, "search_src_text"));

                    if (cur instanceof EditText) {
                        ((EditText) cur).setTextColor(Color.parseColor("#FFFFFF"));
                        ((EditText) cur).setHintTextColor(Color.parseColor("#A9A9A9"));

                        if (Build.VERSION.SDK_INT >= 21) {            //修改状态栏
                            act.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
                        }
                    }
                }
            });
        }


        // findViewById returns only the first matching row view. Further rows are styled by
        // styleChildren.
        View status = act.findViewById(ThemeUtils.getWhatsAppId(resources, "chat_able_contacts_row_status"));
        if (status != null) {
            // The cast throws ClassCastException if this id names a view that is not a TextView.
            applyTextColor((TextView) status);
        }
        View name = act.findViewById(ThemeUtils.getWhatsAppId(resources, "chat_able_contacts_row_name"));
        if (name != null) {
            applyTextColor((TextView) name);
        }

        if (listView != null) {
            listView.addOnLayoutChangeListener(this);
        }

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v == listView) {
            styleChildren(listView);
        }
    }

    private void styleChildren(ViewGroup listView) {

        // getChildCount counts only the row views the list holds now, so rows are reached at each
        // layout of the list.
        int cc = listView.getChildCount();
        for (int i = 0; i < cc; i++) {
            View view = listView.getChildAt(i);
            var all = ThemeUtils.getAllChildViews(view);
            for (View childView : all) {
                if (childView instanceof TextView) {
                    applyTextColor(((TextView) childView));
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.removeOnLayoutChangeListener(this);
        }
    }
}
