/*
 * Three same-package setters write api, credentialsProvider and cognitoManager on an
 * EditPostPresenterImpl. Each is an unchecked assignment, so passing null clears the field and a
 * repeated call replaces the previous value.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public final class EditPostPresenterImplInjector {
  public static void setApiService(EditPostPresenterImpl instance, ApiService api) {
    instance.api = api;
  }

  public static void setCredentialsProvider(
      EditPostPresenterImpl instance,
      CognitoCachingCredentialsProvider credentialsProvider) {
    instance.credentialsProvider = credentialsProvider;
  }

  public static void setSocialLoginManager(
      EditPostPresenterImpl instance,
      SocialLoginManager cognitoManager) {
    instance.cognitoManager = cognitoManager;
  }
}
