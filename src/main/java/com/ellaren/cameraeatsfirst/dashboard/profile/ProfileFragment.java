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
import com.facebook.f;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.d;
import com.google.android.gms.tasks.c_2;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.login.LoginActivity;

/**
 * Logout reads cognitoSyncManager, so onCreateView must have run the injection before the logout
 * button can be tapped.
 */
public class ProfileFragment extends Fragment {

    Application application;

    CognitoSyncManager cognitoSyncManager;

    GoogleSignInOptions signInOptions;
    d googleSignInClient;

    private final String amazonAuthPackage = "com.amazonaws.android.auth";

    private Button logoutButton = null;
    private final String logTag = "ProfileFragmentLog";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        if(null == logoutButton) logoutButton = (Button) view.findViewById(R.id.button_logout);

        ((App) f.f()).getAppComponent().inject(this);
        signInOptions = new GoogleSignInOptions.a_2(GoogleSignInOptions.f)
                .a(getString(R.string.default_web_client_id))
                .b()
                .d();

        googleSignInClient = com.google.android.gms.auth.api.signin.a_2.a(getActivity(), signInOptions);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        return view;
    }

    /**
     * Providers are signed out and local sync data wiped before LoginActivity opens. Finishing the
     * host activity keeps Back from returning to the profile.
     */
    private void logout() {
        com.facebook.login.d.c().d();
        signOutGoogle();
        cognitoSyncManager.wipeData();
        // Must run before finish(), while getActivity() still has an activity to start from.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    private void signOutGoogle(){
        // The callback ignores its task, so logout neither waits for nor checks the outcome.
        googleSignInClient.c().a(getActivity(), new c_2<Void>() {
            @Override
            public void a(com.google.android.gms.tasks.f<Void> task) {
                // The sign-out result is not used.
            }
        });
    }
}
