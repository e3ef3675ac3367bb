/*
 * Both setters are plain assignments with no checks. Set both before submitReview runs, because it
 * uses reviewApi on every call and cognitoManager on every error.
 */
package com.ellaren.cameraeatsfirst.dashboard.common;

import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

/**
 * Sets the injected fields directly, so a CommonReviewPresenter can be wired without the app component.
 */
public final class CommonReviewPresenterInjector {
  public static void setApiService(CommonReviewPresenter presenter,ApiService reviewApi) {
    presenter.reviewApi = reviewApi;
  }

    public static void setCognitoManager(CommonReviewPresenter presenter, SocialLoginManager manager) {
        presenter.cognitoManager = manager;
    }
}
