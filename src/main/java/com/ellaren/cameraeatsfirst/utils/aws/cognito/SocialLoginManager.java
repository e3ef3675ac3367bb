/*
 * Signs the user in through Facebook or Google and stores the provider's token in the injected
 * Cognito login store. init sets up the Facebook SDK and the Google sign-in client and then calls
 * login, which picks Facebook when a current Facebook access token exists and Google silent
 * sign-in otherwise. On the Google path the account is kept in googleAccount, an OAuth token is
 * fetched on a background thread, and the account's ID token is then stored. Both paths call
 * listener.onLoginReady after storing, if a listener is set.
 */
package com.ellaren.cameraeatsfirst.utils.aws.cognito;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.login.model.AuthRequestFb;
import com.ellaren.cameraeatsfirst.login.model.AuthRequestGoogle;

import java.io.IOException;
import java.util.Timer;

/**
 * Signs the user in with Facebook or Google and hands the resulting token
 * to the Cognito login store.
 */
public class SocialLoginManager {

    public interface LoginListener {
        public void onLoginReady();
    }


    /**
     * No code in this class assigns it, but both login paths call addLogin on it, so it must be
     * non-null before login runs.
     */
    CognitoLoginStore loginStore;
    Context context;
    private Timer timer = new Timer(true);

    /**
     * Optional; when null, the token is still stored but no one is notified.
     */
    public LoginListener listener;

    GoogleSignInClient googleClient;
    /**
     * Set by loginWithGoogle before TokenFetchTask starts, and read later by that task and by
     * sendGoogleLogin.
     */
    GoogleSignInAccount googleAccount;

    public SocialLoginManager(Context context) {
        this.context = context;
        ((App)context).getAppComponent().inject(this);
    }

    private GoogleApiClient apiClient;

    /**
     * init must run before login, because the Google path needs the googleClient built here.
     */
    public void init() {
        ((App)context).getAppComponent().inject(this);
        FacebookSdk.sdkInitialize(context);
        // Configure Google sign-in with the web client id
        GoogleSignInOptions gso = new GoogleSignInOptions.
                Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build the API client with the Google sign-in options
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        googleClient = GoogleSignIn.getClient(context.getApplicationContext().getApplicationContext(), gso);

        login();
    }

    public void login() {
        // Facebook is used whenever AccessToken.getCurrentAccessToken() is non-null; otherwise Google is tried.
        if (AccessToken.getCurrentAccessToken() != null) {
            loginWithFacebook();
        } else {
            loginWithGoogle();
        }
    }

    /**
     * Precondition: AccessToken.getCurrentAccessToken() is non-null, as login checks; the token is
     * read again on each use.
     */
    public void loginWithFacebook() {
        AccessToken.getCurrentAccessToken();
        // Stores AccessToken.getCurrentAccessToken().getToken() under the graph.facebook.com key in the Cognito logins.
        loginStore.addLogin("graph.facebook.com",AccessToken.getCurrentAccessToken().getToken());
        AuthRequestFb authRequestFb = new AuthRequestFb();
        authRequestFb.setAuthenticationProvider("facebook");
        authRequestFb.setPrimaryAccessToken(AccessToken.getCurrentAccessToken().getToken());
        if (listener != null) {
            listener.onLoginReady();
        }
    }

    /**
     * The account is read at once when task.isSuccessful() is true, and otherwise on completion. Either way
     * the token is fetched off the main thread by TokenFetchTask.
     */
    public void loginWithGoogle() {
        Task<GoogleSignInAccount> task =
                googleClient.silentSignIn();
        // Only an already successful task is read here; a task that has already failed goes to the
        // listener branch, which then runs straight away.
        if (task.isSuccessful()) {
            // The account is available right away, fetch the access token
            googleAccount = task.getResult();
            new TokenFetchTask().execute();
        } else {
            // Otherwise wait for the task to complete
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        // getResult(ApiException.class) rethrows a sign-in failure as
                        // ApiException; on any failure googleAccount keeps its old value, and
                        // neither a token fetch nor a listener call happens.
                        googleAccount = task.getResult(ApiException.class);
                        new TokenFetchTask().execute();
                    } catch (ApiException e) {
                        Log.v("GoogleToken", "==Refresh==");
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }


    /**
     * GoogleAuthUtil.getToken blocks on the network, so it runs in doInBackground; onPostExecute
     * then passes the result on to sendGoogleLogin on the main thread.
     */
    private class TokenFetchTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return fetchToken(params);
        }

        @Override
        protected void onPostExecute(String token) {
            onTokenFetched(token);
        }

        protected String fetchToken(Void... params) {
            try {
                return com.google.android.gms.auth.GoogleAuthUtil.getToken(context, googleAccount.getAccount(),
                        "oauth2:" + "https://www.googleapis.com/auth/userinfo.profile");
            } catch (IOException | GoogleAuthException e) {
                // A null result is still passed to sendGoogleLogin by onPostExecute.
                return null;
            }
        }

        protected void onTokenFetched(String token) {
            sendGoogleLogin(token);
        }

    }

    private void sendGoogleLogin(String accessToken) {
        AuthRequestGoogle authRequest = new AuthRequestGoogle();
        authRequest.setAuthenticationProvider("google");
        registerGoogleAccount();
        authRequest.setPrimaryIdToken(googleAccount.getIdToken());
        authRequest.setPrimaryAccessToken(accessToken);

    }

    private void registerGoogleAccount() {
        // addLogin merges into the provider's existing logins, so this replaces only an earlier
        // accounts.google.com entry and keeps the other keys.
        loginStore.addLogin("accounts.google.com",googleAccount.getIdToken());
        if (listener != null) {
            listener.onLoginReady();
        }
    }
}
