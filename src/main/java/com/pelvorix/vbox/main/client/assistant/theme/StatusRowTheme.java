/*
 * Recolours the status text in the rows of the screen's first ListView. applyTheme finds and
 * caches that list, then registers this object as its layout listener. Each layout change looks up
 * the status_row view in every attached row and gives it the theme text colour. onDestroy detaches
 * the listener.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

public class StatusRowTheme extends ViewThemer implements View.OnLayoutChangeListener {

    private ViewGroup listView;

    public StatusRowTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyStatusRowTheme(activity);
    }

    private void applyStatusRowTheme(Activity activity) {

        if (listView == null) {
            // The cast lets the rows be read; the search returns null when the screen has no
            // ListView.
            listView = (ViewGroup) findListView(activity);
        }

        if (listView != null) {
            listView.addOnLayoutChangeListener(this);
        }

    }

    private View findListView(Activity activity) {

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

    private void applyStatusRows(ViewGroup parent) {

        // The id is resolved on every layout pass; a row without that view yields null and is
        // skipped.
        int statusRowId = findIdByName(activity, "status_row");
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            TextView statusRow = child.findViewById(statusRowId);
            if(statusRow != null){
                applyTextColor(statusRow);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(listView != null){
            listView.removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Uses the cached listView rather than v; both are the same list, since only it is
        // registered.
        applyStatusRows(listView);
    }
}
