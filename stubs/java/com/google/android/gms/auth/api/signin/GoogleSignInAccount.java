// Stand-in for Google sign-in's account (Play services can't be had here): no one is ever signed in, so no account exists.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }
}
