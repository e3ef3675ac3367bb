// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth-base): the Google Play
// services app and Google's account servers are not on these machines. The token of an account
// is the one issued when it signed in on this install (see signin.internal.SignInStore), in the
// shared token format "google:<email>" (":expired" appended when it was issued expired). A run can
// make it ask for the user's consent first (setConsentNeeded), as Google does for a scope not yet
// granted: getToken then throws UserRecoverableAuthException with the consent screen's intent.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInStore;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static final String ACTION_CONSENT = "com.google.android.gms.auth.GRANT_ACCESS";

    private static volatile boolean consentNeeded;

    private GoogleAuthUtil() {
    }

    /** While true, getToken asks for consent instead of giving the token (the consent screen's answer is the run's). */
    public static void setConsentNeeded(boolean needed) {
        consentNeeded = needed;
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // No main-thread check here; Play services' getToken throws IllegalStateException when
        // called on the main thread.
        if (consentNeeded) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent(ACTION_CONSENT));
        }
        // The scope is ignored, so every scope gets the same token.
        String token = SignInStore.token(context, account.name);
        if (token == null) {
            throw new GoogleAuthException("BadUsername");
        }
        return token;
    }
}
