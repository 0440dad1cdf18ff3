package com.pelvorix.vbox.client.stub;

import android.app.Activity;

/**
 * Base of the dialog-themed activity slots ($DialogN).
 */
public class ProxyDialog extends Activity {
}
