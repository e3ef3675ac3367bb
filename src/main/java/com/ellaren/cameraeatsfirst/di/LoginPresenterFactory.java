package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.ellaren.cameraeatsfirst.login.LoginContract;

/**
 * Provides LoginContract through AppModule2.provideLoginPresenter.
 */
public final class LoginPresenterFactory implements b.a.b_2<LoginContract> {
    private AppModule2 appModule;

    private javax.a.a_2<Application> application;

    @Override
    public LoginContract b() {
        return provideLoginPresenter();
    }

    public LoginContract provideLoginPresenter() {
        return b.a.c_2.a(appModule.provideLoginPresenter(application.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static path taking the module and Application directly, with the same non-null message as
     * the instance path.
     */
    public static LoginContract createLoginPresenter(AppModule2 instance, Application application) {
        return b.a.c_2.a(instance.provideLoginPresenter(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
