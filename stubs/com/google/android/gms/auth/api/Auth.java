// Stand-in for Google Play services' Auth (play-services-auth): the Google Play services app and
// Google's sign-in servers are not on these machines. The sign-in result is read from the intent
// that the stand-in account picker answers with (see signin.internal.SignInStore).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInStore;
import com.google.android.gms.common.api.Api;

public final class Auth {

    private Auth() {
    }

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = SignInStore::resultFromIntent;
}
