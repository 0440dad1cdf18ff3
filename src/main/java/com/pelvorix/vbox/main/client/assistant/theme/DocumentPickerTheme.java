/*
 * Darkens the document picker screen. applyTheme sets the status bar colour, then on its first run
 * only walks the whole decor tree. Text views get the theme text colour, images and texture views
 * are left alone, and every other view becomes transparent so the content background applied
 * afterwards shows through. List views also get a layout listener that recolours their texts on
 * each pass. The search holder gets its own layout listener that keeps it dark, colours the search
 * field white with gray hints, and resets the status bar.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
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

public class DocumentPickerTheme extends BaseThemer {

    /**
     * Guards the one-time tree walk so that repeated applyTheme calls do not add more list
     * listeners.
     */
    private boolean applied = false;

    public DocumentPickerTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyDocumentPickerTheme(activity);
    }

    private void applyDocumentPickerTheme(final Activity activity) {

        final Resources resources = activity.getResources();

        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
        }

        if (activity.getWindow().getDecorView() != null && !applied) {

            applied = true;

            List<View> allChildViews = ThemeUtils.getAllChildViews(activity.getWindow().getDecorView());

            for (final View child : allChildViews) {

                if (child instanceof ListView){

                    // list rows are created lazily, so recolour their texts after every layout pass
                    child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Walks from the captured child, which is the same view that is passed
                            // in as v.
                            List<View> allChildViews = ThemeUtils.getAllChildViews(child);
                            for (int j = 0; j < allChildViews.size(); j++) {
                                View cView = allChildViews.get(j);
                                if ( (cView != null) && (cView instanceof TextView) ){
                                    applyTextColor((TextView)cView);
                                }
                            }
                        }
                    });
                }

                // A ListView is neither a TextView nor an image, so it also falls through to the
                // transparent background below.
                if (child instanceof TextView) {
                    applyTextColor((TextView) child);
                } else if (child instanceof ImageView || child instanceof TextureView) {
                    // skip
                } else {
                    child.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            applyContentBackground(activity);
        }

        // Unlike the tree walk, this step is not guarded by applied, so each applyTheme call
        // registers another listener on the search holder.
        final ViewGroup searchHolder = activity.findViewById(ThemeUtils.getWhatsAppId(resources, "search_holder"));
        EsLog.d("WADocumentPickerActivity", "searchHolder is == " + searchHolder);
        if (searchHolder != null) {

            searchHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // Set on every layout pass rather than once, so a background set later by
                    // other code is overwritten at the next layout.
                    searchHolder.setBackgroundColor(ThemeUtils.DARK_BACKGROUND);
                    View editText = searchHolder.findViewById(ThemeUtils.getWhatsAppId(resources, "search_src_text"));

                    // instanceof is false for null, so a holder without the search field only gets
                    // the dark background.
                    if (editText instanceof EditText) {
                        ((EditText) editText).setTextColor(Color.parseColor("#FFFFFF"));
                        ((EditText) editText).setHintTextColor(Color.parseColor("#A9A9A9"));

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            activity.getWindow().setStatusBarColor(ThemeUtils.DARK_BACKGROUND);
                        }
                    }
                }
            });
        }

    }
}
