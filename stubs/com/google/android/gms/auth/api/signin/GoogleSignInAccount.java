// Stand-in for Google Play services' GoogleSignInAccount (play-services-auth): the Google Play
// services app and Google's sign-in servers are not on these machines. The email and ID token are
// only filled in when the sign-in options asked for them, as with the real account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }
}
