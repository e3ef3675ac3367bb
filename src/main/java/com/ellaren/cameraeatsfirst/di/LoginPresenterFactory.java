/*
 * Supplies LoginContract by passing the provided Application to
 * PresenterModule.provideLoginPresenter on each get(). No ApiService is injected through this
 * factory.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.ellaren.cameraeatsfirst.login.LoginContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides LoginContract through PresenterModule.provideLoginPresenter.
 */
public final class LoginPresenterFactory implements Factory<LoginContract> {
    private PresenterModule appModule;

    private Provider<Application> application;

    public LoginPresenterFactory(PresenterModule appModule, Provider<Application> application) {
        this.appModule = appModule;
        this.application = application;
    }

    @Override
    public LoginContract get() {
        return provideLoginPresenter();
    }

    public LoginContract provideLoginPresenter() {
        // A null presenter from the module ends in a NullPointerException carrying this message.
        return Preconditions.checkNotNull(appModule.provideLoginPresenter(application.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static path taking a ready module and Application. It calls the same module method with the
     * same null check.
     */
    public static LoginContract createLoginPresenter(PresenterModule instance, Application application) {
        return Preconditions.checkNotNull(instance.provideLoginPresenter(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
