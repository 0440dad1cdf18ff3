package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;

/**
 * Styles the country picker list.
 */

public class CountryPickerStyler extends ViewThemer implements View.OnLayoutChangeListener {

    /**
     * The main layout wrapping the country list.
     */
    private ViewGroup listContainer;

    /**
     * Main Constructor
     *
     * @param themeHost The theme manager reference.
     * @param application The host activity.
     */
    public CountryPickerStyler(ThemeHost themeHost, Activity application) {
        super(themeHost, application);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        applyDarkModeFix(activity);
    }

    /**
     * Registers the country list to be re-styled on layout.
     *
     * @param application The host activity.
     */
    private void applyDarkModeFix(Activity application) {

        // Set the country list to be re-styled once it has been populated.
        if (listContainer == null) {
            // The list is cached after the first successful lookup. A null result is retried on
            // the next applyTheme call.
            listContainer = (ViewGroup) findCountryList(application);
        }
        if (listContainer != null) {
            listContainer.addOnLayoutChangeListener(this);
        }

    }

    /**
     * Locates the country list view.
     *
     * @param application The host activity.
     * @return The view holding the country data.
     */
    private View findCountryList(Activity application) {

        // The list is found as a sibling of the title toolbar: the first ListView among the
        // toolbar parent's direct children.
        View toolBar = application.findViewById(findIdByName(application, "title_toolbar"));

        EsLog.e("WACountryPicker", "toolbar : " + toolBar);

        if (toolBar != null) {

            ViewParent parent = toolBar.getParent();

            if (parent != null) {
                // The cast assumes the toolbar's parent is a ViewGroup.
                ViewGroup windowContent = (ViewGroup) parent;
                int childCount = windowContent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (windowContent.getChildAt(i) instanceof ListView) {
                        return windowContent.getChildAt(i);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Applies the text colour to the name and code fields of each row.
     *
     * @param newContactView The view containing the widgets.
     */
    private void restyleCountryRows(ViewGroup newContactView) {

        // Find the title field IDs.
        int fName = findIdByName(activity, "country_first_name");
        int sName = findIdByName(activity, "country_second_name");
        int cCode = findIdByName(activity, "country_code");

        // Go through each child item.
        for (int i = 0; i < newContactView.getChildCount(); i++) {
            View itemView = newContactView.getChildAt(i);
            TextView f = itemView.findViewById(fName);
            TextView s = itemView.findViewById(sName);
            TextView c = itemView.findViewById(cCode);

            EsLog.e("WACountryPicker", "fn:" + f + "   sn:" + s + "  co:" + c);
            // Each field is optional. A row missing an id is simply skipped for that field.
            if (f != null ) {
                applyTextColor(f);
            }
            if (s != null) {
                applyTextColor(s);
            }
            if (c != null) {
                applyTextColor(c);
            }

        }

    }

    /**
     * Removes the listeners to prevent leakage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (listContainer != null) {
            listContainer.removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // There is no source check here, unlike the other stylers. Only listContainer registers
        // this listener, so the cast receives that list.
        restyleCountryRows(listContainer);
    }
}
