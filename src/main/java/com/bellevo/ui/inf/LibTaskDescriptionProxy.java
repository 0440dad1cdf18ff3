/*
 * Adds no members; it only re-exposes TaskDescriptionDelegate under this package.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.hook.delegate.TaskDescriptionDelegate;

public interface LibTaskDescriptionProxy extends TaskDescriptionDelegate {
}
