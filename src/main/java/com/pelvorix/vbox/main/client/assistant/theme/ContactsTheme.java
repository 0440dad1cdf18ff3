/*
 * Recolours the contacts list after every global layout of its tree, so rows that appear or are
 * recycled during scrolling are covered. applyTheme resolves the view named rvContacts once,
 * caches it, and registers this object with its ViewTreeObserver. onGlobalLayout then repaints the
 * list background, each row's texts, buttons and icons, and the content background. onDestroy
 * unregisters the listener.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.assistant.ColorHelper;
import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

import java.util.List;

public class ContactsTheme extends ViewThemer implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Null until the lookup succeeds; a failed lookup is retried on the next applyTheme.
     */
    private ViewGroup contactList;

    public ContactsTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();

        if (contactList == null) {
            contactList = (ViewGroup) findContactList(activity);
            EsLog.e("WASharedContactArray", " list : " + contactList);
        }

        if (contactList != null) {
            // Removing before adding keeps a single registration even when applyTheme runs several
            // times.
            contactList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            contactList.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private View findContactList(Activity activity) {

        // findViewById returns null when this activity has no view with that id, and the cast in
        // applyTheme passes null through.
        return  activity.findViewById(findIdByName(activity, "rvContacts"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(contactList != null){
            contactList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }


    @Override
    public void onGlobalLayout() {
        applyContactsTheme(contactList);
    }

    private void applyContactsTheme(ViewGroup parent){

        applyBackground(parent);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View rowView = parent.getChildAt(i);
            List<View> allChildViews = ThemeUtils.getAllChildViews(rowView);
            for (View childView : allChildViews) {
                if (childView instanceof TextView) {
                    applyTextColor((TextView) childView);
                    // Button extends TextView, so a button gets the text colour first and then a
                    // gray tint.
                    if(childView instanceof Button){
                        ColorHelper.tint(childView, ThemeUtils.GRAY_TEXT);
                    }
                } else if (childView instanceof ImageView) {
                    ColorHelper.tint(((ImageView) childView), ThemeUtils.GRAY_TEXT);
                }  else {
                    childView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // This runs once per row rather than once per pass, so a list showing ten rows calls
            // it ten times on each layout.
            applyContentBackground(activity);
        }
    }
}
