/*
 * Recolors an activity window according to AssistantSettings.themeMode, then runs the inherited
 * theme. The mode picks a status bar color and a text color. The code then walks every descendant
 * of the decor view and recolors it by type, before handing off to applyContentBackground. In
 * "day" mode a last step turns the view named "eula_accept" back to white text.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

public class DayThemer extends BaseThemer {
    public DayThemer(ThemeHost activityHost, Activity activity) {
        super(activityHost, activity);
    }

    @Override
    public void applyTheme() {
        // styleActivity runs before super.applyTheme, so anything the base class sets afterwards
        // can override these colors.
        styleActivity(activity);
        super.applyTheme();
    }

    private void styleActivity(Activity activity) {
        // These defaults apply to every mode other than "day" and "gold": a dark bar with white
        // text. "gold" only swaps the text color, and "day" swaps all three.
        int statusColor = ThemeUtils.DARK_BACKGROUND;
        int barColor = ThemeUtils.DARK_BACKGROUND;
        int textColor = ThemeUtils.WHITE;
        if (AssistantSettings.themeMode.equals("day")) {
            barColor = ThemeUtils.WHITE;
            statusColor = ThemeUtils.WHITE;
            textColor = Color.parseColor("#000000");
        } else if (AssistantSettings.themeMode.equals("gold")) {
            textColor = ThemeUtils.GOLD;
        }
        Resources resources = activity.getResources();
        // Window.setStatusBarColor exists only from API 21, so older devices keep their own status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(barColor);
        }
        if (activity.getWindow().getDecorView() != null) {
            List<View> views = ThemeUtils.getAllChildViews(activity.getWindow().getDecorView());
            for (View v : views) {
                // TextView subclasses such as Button and EditText take this branch, so they get
                // the text color and keep their backgrounds. ImageView and TextureView are left
                // alone so images and rendered surfaces keep their pixels. Every other view is
                // made transparent.
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    textView.setTextColor(textColor);
                } else if (!(v instanceof ImageView) && !(v instanceof TextureView)) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            applyContentBackground(activity);
        }

        // The pass above made all text black in "day" mode, and this puts white text back on the
        // one view named "eula_accept". If no such view is found, findViewById yields null, the
        // instanceof check fails and nothing changes.
        if (AssistantSettings.themeMode.equals("day")) {
            View confirm = activity.findViewById(findIdByName(activity, "eula_accept"));
            if (confirm instanceof TextView) {
                ((TextView) confirm).setTextColor(ThemeUtils.WHITE);
            }
        }
    }
}
