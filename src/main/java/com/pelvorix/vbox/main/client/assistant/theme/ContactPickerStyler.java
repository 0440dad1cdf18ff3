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

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

/**
 * Applies custom colours to the contact picker screen.
 */

public class ContactPickerStyler extends BaseThemer implements View.OnLayoutChangeListener {

    /**
     * The logging identifier.
     */
    private String logTag = "WAContactPicker";

    /**
     * The main layout wrapping the contact list.
     */
    private ViewGroup listContainer = null;

    /**
     * Whether the changes needed to style the application have been applied.
     */
    private boolean styled = false;

    /**
     * Main Constructor
     *
     * @param themeManager  The theme manager reference.
     * @param activity The host activity.
     */
    public ContactPickerStyler(ThemeHost themeManager, Activity activity) {
        super(themeManager, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        setupContactPicker(activity);
    }

    /**
     * Sets up the contact picker screen.
     * @param activity The host activity.
     */
    private void setupContactPicker(Activity activity) {
        // The resources are kept in a local so the search holder listener below can resolve ids
        // later.
        Resources resources = activity.getResources();

        // Apply status bar color where supported.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }


        // Apply colours to the bulk of the text in the page, but not to the icons.
        if (activity.getWindow().getDecorView() != null) {
            // The full decor walk runs at most once per instance. Later applyTheme calls skip it,
            // even if new views have appeared since.
            if (!styled) {
                styled = true;
                for (View v : ThemeUtils.getAllChildViews(activity.getWindow().getDecorView())) {
                    if (v instanceof TextView) {
                        applyTextColor((TextView) v);
                    } else if (!(v instanceof ImageView)) {
                        // ImageViews keep their backgrounds. Every other non-text view is cleared
                        // to transparent (0).
                        v.setBackgroundColor(0);
                    }
                }
                // The content background is applied after the walk, because the walk may have
                // cleared it to transparent.
                applyContentBackground(activity);
            }
        }

        // Make the search field match the title background.
        ViewGroup searchAreaHolder = activity.findViewById(ThemeUtils.getWhatsAppId(resources, "search_holder"));
        EsLog.d(logTag, "searchHolder is == " + searchAreaHolder);
        if (searchAreaHolder != null) {

            // The styling is redone on every layout of the holder, not just once here.
            searchAreaHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The holder is captured from the enclosing method, so the listener always
                    // styles this same view instance.
                    searchAreaHolder.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);

                    // Highlight the text.
                    View searchText = searchAreaHolder.findViewById(ThemeUtils.getWhatsAppId(resources, "search_src_text"));
                    // The instanceof check also covers a failed lookup, which returns null.
                    if (searchText instanceof  EditText) {

                        EditText searchEditText = (EditText) searchText;

                        searchEditText.setTextColor(Color.parseColor("#FFFFFF"));
                        // The hint uses a grey so it stays distinct from the white typed text.
                        searchEditText.setHintTextColor(Color.parseColor("#A9A9A9"));

                        // Apply status bar color where supported.
                        if (Build.VERSION.SDK_INT >= 21) {
                            // The status bar colour is set again on each search layout, not only
                            // during setup.
                            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
                        }
                    }

                }
            });
        }

        // Set the contact list to be re-styled once it has been populated.
        if (listContainer == null) {
            // The contact list is cached after the first successful lookup. A null result is
            // retried on the next applyTheme call.
            listContainer = (ViewGroup) findContactList(activity);
        }
        if (listContainer != null) {
            listContainer.addOnLayoutChangeListener(this);
        }
    }

    /**
     * Locates the contact list view.
     * @param activity The host activity.
     * @return The view holding the contact data.
     */
    private View findContactList(Activity activity) {
        // The first ListView among the direct children of the contact_list view is used. Deeper
        // lists are not found.
        ViewGroup windowContent = activity.findViewById(findIdByName(activity, "contact_list"));

        if (windowContent != null) {
            int childCount = windowContent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (windowContent.getChildAt(i) instanceof ListView) {
                    return windowContent.getChildAt(i);
                }
            }
        }

        return null;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v == listContainer) {
            restyleContactRows(listContainer);
        }
    }

    /**
     * Re-styles all rows in the contact list.
     * @param contactRecyclerView The container holding the row views.
     */
    private void restyleContactRows(ViewGroup contactRecyclerView) {

        // Only the row's title text view has its background cleared. Other text views keep theirs.
        int contactNameViewId = findIdByName(activity, "title");

        // Go through each contact row.
        for (int i = 0, length = contactRecyclerView.getChildCount(); i < length; i++) {

            // Go through each child view of that row.
            for (View subView : ThemeUtils.getAllChildViews(contactRecyclerView.getChildAt(i))) {

                if (subView instanceof TextView) {
                    applyTextColor((TextView) subView);
                    if (subView.getId() == contactNameViewId) {
                        subView.setBackgroundColor(0);
                    }
                } else if (subView instanceof ImageView) {
                    // Icons get a white image tint, and the view itself is tinted grey.
                    ColorHelper.tint((ImageView) subView, Color.parseColor("#FFFFFF"));
                    ColorHelper.tint(subView, ThemeUtils.GRAY_TEXT);
                }
            }

            // Patch main content
            applyContentBackground(activity);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (listContainer != null) {
            // This removes the layout listener so the list no longer refers to this styler after
            // destroy.
            listContainer.removeOnLayoutChangeListener(this);
        }
    }

}
