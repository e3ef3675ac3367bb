package com.ellaren.cameraeatsfirst.di;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.dashboard.feed.presenter.ProfilePresenter;

/**
 * Provides the ProfilePresenter that AppModule2.provideFeedPresenter builds.
 */
public final class FeedPresenterFactory implements b.a.b_2<ProfilePresenter> {
    private AppModule2 appModule;

    private javax.a.a_2<Application> application;

    private javax.a.a_2<ApiService> apiService;

    private javax.a.a_2<CognitoCachingCredentialsProvider> cognitoProvider;

    @Override
    public ProfilePresenter b() {
        return provideFeedPresenter();
    }

    public ProfilePresenter provideFeedPresenter() {
        return b.a.c_2.a(appModule.provideFeedPresenter(application.b(), apiService.b(), cognitoProvider.b()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static path taking resolved values instead of providers. The argument order is application,
     * API service, then credentials provider, which matches the module method.
     */
    public static ProfilePresenter createFeedPresenter(AppModule2 instance, Application application, ApiService apiService, CognitoCachingCredentialsProvider cognitoProvider) {
        return b.a.c_2.a(instance.provideFeedPresenter(application, apiService, cognitoProvider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
