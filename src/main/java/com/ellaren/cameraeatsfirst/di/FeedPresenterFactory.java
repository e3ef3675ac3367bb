/*
 * Builds a ProfilePresenter from three provided inputs: the Application, ApiService and Cognito
 * credentials. ApiService arrives through ApiServiceFactory. The instance and static paths both
 * call provideFeedPresenter and reject a null result.
 */
package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ProfilePresenter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the ProfilePresenter that PresenterModule.provideFeedPresenter builds.
 */
public final class FeedPresenterFactory implements Factory<ProfilePresenter> {
    private PresenterModule appModule;

    private Provider<Application> application;

    private Provider<ApiService> apiService;

    private Provider<CognitoCachingCredentialsProvider> cognitoProvider;

    public FeedPresenterFactory(PresenterModule appModule, Provider<Application> application, Provider<ApiService> apiService, Provider<CognitoCachingCredentialsProvider> cognitoProvider) {
        this.appModule = appModule;
        this.application = application;
        this.apiService = apiService;
        this.cognitoProvider = cognitoProvider;
    }

    @Override
    public ProfilePresenter get() {
        return provideFeedPresenter();
    }

    public ProfilePresenter provideFeedPresenter() {
        // Providers are resolved in argument order (application, apiService, cognitoProvider), so
        // resolving apiService builds the whole LambdaApi chain before the module is called.
        return Preconditions.checkNotNull(appModule.provideFeedPresenter(application.get(), apiService.get(), cognitoProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Takes already-built instances, so no provider is resolved. A null from the module throws a
     * NullPointerException with this message.
     */
    public static ProfilePresenter createFeedPresenter(PresenterModule instance, Application application, ApiService apiService, CognitoCachingCredentialsProvider cognitoProvider) {
        return Preconditions.checkNotNull(instance.provideFeedPresenter(application, apiService, cognitoProvider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
