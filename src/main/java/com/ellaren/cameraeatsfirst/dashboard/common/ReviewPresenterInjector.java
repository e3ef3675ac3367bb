package com.ellaren.cameraeatsfirst.dashboard.common;

import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Sets the injected fields directly, so a ReviewPresenter can be wired without the app component.
 */
public final class ReviewPresenterInjector {
  public static void setApiService(ReviewPresenter presenter,ApiService reviewApi) {
    presenter.reviewApi = reviewApi;
  }

    public static void setCognitoManager(ReviewPresenter presenter, SocialLoginManager manager) {
        presenter.cognitoManager = manager;
    }
}
