/*
 * Writes the presenter straight into LoginActivity's field, which works only from inside this
 * package.
 */
package com.ellaren.cameraeatsfirst.login;

/**
 * Sets LoginActivity's package-private presenter field.
 */
public final class LoginActivityInjector {

    public static void setPresenter(LoginActivity instance, LoginContract presenter) {
        instance.presenter = presenter;
    }
}
