/*
 * Themes a screen that has a description card and a list. After the inherited passes it forces the
 * status bar dark, whitens the card's text and repaints the card's other non-image views. It then
 * registers for layout changes on the first ListView in the window, so each later layout of that
 * list re-themes its rows, including rows created after the first pass. The list reference is
 * cached in listView, and onDestroy removes the listener.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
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

/**
 * This theme patch module is for patching the description card
 * and re-themes the list items whenever the list is laid out again
 */

public class DescriptionCardThemer extends BaseThemer implements View.OnLayoutChangeListener {

    private String tag = DescriptionCardThemer.class.getSimpleName();
    /**
     * Holds the first ListView under the decor view, found once and kept. It is null when the
     * window has none, and in that case no listener is registered.
     */
    private ViewGroup listView;

    public DescriptionCardThemer(ThemeHost host,  Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDescriptionCard(activity);
    }

    private void applyDescriptionCard(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This is set after super.applyTheme, so this dark colour replaces the status bar
            // colour that BaseThemer chose.
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }

        ViewGroup controlBar = activity.findViewById(ThemeUtils.getWhatsAppId(activity.getResources(), "description_card"));

        if (controlBar != null) {
            List<View> list = ThemeUtils.getAllChildViews(controlBar);
            for (View view : list) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
                } else if (!(view instanceof ImageView)) {
                    applyBackground(view);
                }
            }
        }

        if (listView == null) {
            listView = (ViewGroup) findListView(activity);
        }

        if (listView != null) {
            listView.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v == listView) {
            applyCardItemTheme(listView);
            return;
        }
    }

    private View findListView(Activity activity) {
        Window window = activity.getWindow();
        View viewParent = window.getDecorView();

        List<View> children = ThemeUtils.getAllChildViews(viewParent);

        for (View view : children) {
            if (view instanceof ListView) {
                return view;
            }
        }
        return null;
    }

    /**
     * Paints the list background, then walks each row's descendants. Text becomes white on a dark
     * tint, images are tinted gray and every other view gets the dark background tint.
     */
    private void applyCardItemTheme(ViewGroup viewGroup) {
        int size = viewGroup.getChildCount();
        View parent;

        applyBackground(viewGroup);

        for (int i = 0; i < size; i++) {
            parent = viewGroup.getChildAt(i);
            applyBackground(viewGroup);

            List<View> children = ThemeUtils.getAllChildViews(parent);
            for (View view : children) {
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(Color.parseColor("#FFFFFF"));
                    ColorHelper.tint(textView, ThemeUtils.DARK_BACKGROUND);
                } else if (view instanceof ImageView) {
                    ColorHelper.tint((ImageView) view, ThemeUtils.GRAY_TEXT);
                } else {
                    ColorHelper.tint(view, ThemeUtils.DARK_BACKGROUND);
                }
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in applyDescriptionCard. listView stays null when no list was
        // found, so there is then nothing to remove.
        if (listView != null) {
            listView.removeOnLayoutChangeListener(this);
        }
    }
}
