/*
 * Only inflates the static privacy policy layout; there is no other logic.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;

/**
 * The privacy policy, opened from the start guide.
 */
public class PrivacyActivity extends EsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
