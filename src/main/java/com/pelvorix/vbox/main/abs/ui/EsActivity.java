/*
 * Activity base whose getActivity returns the activity itself, matching the fragment-side method.
 */
package com.pelvorix.vbox.main.abs.ui;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class EsActivity extends AppCompatActivity {
    public Activity getActivity() {
        return this;
    }
}
