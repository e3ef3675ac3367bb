/*
 * Static setters that write injected dependencies into ProfileLogsPresenter's package-visible
 * fields; the app component's inject call in the presenter's constructor supplies them. api serves
 * every request, loader refreshes user data on first-page loads, and manager is re-initialised
 * before each token retry.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.ImageDetectionManager;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public final class ProfileLogsPresenterInjector {
  public static void setApi(ProfileLogsPresenter instance, ApiService api) {
    instance.api = api;
  }

  public static void setCredentialsProvider(ProfileLogsPresenter instance,
      CognitoCachingCredentialsProvider credentialsProvider) {
    instance.credentialsProvider = credentialsProvider;
  }

  public static void setLoader(ProfileLogsPresenter instance, ImageDetectionManager loader) {
    instance.loader = loader;
  }

  /**
   * This is the manager whose init() ProfileLogsPresenter calls before retrying a load, delete or
   * reaction after a token error.
   */
  public static void setSocialLoginManager(ProfileLogsPresenter instance, SocialLoginManager manager) {
    instance.manager = manager;
  }
}
