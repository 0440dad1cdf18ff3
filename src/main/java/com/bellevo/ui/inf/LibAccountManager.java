/*
 * Static pass-through that returns the accounts of a given type from the object
 * AccountManagerClient.get() returns.
 */
package com.bellevo.ui.inf;

import android.accounts.Account;

import com.pelvorix.vbox.client.manager.AccountManagerClient;

public class LibAccountManager {
    public static Account[] getAccounts(String type) {
        return AccountManagerClient.get().getAccounts(type);
    }
}
