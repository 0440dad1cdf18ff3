/*
 * Interface that re-exposes ComponentDelegate under this package without adding methods.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.hook.delegate.ComponentDelegate;

public interface LibComponentProxy extends ComponentDelegate {
}
