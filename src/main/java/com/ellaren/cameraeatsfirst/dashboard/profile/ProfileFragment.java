/*
 * Shows the profile screen and handles logging out. onCreateView inflates the layout, asks the
 * application component to inject this fragment, builds a Google sign-in client and wires the
 * logout button to logout. Logout ends the Facebook session, starts a Google sign-out and wipes
 * local Cognito Sync data through cognitoSyncManager. It then opens LoginActivity and finishes the
 * host activity.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.login.LoginActivity;

public class ProfileFragment extends Fragment {

    Application application;

    /**
     * logout uses this with no null check, so it must be assigned before the button can be tapped;
     * ProfileFragmentInjector.setCognitoSyncManager assigns it.
     */
    CognitoSyncManager cognitoSyncManager;

    GoogleSignInOptions signInOptions;
    GoogleSignInClient googleSignInClient;

    private final String amazonAuthPackage = "com.amazonaws.android.auth";

    private Button logoutButton = null;
    private final String logTag = "ProfileFragmentLog";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        logoutButton = (Button) view.findViewById(R.id.button_logout);

        ((App) FacebookSdk.getApplicationContext()).getAppComponent().inject(this);
        // The options ask for an ID token for the web client id resource and for the email;
        // signOutGoogle signs out through the client built from them.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // getActivity() is non-null here because onCreateView runs while the fragment is attached.
        googleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(getActivity(), signInOptions);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        return view;
    }

    private void logout() {
        com.facebook.login.LoginManager.getInstance().logOut();
        signOutGoogle();
        cognitoSyncManager.wipeData();
        // The Google sign-out is asynchronous and not awaited, so LoginActivity starts and the
        // host activity finishes while it may still be running.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    private void signOutGoogle(){
        googleSignInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                // The sign-out result is not used.
            }
        });
    }
}
