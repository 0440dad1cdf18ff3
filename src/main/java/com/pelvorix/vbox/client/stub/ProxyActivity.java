package com.pelvorix.vbox.client.stub;

import android.app.Activity;

/**
 * Base of the activity slots ($ActivityN) a clone's activities are started in.
 */
public class ProxyActivity extends Activity {
}
