package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.hook.delegate.PhoneInfoDelegate;

/**
 * Interface that re-exposes PhoneInfoDelegate under this package without adding methods.
 */
public interface LibPhoneInfoProxy extends PhoneInfoDelegate {
}
