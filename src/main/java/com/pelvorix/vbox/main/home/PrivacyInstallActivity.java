/*
 * Shows a back button that finishes the activity, and hosts PlugListFragment in a container.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;

/**
 * The disguised install page: the apps list (PlugListFragment), where a tap opens the dialog
 * that gives the app another name and icon.
 */
public class PrivacyInstallActivity extends EsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_install);
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        // On recreation the fragment manager restores the fragment by itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_privacy_install_container, new PlugListFragment()).commitNow();
        }
    }
}
