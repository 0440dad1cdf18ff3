/*
 * Applies a dark theme to an activity that has lists and a search bar, running the inherited theme
 * first. The first time a decor view exists, styleActivity walks all its descendants and recolors
 * them by type. On that pass, each ListView also gets a layout listener that reapplies text color
 * to the list's descendants on every layout. Separately, each call looks up the view named
 * "search_holder" and attaches a listener that keeps the search bar dark, with white input text
 * and a gray hint.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

public class LatencyTester extends BaseThemer {
    /**
     * Set before the walk starts, so the walk and its ListView listeners happen at most once per
     * instance even if applyTheme runs again.
     */
    private boolean styled = false;

    public LatencyTester(ThemeHost activityHost, Activity activity) {
        super(activityHost, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        styleActivity(activity);
    }

    private void styleActivity(final Activity activity) {
        final Resources resources = activity.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }
        // styled turns true only when a decor view exists, so a call made before the window has
        // one leaves the walk to a later call.
        if (activity.getWindow().getDecorView() != null && !styled) {
            styled = true;
            List<View> views = ThemeUtils.getAllChildViews(activity.getWindow().getDecorView());
            for (final View v : views) {
                if (v instanceof ListView) {
                    // The listener reads the captured list v rather than its vv argument; because
                    // it is registered on v, both refer to the same view.
                    v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View vv, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            List<View> views = ThemeUtils.getAllChildViews(v);
                            for (int i = 0; i < views.size(); i++) {
                                View view = views.get(i);
                                if (view != null && view instanceof TextView) {
                                    applyTextColor((TextView) view);
                                }
                            }
                        }
                    });
                }
                // A ListView is not a TextView, so after getting its listener it also falls into
                // the else branch and becomes transparent.
                if (v instanceof TextView) {
                    applyTextColor((TextView) v);
                } else if (!(v instanceof ImageView) && !(v instanceof TextureView)) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }

            }
            applyContentBackground(activity);
        }

        // This lookup is not behind the styled flag, so it runs on every applyTheme call and
        // registers a new listener on the holder each time.
        final ViewGroup searchHolder = (ViewGroup) activity.findViewById(ThemeUtils.getWhatsAppId(resources, "search_holder"));
        EsLog.d("WADocumentPickerActivity", "searchHolder is == "  + searchHolder);
        if (searchHolder != null) {
            searchHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The colors are set again on every layout of the holder, not once, so they
                    // are re-applied after each relayout.
                    searchHolder.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
                    View searchInput = searchHolder.findViewById(ThemeUtils.getWhatsAppId(resources, "search_src_text"));
                    if (searchInput instanceof EditText) {
                        EditText searchInputView = (EditText) searchInput;
                        searchInputView.setTextColor(Color.parseColor("#FFFFFF"));
                        searchInputView.setHintTextColor(Color.parseColor("#A9A9A9"));
                        // The status bar is reset here only when an EditText named
                        // "search_src_text" is found inside the holder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
                        }
                    }
                }
            });
        }
    }

}
