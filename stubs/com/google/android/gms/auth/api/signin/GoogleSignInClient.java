// Stand-in for Google Play services' GoogleSignInClient (play-services-auth): the Google Play
// services app and Google's sign-in servers are not on these machines. Silent sign-in gives the
// account last signed in on this install with a freshly issued ID token, or fails with
// SIGN_IN_REQUIRED; sign-out forgets it.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInStore;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return SignInStore.signInIntent(options);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = SignInStore.refresh(context, options);
        // The task is already finished when returned, where Play services may finish it later.
        return account != null ? Tasks.forResult(account)
                : Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public Task<Void> signOut() {
        SignInStore.clear(context);
        return Tasks.forResult(null);
    }
}
