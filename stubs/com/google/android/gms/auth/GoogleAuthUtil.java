// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth-base): the Google Play
// services app and Google's account servers are not on these machines. The token of an account
// is the one issued when it signed in on this install (see signin.internal.SignInStore), in the
// shared token format "google:<email>" (":expired" appended when it was issued expired).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.SignInStore;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        String token = SignInStore.token(context, account.name);
        if (token == null) {
            throw new GoogleAuthException("BadUsername");
        }
        return token;
    }
}
