/*
 * Static pass-through that returns the current user id from LocalUserHandle.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.os.LocalUserHandle;

public class LibUserHandle {

    public static int myUserId() {
        return LocalUserHandle.myUserId();
    }
}
