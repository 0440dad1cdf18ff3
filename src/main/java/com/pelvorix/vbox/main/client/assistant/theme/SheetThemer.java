/*
 * Themes the view named "bottom_sheet_parent" every time it lays out. applyTheme runs the
 * inherited work, looks up the sheet and registers this object as its layout listener. Each layout
 * of the sheet walks all its descendants, recoloring text and tinting images. onDestroy
 * unregisters the listener.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

public class SheetThemer extends ViewThemer implements View.OnLayoutChangeListener {
    public SheetThemer(ThemeHost activityHost, Activity activity) {
        super(activityHost, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        int id = findIdByName(activity, "bottom_sheet_parent");
        // The field is replaced on every call, and onDestroy unregisters from whichever view it
        // holds last.
        sheet = (ViewGroup) activity.findViewById(id);
        if (sheet != null) {
            sheet.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only layouts of the sheet itself trigger the walk.
        if (v == sheet) {
            List<View> children = ThemeUtils.getAllChildViews(v);
            for (View child : children) {
                if (child instanceof TextView) {
                    applyTextColor((TextView) child);
                    // EditText is a TextView subclass, so it first gets the theme text color and
                    // then a white hint.
                    if (child instanceof EditText) {
                        ((EditText)child).setHintTextColor(ThemeUtils.WHITE);
                    }
                } else if (child instanceof ImageView) {
                    // Images are tinted twice: once as an image and once as a view.
                    ColorHelper.tint((ImageView) child, ThemeUtils.GRAY_TEXT);
                    ColorHelper.tint(child, ThemeUtils.GRAY_TEXT);
                }
            }
        }
    }

    private ViewGroup sheet;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If no sheet was ever found, no listener was added and there is nothing to remove.
        if (sheet != null) {
            sheet.removeOnLayoutChangeListener(this);
        }
    }
}
