/*
 * Screen states the login presenter moves between: before login, in progress, after login,
 * success, retry and error, plus plain messages.
 */
package com.ellaren.cameraeatsfirst.login;

/**
 * What LoginPresenter asks of the login screen. The implementor must be an Activity, because the
 * presenter casts it to one.
 */
public interface LoginView {

    void showBeforeLoginLayout();

    void showLoginProgress();

    void showAfterLoginLayout();

    void onLoginSuccess();

    void showLoginRetry();

    void showLoginError(String errorMessage);

    void showMessage(String message);
}
