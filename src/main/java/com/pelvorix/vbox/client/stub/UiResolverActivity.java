package com.pelvorix.vbox.client.stub;

import android.app.Activity;

/**
 * The slot that lets the user choose among a clone's matching activities.
 */
public class UiResolverActivity extends Activity {
}
