// Stand-in for Google Play services' GoogleSignIn (play-services-auth): the Google Play services
// app and Google's sign-in servers are not on these machines. Accounts come from the stand-in
// account picker and the install's sign-in store (see internal.SignInStore).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInStore;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return SignInStore.load(context, null);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = SignInStore.resultFromIntent(data);
        return result.isSuccess() ? Tasks.forResult(result.getSignInAccount())
                : Tasks.forException(new ApiException(result.getStatus()));
    }
}
