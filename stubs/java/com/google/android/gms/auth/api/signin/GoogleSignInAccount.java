// Stand-in for Google sign-in's account (Play services can't be had here): only an account that a test's own call gives GoogleSignIn exists.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
