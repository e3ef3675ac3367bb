package com.ellaren.cameraeatsfirst.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

/**
 * Google sign-in screen whose two buttons take turns: with a signed-in account only sign-out is
 * shown, and without one (or after sign-out) only sign-in.
 */
public class GoogleSignInActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG = "GoogleSignInActivity";
    private Button signOutButton;
    private SignInButton signInButton;

    private GoogleSignInClient googleSignInClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign_in);

        signInButton = findViewById(R.id.sign_in_button);
        signOutButton = findViewById(R.id.sign_out_button);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // One client serves both the sign-in intent and sign-out, so it must be built before the
        // click listeners can fire.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        signInButton.setOnClickListener(this);
        signOutButton.setOnClickListener(this);

    }

    /**
     * A null account (none signed in, or a failed sign-in) shows sign-in; an account shows
     * sign-out and its token.
     */
    private void updateUI(GoogleSignInAccount account) {
        signInButton.setVisibility(account != null ? View.GONE : View.VISIBLE);
        signOutButton.setVisibility(account != null ? View.VISIBLE : View.GONE);

        if (account != null) {
            Toast.makeText(this, "" + account.getIdToken(), Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.sign_in_button) {
            signIn();

        } else if (i == R.id.sign_out_button) {
            signOut();
        }
    }

    private void signOut() {
        // onComplete runs whether sign-out succeeded or failed, so the buttons swap back in both
        // cases.
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                signOutButton.setVisibility(View.GONE);
                signInButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the sign-in Intent.
        if (requestCode == 100) {
            // 100 must match the request code passed in signIn().
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void signIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result returns through onActivityResult under request code 100.
        startActivityForResult(signInIntent, 100);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the task failed; the failure is then logged and
            // recorded, and the UI shows sign-in again.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            updateUI(account);
        } catch (ApiException e) {
            Log.w(LOG_TAG, "signInResult:failed code=" + e.getStatusCode());
            AppUtils.recordTimedEvent("googleLoginFailure");
            updateUI(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check for an existing Google Sign In account.
        updateUI(GoogleSignIn.getLastSignedInAccount(this));
    }
}
