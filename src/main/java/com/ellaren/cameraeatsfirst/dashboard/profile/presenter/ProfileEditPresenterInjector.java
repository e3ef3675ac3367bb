/*
 * Static setters that put the Cognito credentials provider, API service and login manager into a
 * ProfileEditPresenter's fields, each replacing what the field held. saveProfile, detectImage and
 * saveSocialLogin need service and cognitoManager set.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.presenter;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.ellaren.cameraeatsfirst.api.ApiService;
import com.ellaren.cameraeatsfirst.utils.aws.cognito.SocialLoginManager;

public final class ProfileEditPresenterInjector {
  public static void setCredentialsProvider(ProfileEditPresenter instance, CognitoCachingCredentialsProvider credentialsProvider) {
    instance.credentialsProvider = credentialsProvider;
  }

  public static void setApiService(ProfileEditPresenter instance, ApiService service) {
    instance.service = service;
  }

  public static void setCognitoManager(ProfileEditPresenter instance, SocialLoginManager cognitoManager) {
    instance.cognitoManager = cognitoManager;
  }
}
