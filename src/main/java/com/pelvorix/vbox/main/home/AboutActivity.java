/*
 * Shows the installed version name read from the package manager, and opens JoinUsDialog from the
 * join-us button.
 */
package com.pelvorix.vbox.main.home;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;

/**
 * The app's name and version, with the way to the pages where users meet (JoinUsDialog).
 */
public class AboutActivity extends EsActivity {
    public static final String FACEBOOK_URL = "";
    public static final String TWITTER_URL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.about_version);
        try {
            // If the package lookup fails, the trace is printed and the text keeps the layout's
            // value.
            version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The dialog is given this activity as its context.
        findViewById(R.id.about_join_us).setOnClickListener(v -> JoinUsDialog.showDialog(this));
    }
}
