/*
 * Applies the theme to the whole window. It sets the mode text colour on every TextView in the
 * decor view tree, makes other views transparent except images and TextureViews, and paints the
 * content root. It also hooks the search holder so that its bar and search field are recoloured on
 * each layout. The inherited BaseThemer pass runs afterwards and repaints the bars, title and next
 * button over the transparent backgrounds.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

/**
 * This theme patch module applies the theme to all views of the activity and to its search holder
 */

public class ViewThemer extends BaseThemer {

    private String tag = "WACommendFixDarkModule";
    private boolean fixApplied = false;

    public ViewThemer(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        // This order matters: done the other way round, the transparency pass would wipe the
        // toolbar and title backgrounds that BaseThemer sets. This pass also runs when the mode is
        // empty, because the empty-mode return exists only in BaseThemer.applyTheme.
        applyDarkModeFix(activity);
        super.applyTheme();
    }

    private void applyDarkModeFix(Activity activity) {

        Resources resources = activity.getResources();

        ViewGroup searchHolder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            applyStatusBarColor();

        if (activity.getWindow().getDecorView() != null) {
            View parent = activity.getWindow().getDecorView();
            List<View> children = ThemeUtils.getAllChildViews(parent);

            for (View v : children) {
                if (v instanceof TextView) {
                    applyTextColor((TextView) v);
                } else if (!(v instanceof ImageView) && !(v instanceof TextureView)) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }

            }
        }

        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            // Day mode has no branch here, so in day mode the content root keeps its own
            // background.
            if (contentView.getChildAt(0) != null) {
                if (AssistantSettings.themeMode.equals("night"))
                    (contentView).getChildAt(0).setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
                else if (AssistantSettings.themeMode.equals("gold")) {
                    (contentView).getChildAt(0).setBackground(ThemeUtils.createDefaultGradient());
                } else if (AssistantSettings.themeMode.equals("color")) {
                    (contentView).getChildAt(0).setBackground(ThemeUtils.createGradient(ThemeUtils.background, ThemeUtils.cardColor));
                }
            }
        }

        searchHolder = activity.findViewById(ThemeUtils.getWhatsAppId(resources, "search_holder"));

        EsLog.d(tag, "searchHolder is == " + searchHolder);
        if (searchHolder != null) {
            // The listener fires on each layout of the search holder, so the bar background and
            // the search field colours are set again every time the holder is laid out.
            searchHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    applyStatusBarColor();
                    applyGroupBackground(searchHolder);
                    View searchView = searchHolder.findViewById(ThemeUtils.getWhatsAppId(resources, "search_src_text"));
                    if(searchView instanceof EditText) {
                        EditText searchText = (EditText) searchView;
                        searchText.setTextColor(Color.parseColor("#FFFFFF"));
                        searchText.setHintTextColor(Color.parseColor("#A9A9A9"));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Set only when the search field is found, this replaces the status
                            // bar colour that applyStatusBarColor set at the top of the callback.
                            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
                        }
                    }

                }

            });
        }
    }

}
