/*
 * Actions and lifecycle events that LoginActivity forwards to its presenter: two sign-in routes,
 * activity results, start, resume and stop, plus reported-meal and tag loading.
 */
package com.ellaren.cameraeatsfirst.login;

import android.content.Intent;

/**
 * The login presenter as LoginActivity drives it. setView must come before start().
 */
public interface LoginContract {

    void start();

    void setView(LoginView view);

    void loginWithFacebook();

    void signInWithGoogle();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void resume();

    void sendReportedMeal(ReportedMealIdRequest reportedMealIdRequest);

    void loadTags();

    void onStart();

    void onStop();
}
