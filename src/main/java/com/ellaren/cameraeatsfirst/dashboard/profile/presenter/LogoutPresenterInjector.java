/*
 * Static setters that write injected dependencies straight into LogoutPresenter's package-visible
 * fields. The app component's inject call in LogoutPresenter's constructor is where these values
 * come from, so the presenter's fields must stay in this package.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import android.app.Application;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.ellaren.cameraeatsfirst.api.ApiService;

public final class LogoutPresenterInjector {
  public static void setApplication(LogoutPresenter instance, Application application) {
    instance.application = application;
  }

  public static void setSyncManager(LogoutPresenter instance, CognitoSyncManager syncManager) {
    instance.syncManager = syncManager;
  }

  public static void setCredentialsProvider(LogoutPresenter instance,
      CognitoCachingCredentialsProvider credentialsProvider) {
    instance.credentialsProvider = credentialsProvider;
  }

  public static void setApi(LogoutPresenter instance, ApiService api) {
    instance.api = api;
  }
}
