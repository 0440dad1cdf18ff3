/*
 * On the registration screen, applyTheme turns the name field's hint white, gives its text the
 * theme text colour, and tints the emoji button gray.
 */
package com.pelvorix.vbox.main.client.assistant.theme;

import android.app.Activity;
import android.widget.EditText;

import com.pelvorix.vbox.helper.assistant.ThemeHost;
import com.pelvorix.vbox.helper.utils.ThemeUtils;

public class RegistrationTheme extends ViewThemer {

    public RegistrationTheme(ThemeHost host, Activity activity) {
        super(host, activity);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        applyRegistrationTheme(activity);
    }

    private void applyRegistrationTheme(Activity activity) {
        EditText nameEdit = (EditText) activity.findViewById(findIdByName(activity, "registration_name"));
        // findViewById gives null when the layout has no registration_name view; then only the
        // emoji button is tinted.
        if (nameEdit != null) {
            nameEdit.setHintTextColor(ThemeUtils.WHITE);
            applyTextColor(nameEdit);
        }
        tintImage(activity, "emoji_btn", ThemeUtils.GRAY_TEXT);
    }
}
