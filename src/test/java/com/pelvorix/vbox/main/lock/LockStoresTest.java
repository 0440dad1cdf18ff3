package com.pelvorix.vbox.main.lock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockStoresTest {

    @Test
    public void pinIsKeptAcceptedAndWrongOnesLockInput() {
        assertFalse(PasswordManager.hasPassword());
        PasswordManager.setPassword("2580");
        assertTrue(PasswordManager.hasPassword());
        assertTrue(PasswordManager.verifyPassword("2580"));
        assertFalse(PasswordManager.checkPassword("2581"));

        for (int i = 1; i < PasswordManager.MAX_ATTEMPTS; i++) {
            assertFalse(PasswordManager.verifyPassword("0000"));
        }
        assertTrue(PasswordManager.getInputEnableRemainingMs() <= 0);
        assertFalse(PasswordManager.verifyPassword("0000"));
        long remaining = PasswordManager.getInputEnableRemainingMs();
        assertTrue(remaining > 0 && remaining <= 10000);

        PasswordManager.markUnlocked();
        assertEquals(0, PasswordManager.getErrorCount());
        assertTrue(PasswordManager.getInputEnableRemainingMs() <= 0);
    }

    @Test
    public void lockedPackagesAreKeptAndDropped() {
        AppLockSharePreferences store = AppLockSharePreferences.getInstance();
        store.addLockedPkg("com.example.chat");
        store.addLockedPkg("com.example.mail");
        assertEquals(new LinkedHashSet<>(Arrays.asList("com.example.chat", "com.example.mail")), store.getLockedPkgs());
        store.removeLockedPkg("com.example.chat");
        assertEquals(new LinkedHashSet<>(Arrays.asList("com.example.mail")), store.getLockedPkgs());
    }
}
