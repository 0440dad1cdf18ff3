/*
 * A single shared instance that reads accounts from the system AccountManager with the engine's
 * context, so clones get the device's own accounts.
 */
package com.pelvorix.vbox.client.manager;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.pelvorix.vbox.client.core.ProcessManager;

/**
 * The accounts clones see: the phone's own.
 */
public class AccountManagerClient {
    private static final AccountManagerClient INSTANCE = new AccountManagerClient();

    public static AccountManagerClient get() {
        return INSTANCE;
    }

    /** All accounts when type is null, otherwise those of that type. */
    public Account[] getAccounts(String type) {
        AccountManager am = AccountManager.get(ProcessManager.get().getContext());
        // A null type lists every account, and any other value filters by that type.
        return type == null ? am.getAccounts() : am.getAccountsByType(type);
    }
}
