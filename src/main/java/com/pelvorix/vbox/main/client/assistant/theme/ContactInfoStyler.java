package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

/**
 * Applies custom colors to the contact details screen.
 */

public class ContactInfoStyler extends BaseThemer implements View.OnLayoutChangeListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The logging identifier.
     */
    private String logTag = "WAContactInfo";


    /**
     * The list view holding the content rows.
     */
    private ViewGroup listContainer = null;

    /**
     * Main Constructor
     *
     * @param themeHost  The theme manager reference.
     * @param activity The host activity.
     */
    public ContactInfoStyler(ThemeHost themeHost, Activity activity) {
        super(themeHost, activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // The base styling runs first, then this screen's own changes are layered on top of it.
        setupContactInfo(activity);
    }

    /**
     * Sets up the contact details page.
     * @param activity The host activity.
     */
    private void setupContactInfo(Activity activity) {
        // Apply status bar color where supported.
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }

        // Apply background color to the main content.
        ViewGroup content = activity.findViewById(ThemeUtils.getWhatsAppId(activity.getResources(), "content"));
        if (content != null) {
            applyBackground(content);
        }

        // Set the content to be re-styled once it has been populated.
        if (listContainer == null) {
            // The list is looked up once and then cached. If the lookup returns null, it is tried
            // again on the next applyTheme call.
            listContainer = (ViewGroup)findListView(activity);
        }
        if (listContainer != null) {
            // Rows are filled in only after layout, so restyling is deferred to every global
            // layout pass instead of being done here.
            listContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    /**
     * Locates the list view.
     * @param activity The host activity.
     * @return The view holding the data.
     */
    private View findListView(Activity activity) {
        // Only the direct children of the content view are searched, and the first ListView found
        // is used. A list nested any deeper is not found, and null is returned.
        ViewGroup windowContent = activity.findViewById(findIdByName(activity, "content"));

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
        // Only layout changes of the cached list cause a restyle. Changes on any other view are
        // ignored.
        if (v == listContainer) {
            restyleViews(listContainer);
        }
    }

    /**
     * Re-styles all views in the container.
     * @param container The container holding the row views.
     */
    private void restyleViews(ViewGroup container) {

        // The header placeholder and the avatar are left out of the recolouring so they keep their
        // own look.
        int exceptionPlaceholder = findIdByName(activity, "header_placeholder");
        int exceptionAvatar = findIdByName(activity, "avatar");

        // Go through each row.
        for (int row = 0, rows = container.getChildCount(); row < rows; row++) {

            // Go through each child view of that row.
            for (View subView : ThemeUtils.getAllChildViews(container.getChildAt(row))) {

                if (subView.getId() != exceptionPlaceholder && subView.getId() != exceptionAvatar) {

                    if (subView instanceof TextView) {
                        applyTextColor((TextView) subView);
                    } else if (subView instanceof ImageView) {
                        // Any view that is neither text nor image gets its background set to 0,
                        // which is fully transparent.
                        ColorHelper.tint((ImageView) subView, ThemeUtils.GRAY_TEXT);
                    } else
                        subView.setBackgroundColor(0);
                }
            }
        }

        // Patch main content
        applyContentBackground(activity);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (listContainer != null) {
            // This detaches the global layout listener so the observer no longer calls back into
            // this styler after destroy.
            listContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        // This fires on every layout pass of the tree, so all visible rows are walked each time.
        // It is only registered when listContainer is non-null.
        restyleViews(listContainer);
    }
}
