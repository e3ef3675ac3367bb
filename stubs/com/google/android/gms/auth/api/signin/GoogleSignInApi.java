// Stand-in for Google Play services' GoogleSignInApi (play-services-auth): the Google Play services
// app and Google's sign-in servers are not on these machines.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
