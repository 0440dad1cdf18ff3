/*
 * Recolours the rows of the chat history settings list, which exist only after the list has laid
 * them out. applyTheme finds the first ListView under the content root and caches it in listView,
 * then registers this object as its layout listener. On every layout pass, each attached row's
 * icons and text are tinted according to AssistantSettings.themeMode. onRestart removes the
 * listener again.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

public class ChatHistoryTheme extends ViewThemer implements View.OnLayoutChangeListener {

    private String logTag = "WASettingsChatHistory";
    /**
     * Cached after the first successful search so later applyTheme calls skip the tree walk. It
     * stays null if the screen has no ListView, and then no listener is registered.
     */
    private View listView;

    public ChatHistoryTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyChatHistoryTheme(activity);
    }

    private void applyChatHistoryTheme(Activity activity) {

        if (listView == null) {
            View view;
            view = activity.findViewById(android.R.id.content);
            if (view != null) {
                List<View> allChildViews = ThemeUtils.getAllChildViews(view);
                for (View childView : allChildViews) {
                    // Only the first ListView in traversal order is taken, even if the content
                    // tree holds more.
                    if (childView instanceof ListView ) {
                        listView = childView;
                        break;
                    }
                }
            }
        }

        if (listView != null) {
            // This registration pairs with the removal in onRestart; the next applyTheme after a
            // restart attaches the listener again.
            listView.addOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // The listener is only attached to a ListView, so this check guards the cast below.
        if (v instanceof ListView) {
            // Same choice as for icons elsewhere: gold for "gold", white for "color", gray
            // otherwise.
            int themeColor = ThemeUtils.GRAY_TEXT;
            if (AssistantSettings.themeMode.equals("gold")) {
                themeColor = ThemeUtils.GOLD;
            } else if (AssistantSettings.themeMode.equals("color")) {
                themeColor = Color.parseColor("#FFFFFF");
            }

            ListView parent = (ListView) v;
            int childCount = parent.getChildCount();
            // getChildCount covers only the rows currently attached, so rows scrolled in later are
            // tinted on a later layout pass.
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                List<View> allChildViews = ThemeUtils.getAllChildViews(view);
                for (View childView : allChildViews) {
                    if (childView instanceof ImageView) {
                        ColorHelper.tint(((ImageView) childView), themeColor);
                    } else if (childView instanceof TextView) {
                        // Text is recoloured only in "night" (white) and "gold" (gold). In "day"
                        // and "color" the text keeps its existing colour, while icons are still
                        // tinted.
                        if (AssistantSettings.themeMode.equals("night")) {
                            ((TextView) childView).setTextColor(ThemeUtils.WHITE);
                        } else if (AssistantSettings.themeMode.equals("gold")) {
                            ((TextView) childView).setTextColor(ThemeUtils.GOLD);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if (listView != null) {
            // Detaching here stops layout passes from reaching this object after the restart.
            listView.removeOnLayoutChangeListener(this);
        }
    }
}
