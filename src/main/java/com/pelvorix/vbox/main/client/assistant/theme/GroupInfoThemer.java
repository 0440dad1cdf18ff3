/*
 * Themes a group information screen in two stages, linked by the cached groupList field.
 * applyTheme runs the inherited theme and then styleDescriptionCard, which darkens the status bar
 * and recolors the contents of the view named "description_card". It also registers this object as
 * a layout listener on the first ListView in the window. From then on, every layout of that list
 * calls tintChildren, so rows the list creates or rebinds later are also recolored. onDestroy
 * removes the listener.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

public class GroupInfoThemer extends BaseThemer implements View.OnLayoutChangeListener {
    /**
     * This is the first ListView found under the decor view. It is cached so that later applyTheme
     * calls skip the search and onDestroy can unregister from the same view.
     */
    private ViewGroup groupList;
    private String logTag = "WAGroupChatInfo";

    public GroupInfoThemer(ThemeHost activityHost, Activity activity) {
        super(activityHost, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        styleDescriptionCard(activity);

    }

    private void styleDescriptionCard(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }
        Resources resources = activity.getResources();
        // If the card is absent, findViewById returns null and the cast keeps it null, so the
        // block below is skipped, including applyContentBackground.
        final ViewGroup descCard = (ViewGroup) activity.findViewById(ThemeUtils.getWhatsAppId(resources, "description_card"));
        if (descCard != null) {
            List<View> views = ThemeUtils.getAllChildViews((View) descCard);
            for (View view : views) {
                // Text inside the card is forced to white. ImageViews are left alone, and every
                // other view is made transparent so the background set by applyContentBackground
                // shows through.
                if (view instanceof TextView) {
                    ((TextView)view).setTextColor(Color.parseColor("#FFFFFF"));
                } else if (!(view instanceof ImageView)) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            applyContentBackground(activity);
        }
        // The search runs only while no list has been found, so a screen that has no ListView yet
        // is searched again on the next applyTheme.
        if (groupList == null) {
            groupList = (ViewGroup) findChatList(activity);
        }
        if (groupList != null) {
            groupList.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // This object listens only to groupList, but the check keeps tinting tied to that one
        // view.
        if (v == groupList) {
            tintChildren(groupList);
        }
    }

    /**
     * Returns the first ListView in the order given by getAllChildViews, or null when the window
     * has none.
     */
    private View findChatList(Activity activity) {
        Window window = activity.getWindow();
        List<View> views = ThemeUtils.getAllChildViews(window.getDecorView());
        for (View view : views) {
            if (view instanceof ListView) {
                return view;
            }
        }
        return null;
    }

    /**
     * A ListView holds child views only for its visible rows, so each layout recolors just those.
     * Within a row, TextViews get the theme text color and a dark tint, ImageViews a gray tint,
     * and every other view a transparent background.
     */
    private void tintChildren(ViewGroup group) {
        int childCount = group.getChildCount();
        applyBackground(group);
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            applyBackground(child);
            List<View> views = ThemeUtils.getAllChildViews(child);
            for (View view : views) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    applyTextColor(textView);
                    ColorHelper.tint(textView, ThemeUtils.DARK_BACKGROUND);
                } else if (view instanceof ImageView) {
                    ImageView image = (ImageView) view;
                    ColorHelper.tint(image, ThemeUtils.GRAY_TEXT);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            // applyContentBackground runs once for each child, so a list with n rows calls it n times per
            // layout.
            applyContentBackground(activity);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (groupList != null) {
            groupList.removeOnLayoutChangeListener(this);
        }
    }
}
