/*
 * Logs the user out once the view attaches: it shows loading, tells the server to stop push for
 * this user by sending an empty device token with push disabled, resets local push flags and the
 * launcher badge, and then signs out of Facebook and Google and wipes Cognito sync data. The
 * sign-out, the wipe and the move to the login screen run the same way whether the server call
 * succeeds or fails. The constructor fills the other fields through the app component and builds
 * the Google client itself. setView must come before onAttach, and onDetach clears view so a late
 * response skips the UI calls.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import android.app.Application;
import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.ellaren.cameraeatsfirst.App;
import com.ellaren.cameraeatsfirst.R;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.profile.ui.ProfileSettingView;
import com.ellaren.cameraeatsfirst.push_notification.MyFirebaseInstanceIDService;
import com.ellaren.cameraeatsfirst.push_notification.SaveFCMTokenRequest;
import com.ellaren.cameraeatsfirst.utils.AppUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import me.leolin.shortcutbadger.ShortcutBadger;

public class LogoutPresenter implements ProfileTabPresenter {

    /**
     * Set by LogoutPresenterInjector during the inject call in the constructor, so these fields
     * cannot be private.
     */
    Application application;
    CognitoSyncManager syncManager;
    CognitoCachingCredentialsProvider credentialsProvider;
    ApiService api;
    ProfileSettingView view;
    GoogleSignInOptions gso;
    GoogleSignInClient mGoogleSignInClient;

    /**
     * The context is cast directly to App, so it must be the application object itself; an
     * Activity here throws ClassCastException.
     */
    public LogoutPresenter(Context context) {
        ((App)context)
                .getAppComponent()
                .inject(this);
        // The sign-out below uses a client built from these options, which ask for an ID token for
        // the default web client id and for the email.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getResources().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    @Override
    public void setView(ProfileSettingView view) {
        this.view = view;
    }

    @Override
    public void onAttach() {
        // view is not null-checked here, so setView has to run first.
        view.showLoading();
        performLogout();
    }

    private void signOutGoogle() {
        mGoogleSignInClient.signOut();
    }

    private void performLogout() {

        SaveFCMTokenRequest request = new SaveFCMTokenRequest();
        request.setAllowPushNotification(false);
        request.setAndroidDeviceToken("");
        // A missing userId is sent as an empty string rather than null.
        request.setUserId(AppUtils.userId == null ? "" : AppUtils.userId);

        // These flags and the badge are reset before the request, so they are cleared even if the
        // server call fails.
        MyFirebaseInstanceIDService.setTokenSent(false);
        MyFirebaseInstanceIDService.setLoggedIn(false);
        ShortcutBadger.removeCount(application);

        api.saveFcmToken(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    LoginManager.getInstance().logOut();
                    signOutGoogle();
                    syncManager.wipeData();
                    // view is null after onDetach, so a response that arrives later only does the
                    // sign-out work.
                    if (view != null) {
                        view.hideLoading();
                        view.navigateToLogin();
                    }

                }, throwable -> {
                    LoginManager.getInstance().logOut();
                    signOutGoogle();
                    syncManager.wipeData();
                    if (view != null) {
                        view.hideLoading();
                        view.navigateToLogin();
                    }
                });
    }

    @Override
    public void onDetach() {
        view = null;
    }
}
