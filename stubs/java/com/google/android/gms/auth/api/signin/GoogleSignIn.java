// Stand-in for Google sign-in (Play services can't be had here): it never signs anyone in; only a test's own call may give it an account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** Play services' status code for "no account is signed in". */
    private static final int SIGN_IN_REQUIRED = 4;
    /** Sign-in's status code for a sign-in the user backed out of. */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static String account;

    private GoogleSignIn() {
    }

    /** A test's own call: the sign-in screen answers with this account from now on (null: with none). */
    public static synchronized void giveAccount(String email) {
        account = email;
    }

    /**
     * Both arguments are ignored here; Play services' GoogleSignIn builds its client from the
     * activity and these options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The sign-in screen's answer: none (backed out) fails as cancelled; else the given account, or a failure. */
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        if (account == null) {
            return new Task<>(null, new ApiException(SIGN_IN_REQUIRED));
        }
        return new Task<>(new GoogleSignInAccount(account), null);
    }
}
