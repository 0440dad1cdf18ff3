/*
 * Static wrappers that forward user name lookup, user info lookup by id, and user creation to the
 * shared LocalUserManager.get() instance.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.os.LocalUserManager;
import com.pelvorix.vbox.parcel.EsVbUserInfo;

public class LibUserManager {

    public static String getUserName() {
        return LocalUserManager.get().getUserName();
    }

    public static EsVbUserInfo getUserInfo(int i) {
        return LocalUserManager.get().getUserInfo(i);
    }

    public static EsVbUserInfo createUser(String str, int i) {
        return LocalUserManager.get().createUser(str, i);
    }
}
